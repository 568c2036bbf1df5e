/*
 * Robolectric tests of ConfirmActivity and what follows placing an order: the address and price
 * panel, quantity limits, coupons, unpaid orders, WeChat Pay results and the success page. user
 * logs in through TestServer and adds an address through call, a direct OkHttp request carrying
 * the token header. lastOrder then reads that user's newest order from the server to check what
 * the app did. confirm builds the screen and waits for the title and the expected address panel
 * before any click. Each test logs in with a different phone number.
 */
package com.selmerix.cmarket.activity.home.nextlevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selmerix.cmarket.R;
import com.selmerix.cmarket.TestServer;
import com.selmerix.cmarket.activity.MainActivity;
import com.selmerix.cmarket.activity.mine.lowerlevel.OrderDetailsActivity;
import com.selmerix.cmarket.tools.LocalStroage;
import com.selmerix.cmarket.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** J32-J38, J51: confirm an order, pay it, the pay results. */
@RunWith(RobolectricTestRunner.class)
public class ConfirmTest {

    /** Also drops LocalBroadcastManager's static instance, which keeps the first test's application and receivers. */
    @Before
    public void setUp() throws Exception {
        TestServer.start();
        Field f = LocalBroadcastManager.class.getDeclaredField("mInstance");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** A request of the test's own, with the token header. */
    public static JSONObject call(String token, String endpoint, JSONObject body) throws Exception {
        // The URL targets the running TestServer's port under /v1/; a body makes the request a
        // JSON POST, and a null body leaves it a GET.
        Request.Builder b = new Request.Builder().url("http://127.0.0.1:" + TestServer.start().getPort() + "/v1/" + endpoint)
                .header("token", token);
        if (body != null) b.post(RequestBody.create(MediaType.parse("application/json"), body.toString()));
        // try-with-resources closes the response once its body has been read into a JSON object.
        try (okhttp3.Response r = new OkHttpClient().newCall(b.build()).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    /** Logs tel in with an address of its own. */
    public static String user(String tel) throws Exception {
        String token = TestServer.login(tel);
        call(token, "user/address/add", new JSONObject().put("addressee", "李四").put("tel", tel).put("province", "浙江省")
                .put("city", "杭州市").put("area", "西湖区").put("detail", "文三路8号").put("tag", "家"));
        return token;
    }

    public static JSONObject lastOrder(String token) throws Exception {
        // optJSONObject(0) gives null when the user has no orders, which
        // payWithoutAddressIsRefused relies on.
        return call(token, "order/list?page=1&limit=8", null).getJSONArray("data").optJSONObject(0);
    }

    public static Intent next() {
        // Reads the started-activity queue of the whole application, so intents from any built
        // activity are found; each call removes the intent it returns.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    public static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** Opens the confirm screen and waits for the item and the panel (addAddress shows from the start). */
    private static View confirm(int groupId, int num, int addressPanel) throws Exception {
        Intent i = ConfirmActivity.getIntents(RuntimeEnvironment.getApplication(), groupId, num);
        View a = Robolectric.buildActivity(ConfirmActivity.class, i).setup().get().getWindow().getDecorView();
        // Polls until the title is filled and the given address panel is shown, so later clicks
        // never reach a screen still loading.
        TestServer.waitFor(() -> text(a, R.id.title).length() > 0 && a.findViewById(addressPanel).isShown());
        return a;
    }

    private static View confirm(int groupId, int num) throws Exception {
        // Users made with user have an address, so their screen shows defaultAddress.
        return confirm(groupId, num, R.id.defaultAddress);
    }

    @Test
    public void confirmShowsDefaultAddressAndItem() throws Exception {
        user("13700050001");
        View a = confirm(2, 2);
        assertTrue(a.findViewById(R.id.defaultAddress).isShown());
        assertEquals("李四", text(a, R.id.name));
        assertEquals("浙江省杭州市西湖区文三路8号", text(a, R.id.address));
        assertEquals("赣南橙园", text(a, R.id.from));
        assertEquals("赣南脐橙", text(a, R.id.title));
        // Two items at 35.90 plus 10.00 freight give 2 × 35.90 + 10.00 = 81.80 in the total below.
        assertEquals("35.90元", text(a, R.id.nowMoney));
        assertEquals("", text(a, R.id.extraMoney));
        assertEquals("￥10.00", text(a, R.id.freight));
        assertEquals("共2件商品，小计: ", text(a, R.id.totalNum));
        assertEquals("￥81.80", text(a, R.id.totalMoney));
    }

    @Test
    public void quantityStopsAtOneAndAtFreeStock() throws Exception {
        user("13700050003");
        JSONObject g = TestServer.call("group/detail?group_id=12", null).getJSONObject("data");
        // Free stock is total_inventory minus freeze_inventory; starting one below it, two taps of
        // add must stop at free.
        int free = g.getInt("total_inventory") - g.getInt("freeze_inventory");
        View a = confirm(12, free - 1);
        a.findViewById(R.id.add).performClick();
        a.findViewById(R.id.add).performClick();
        assertEquals(String.valueOf(free), text(a, R.id.number));
        // Group 12 costs 69.90 and adds no freight here, so a free stock of 5 would show ￥349.50.
        assertEquals("￥" + String.format("%.2f", free * 69.9), text(a, R.id.totalMoney));
        View b = confirm(12, 2);
        // From 2, two taps of minus stop at 1, for a total of 69.90.
        b.findViewById(R.id.minus).performClick();
        b.findViewById(R.id.minus).performClick();
        assertEquals("共1件商品，小计: ", text(b, R.id.totalNum));
        assertEquals("￥69.90", text(b, R.id.totalMoney));
    }

    @Test
    public void couponLowersTheTotal() throws Exception {
        user("13700050004");
        View a = confirm(1, 2);
        a.findViewById(R.id.discountRV).performClick();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.rv) != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        RecyclerView rv = sheet.findViewById(R.id.rv);
        // The sheet's list is laid out by hand so that getChildAt returns its rows.
        rv.layout(0, 0, 1000, 2000);
        assertEquals(2, rv.getAdapter().getItemCount());
        assertEquals("满30减5", text(rv.getChildAt(0), R.id.condition));
        rv.getChildAt(0).findViewById(R.id.constraint_Layout).performClick();
        assertEquals("-￥5.00", text(a, R.id.moneyDiscount));
        // Group 1 at 29.90: 2 × 29.90 = 59.80, less the 5.00 coupon, gives 54.80.
        assertEquals("￥54.80", text(a, R.id.totalMoney));
        sheet.findViewById(R.id.confirm).performClick();
        assertTrue(!sheet.isShowing());
        // Adding a third item clears the chosen coupon: the discount row hides and the total
        // becomes 3 × 29.90 = 89.70.
        a.findViewById(R.id.add).performClick();
        assertTrue(!a.findViewById(R.id.moneyDiscount).isShown());
        assertEquals("￥89.70", text(a, R.id.totalMoney));
    }

    @Test
    public void placeOrderUnpaidOpensDetailsWithCountdown() throws Exception {
        String token = user("13700050002");
        confirm(1, 1).findViewById(R.id.pay).performClick();
        // Paying here leaves an unpaid order, consumer_status 1, and opens its details screen.
        TestServer.waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent details = next();
        JSONObject order = lastOrder(token);
        assertEquals(1, order.getInt("consumer_status"));
        View d = Robolectric.buildActivity(OrderDetailsActivity.class, details).setup().get().getWindow().getDecorView();
        TestServer.waitFor(() -> text(d, R.id.top_one).equals("等待买家付款"));
        assertEquals("订单编号:    " + order.getString("order_no"), text(d, R.id.serialNumber));
        // Two seconds of idle let the countdown tick; the message argument prints the actual text
        // if the pattern fails.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertTrue(text(d, R.id.times), text(d, R.id.times).matches("距订单取消:5分\\d+秒"));
    }

    @Test
    public void payWithoutAddressIsRefused() throws Exception {
        String token = TestServer.login("13700050005");
        // A user without an address sees addAddress; paying only toasts confirm_tanwei, creates no
        // order and leaves pay enabled.
        View a = confirm(1, 1, R.id.addAddress);
        assertTrue(a.findViewById(R.id.addAddress).isShown());
        a.findViewById(R.id.pay).performClick();
        assertEquals(a.getContext().getString(R.string.confirm_tanwei), ShadowToast.getTextOfLatestToast());
        assertEquals(null, lastOrder(token));
        assertTrue(a.findViewById(R.id.pay).isEnabled());
    }

    @Test
    public void quantityAndCouponsWaitForTheGoods() throws Exception {
        user("13700050008");
        // Group 999 draws the server's missing-goods toast; after it, minus and the coupon row do
        // nothing and the number stays 2.
        Intent i = ConfirmActivity.getIntents(RuntimeEnvironment.getApplication(), 999, 2);
        View a = Robolectric.buildActivity(ConfirmActivity.class, i).setup().get().getWindow().getDecorView();
        TestServer.waitFor(() -> "商品不存在".equals(ShadowToast.getTextOfLatestToast()));
        a.findViewById(R.id.minus).performClick();
        a.findViewById(R.id.discountRV).performClick();
        assertEquals("2", text(a, R.id.number));
    }

    /** Orders with WeChat Pay (no WeChat app answers) and hands WXPayEntryActivity the result; returns the order. */
    private static JSONObject wxOrder(String tel, int errCode) throws Exception {
        String token = user(tel);
        View a = confirm(3, 1);
        a.findViewById(R.id.wexin).performClick();
        a.findViewById(R.id.pay).performClick();
        // Once the expected WeChat app id is stored locally, the pay request is taken as done, and
        // onResp gets a PayResp carrying errCode as WeChat would send it.
        TestServer.waitFor(() -> "wx0000000000000000".equals(LocalStroage.getLocalWeixinAPPID(a.getContext())));
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        entry.onResp(resp);
        assertTrue(entry.isFinishing());
        ShadowLooper.idleMainLooper();
        // errCode 0 must mark the order paid (consumer_status 2), and any other code leaves it at
        // 1.
        TestServer.waitFor(() -> lastOrder(token).getInt("consumer_status") == (errCode == 0 ? 2 : 1));
        return lastOrder(token);
    }

    @Test
    public void wechatPaidMarksOrderPaidAndOpensSuccess() throws Exception {
        JSONObject order = wxOrder("13700050006", 0);
        Intent i = next();
        assertEquals(PaymentSuccessActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(order.getString("order_no"), i.getStringExtra("PaymentSuccess"));
    }

    @Test
    public void wechatCancelledOpensDetails() throws Exception {
        // -2 is the WeChat SDK's user-cancel code, and the cancelled order's details must open.
        JSONObject order = wxOrder("13700050007", -2);
        Intent i = next();
        assertEquals(OrderDetailsActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(order.getString("order_no"), i.getStringExtra("OrderDetails"));
    }

    @Test
    public void successPageButtons() {
        Intent i = PaymentSuccessActivity.getIntent(RuntimeEnvironment.getApplication(), "CM1");
        PaymentSuccessActivity a = Robolectric.buildActivity(PaymentSuccessActivity.class, i).setup().get();
        a.findViewById(R.id.showDetail).performClick();
        assertEquals("CM1", next().getStringExtra("OrderDetails"));
        a.findViewById(R.id.backHome).performClick();
        a.onBackPressed();
        shadowOf(a).clickMenuItem(android.R.id.home);
        // backHome, back and the toolbar home item each start MainActivity, three intents in all,
        // and none of them finishes the page.
        for (int k = 0; k < 3; k++)
            assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(!a.isFinishing());
    }
}
