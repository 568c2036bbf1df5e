/*
 * Tests the my-orders screen, its tabs, order details and logistics, reusing ConfirmTest's helpers
 * for users, API calls, the latest order, started intents and view text. withOrders seeds a new
 * user's orders through the API, while the details and logistics tests use the user 13800000000,
 * whose All tab holds five orders. page waits for the tab's fragment in OrderAdapter's map to
 * exist with a view, list waits for a set row count, and row scrolls to a position and returns
 * that row's view.
 */
package com.selmerix.cmarket.activity.mine;

import static com.selmerix.cmarket.activity.home.nextlevel.ConfirmTest.call;
import static com.selmerix.cmarket.activity.home.nextlevel.ConfirmTest.lastOrder;
import static com.selmerix.cmarket.activity.home.nextlevel.ConfirmTest.next;
import static com.selmerix.cmarket.activity.home.nextlevel.ConfirmTest.text;
import static com.selmerix.cmarket.activity.home.nextlevel.ConfirmTest.user;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.selmerix.cmarket.R;
import com.selmerix.cmarket.TestServer;
import com.selmerix.cmarket.activity.MainActivity;
import com.selmerix.cmarket.activity.home.SingleActivity;
import com.selmerix.cmarket.activity.mine.lowerlevel.LogisticsMessagesActivity;
import com.selmerix.cmarket.activity.mine.lowerlevel.OrderDetailsActivity;
import com.selmerix.cmarket.adapter.OrderAdapter;
import com.selmerix.cmarket.adapter.OrderRvAdapter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** J39-J42: my orders, paying from the list, order details, logistics. */
@RunWith(RobolectricTestRunner.class)
public class MineOrderTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    /** A new user with an address and n unpaid Alipay orders of group 4; returns the token. */
    private static String withOrders(String tel, int n) throws Exception {
        String token = user(tel);
        // Takes the id of the first address in the new user's list, so user(tel) must give the
        // user at least one address.
        int address = call(token, "user/address/list", null).getJSONArray("data").getJSONObject(0).getInt("id");
        for (int i = 0; i < n; i++)
            call(token, "order/add", new JSONObject().put("group_id", 4).put("num", 1).put("address_id", address).put("pay_type", 2));
        return token;
    }

    private static MineOrderActivity open(Intent i) {
        return Robolectric.buildActivity(MineOrderActivity.class, i).setup().get();
    }

    private static MineOrderActivity open(int tab) {
        // The intent built by getIntent carries tab, which selects the page the screen opens on.
        return open(MineOrderActivity.getIntent(RuntimeEnvironment.getApplication(), tab));
    }

    private static View page(MineOrderActivity a, int tab) throws Exception {
        OrderAdapter adapter = (OrderAdapter) ((ViewPager) a.findViewById(R.id.viewPager)).getAdapter();
        // A tab's fragment and its view exist only once the pager has made them, so both are
        // waited for.
        TestServer.waitFor(() -> adapter.getFragmentMap().get(tab) != null && adapter.getFragmentMap().get(tab).getView() != null);
        return adapter.getFragmentMap().get(tab).getView();
    }

    /** The tab's list once it holds count orders. */
    private static RecyclerView list(MineOrderActivity a, int tab, int count) throws Exception {
        RecyclerView rv = page(a, tab).findViewById(R.id.recyclerView);
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == count);
        return rv;
    }

    private static View row(RecyclerView rv, int i) {
        rv.scrollToPosition(i);
        // Idling lets the RecyclerView bind the scrolled-to row before its view holder is read.
        ShadowLooper.idleMainLooper();
        return rv.findViewHolderForAdapterPosition(i).itemView;
    }

    private static void touch(View v, float... ys) {
        long t = SystemClock.uptimeMillis();
        for (int i = 0; i < ys.length; i++) {
            // The first y is a DOWN, the last an UP and any between are MOVEs, all at x 10 and the
            // same time; two values give a plain tap.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, ys[i], 0));
        }
    }

    @Test
    public void myOrdersByTabWithPaging() throws Exception {
        // Nine unpaid orders, of which the latest is then marked paid through pay/success.
        String token = withOrders("13700050010", 9);
        call(token, "pay/success", new JSONObject().put("order_no", lastOrder(token).getString("order_no")));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        touch(main.findViewById(R.id.btm_rv03), 1, 1);
        ShadowLooper.idleMainLooper();
        // The awaiting-receipt entry on the Mine tab opens the orders screen on page 2, where the
        // one paid order shows as 拼单中.
        main.findViewById(R.id.wait_for_receive).performClick();
        MineOrderActivity a = open(next());
        assertEquals(2, ((ViewPager) a.findViewById(R.id.viewPager)).getCurrentItem());
        View r = row(list(a, 2, 1), 0);
        assertEquals("拼单中", text(r, R.id.pay));
        assertEquals("海南蕉园", text(r, R.id.shopTv));
        assertEquals("海南香蕉", text(r, R.id.text));
        // The row shows the item price 19.90 and the order total 27.90.
        assertEquals("19.90", text(r, R.id.moneyNow));
        assertEquals("共1件商品   合计: ￥", text(r, R.id.totalNumber));
        assertEquals("27.90", text(r, R.id.allMoney));
        View empty = page(a, 3).findViewById(R.id.nomessages);
        // Page 3 has no orders for this user and shows its no-data view.
        TestServer.waitFor(() -> empty.isShown());

        ((TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(0).select();
        // The All tab loads 8 of the 9 orders first; scrolling to the last row and dragging up on
        // the list's parent from y 300 to 20 loads the ninth.
        RecyclerView all = list(a, 0, 8);
        row(all, 7);
        touch((View) all.getParent(), 300, 150, 20, 20);
        list(a, 0, 9);
        ((TabLayout) a.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // The unpaid tab holds 8 orders, the 9 less the one paid.
        assertEquals("待付款", text(row(list(a, 1, 8), 0), R.id.pay));
    }

    @Test
    public void payUnpaidOrderFromListStaysUnpaid() throws Exception {
        String token = withOrders("13700050011", 1);
        View r = row(list(open(1), 1, 1), 0);
        r.findViewById(R.id.payNow).performClick();
        // The pay button's start is checked at application level; it opens order details for that
        // order, and consumer_status 1 shows it is still unpaid.
        TestServer.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent i = next();
        assertEquals(OrderDetailsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(lastOrder(token).getString("order_no"), i.getStringExtra("OrderDetails"));
        assertEquals(1, lastOrder(token).getInt("consumer_status"));
    }

    /** The seed user's order at row i, opened from its row. */
    private static View details(MineOrderActivity a, int i) throws Exception {
        // Clicks the row's rv02 area in the All tab of five orders, then waits until the details
        // screen has filled its serial number from the server.
        row(list(a, 0, 5), i).findViewById(R.id.rv02).performClick();
        View d = Robolectric.buildActivity(OrderDetailsActivity.class, next()).setup().get().getWindow().getDecorView();
        TestServer.waitFor(() -> text(d, R.id.serialNumber).length() > 0);
        return d;
    }

    @Test
    public void orderDetails() throws Exception {
        TestServer.login("13800000000");
        MineOrderActivity a = open(0);
        // Row 1 of the seed user is awaiting receipt, with expected delivery and goods time shown
        // and the section constraint_Layout05 hidden.
        View d = details(a, 1);
        assertEquals("待收货", text(d, R.id.top_one));
        assertTrue(d.findViewById(R.id.predict_time).isShown());
        assertEquals("收货人：张三", text(d, R.id.consgnee));
        assertEquals("收货地址：广东省深圳市南山区科技园1号", text(d, R.id.address));
        assertEquals("￥10.00", text(d, R.id.yunfeiShi));
        assertEquals("45.90", text(d, R.id.actual));
        assertEquals("支付方式:    微信支付", text(d, R.id.payType));
        assertTrue(d.findViewById(R.id.goodsTime).isShown());
        assertTrue(!d.findViewById(R.id.constraint_Layout05).isShown());
        d.findViewById(R.id.relativeLayout02).performClick();
        assertEquals(SingleActivity.class.getName(), next().getComponent().getClassName());

        View c = details(a, 2);
        assertEquals("交易关闭", text(c, R.id.top_one));
        assertEquals("退款成功", text(c, R.id.refued_on));
        assertTrue(c.findViewById(R.id.showRefuned).isShown());
        // For the closed order, tapping 退款成功 hides the refund section that was showing.
        c.findViewById(R.id.refued_on).performClick();
        assertTrue(!c.findViewById(R.id.showRefuned).isShown());
    }

    @Test
    public void logisticsShowsTracesNewestFirst() throws Exception {
        TestServer.login("13800000000");
        MineOrderActivity a = open(0);
        OrderRvAdapter adapter = (OrderRvAdapter) list(a, 0, 5).getAdapter();
        // Opens logistics for the order at adapter position 1 of the All tab.
        Intent i = LogisticsMessagesActivity.setIntent(a, adapter.getList().get(1));
        View l = Robolectric.buildActivity(LogisticsMessagesActivity.class, i).setup().get().getWindow().getDecorView();
        RecyclerView rv = l.findViewById(R.id.recyclerView);
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals("快递公司: 顺丰速运", text(l, R.id.expressCompany));
        assertEquals("快递单号: SF1000000001", text(l, R.id.expressID));
        assertEquals("用户待收货", text(l, R.id.title));
        // Three traces, newest first: row 0 is 派送中 and row 2 is 已揽收.
        assertEquals("派送中", text(row(rv, 0), R.id.title01));
        assertEquals("已揽收", text(row(rv, 2), R.id.title02));
    }

    @Test
    public void unpaidOrderWithNoPayTypeShowsItsDetails() throws Exception {
        // n is 0, so this only creates the user with an address.
        String token = withOrders("13700050012", 0);
        int address = call(token, "user/address/list", null).getJSONArray("data").getJSONObject(0).getInt("id");
        // pay_type 0 leaves the payment line with its label and no method after it.
        call(token, "order/add", new JSONObject().put("group_id", 4).put("num", 1).put("address_id", address).put("pay_type", 0));
        Intent i = OrderDetailsActivity.setIntene(RuntimeEnvironment.getApplication(), lastOrder(token).getString("order_no"), false);
        View d = Robolectric.buildActivity(OrderDetailsActivity.class, i).setup().get().getWindow().getDecorView();
        TestServer.waitFor(() -> text(d, R.id.serialNumber).length() > 0);
        assertEquals("等待买家付款", text(d, R.id.top_one));
        assertEquals("支付方式:    ", text(d, R.id.payType));
    }

    @Test
    public void awaitingReceiptPageOpensTheAwaitingReceiptTab() throws Exception {
        TestServer.login("13800000000");
        // PAGE_DAISHOUHUO must open with the 待收货 tab selected.
        TabLayout tabs = open(MineOrderActivity.PAGE_DAISHOUHUO).findViewById(R.id.tabLayout);
        assertEquals("待收货", tabs.getTabAt(tabs.getSelectedTabPosition()).getText().toString());
    }
}
