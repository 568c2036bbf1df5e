/*
 * Tests the address list and its add and edit screens. Addresses are seeded straight through the
 * API with call, the list is reached from the Mine tab of MainActivity, and the add or edit screen
 * is built from the intent the list started. returnTo hands a finished screen's RESULT_OK back to
 * the list and waits for the reload. The RecyclerView is measured and laid out by hand each time
 * it is read, so its rows exist as child views.
 */
package com.selmerix.cmarket.activity.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.selmerix.cmarket.R;
import com.selmerix.cmarket.TestServer;
import com.selmerix.cmarket.activity.MainActivity;
import com.selmerix.cmarket.activity.mine.lowerlevel.AddAddressActivity;
import com.selmerix.cmarket.activity.mine.lowerlevel.ChangeAddressActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

/** J29-J31: address list, add, edit. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    /** A request with the user's token: GET without a body, else a JSON POST. */
    private static JSONObject call(String token, String endpoint, JSONObject body) throws Exception {
        // The port comes from the server TestServer.start returns, and every path is under /v1/.
        Request.Builder b = new Request.Builder().header("token", token)
                .url("http://127.0.0.1:" + TestServer.start().getPort() + "/v1/" + endpoint);
        // A non-null body turns the request into a JSON POST; a null body leaves it a GET.
        if (body != null) b.post(RequestBody.create(MediaType.parse("application/json"), body.toString()));
        try (okhttp3.Response r = new OkHttpClient().newCall(b.build()).execute()) {
            return new JSONObject(r.body().string());
        }
    }

    private static void addAddress(String token, String name, String tel) throws Exception {
        // Every seeded address has the same region and street, marked default 1 with an empty tag;
        // the list shows these parts joined as 广东省深圳市南山区科技路1号.
        call(token, "user/address/add", new JSONObject().put("province", "广东省").put("city", "深圳市")
                .put("area", "南山区").put("detail", "科技路1号").put("addressee", name).put("tel", tel).put("default", 1).put("tag", ""));
    }

    /** The address list as the user opens it from the Mine tab, after its first load. */
    private static MineAddressActivity openList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        long t = SystemClock.uptimeMillis();
        View tab = main.findViewById(R.id.btm_rv03);
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        // The Mine tab's views appear only after the tab has loaded, so the address entry is
        // looked up once it exists.
        TestServer.waitFor(() -> main.findViewById(R.id.reveive_address) != null);
        main.findViewById(R.id.reveive_address).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(MineAddressActivity.class.getName(), next.getComponent().getClassName());
        // Clearing toasts first lets the wait below count only a toast from the list's own first
        // load.
        ShadowToast.reset();
        MineAddressActivity list = Robolectric.buildActivity(MineAddressActivity.class, next).setup().get();
        // The first load ends either with rows or, for a user with none, with the no-data toast.
        TestServer.waitFor(() -> ShadowToast.shownToastCount() > 0 || rows(list).getAdapter().getItemCount() > 0);
        return list;
    }

    private static RecyclerView rows(Activity list) {
        RecyclerView rv = list.findViewById(R.id.myAddRv);
        // Lays the list out at 1000 by 2000 so its rows are created as child views; without this
        // getChildAt returns nothing.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv;
    }

    private static String row(Activity list, int position, int id) {
        // position is a child index, which matches the adapter position here because every row
        // fits in the laid-out area.
        return ((TextView) rows(list).getChildAt(position).findViewById(id)).getText().toString();
    }

    /** Returns a finished screen's result to the list, which reloads with name in its last row. */
    private static void returnTo(MineAddressActivity list, Activity screen, int count, String name) throws Exception {
        TestServer.waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The list's queued intent is the add or edit screen; passing RESULT_OK for it makes the
        // list reload.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivity(), Activity.RESULT_OK, null);
        // Waits until the reload shows count rows with name in the last one.
        TestServer.waitFor(() -> rows(list).getChildCount() == count && name.equals(row(list, count - 1, R.id.username)));
    }

    @Test
    public void listShowsTheUsersAddressesOrNoData() throws Exception {
        String token = TestServer.login("13700040001");
        MineAddressActivity list = openList();
        // A user with no addresses gets the 暂无数据 toast and the no-data view.
        assertEquals("暂无数据", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, list.findViewById(R.id.nomessages).getVisibility());

        addAddress(token, "张三", "13700040011");
        addAddress(token, "李四", "13700040012");
        // Pulls the list to refresh after the two API adds; the rows come back in the order added,
        // so 李四 is row 1.
        list.<SmartRefreshLayout>findViewById(R.id.refresh).autoRefresh();
        TestServer.waitFor(() -> rows(list).getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, list.findViewById(R.id.nomessages).getVisibility());
        assertEquals("李四", row(list, 1, R.id.username));
        assertEquals("13700040012", row(list, 1, R.id.phone));
        assertEquals("广东省深圳市南山区科技路1号", row(list, 1, R.id.address));
    }

    @Test
    public void addAnAddressWithTheRegionFromThePicker() throws Exception {
        String token = TestServer.login("13700040002");
        addAddress(token, "赵六", "13700040031");
        MineAddressActivity list = openList();
        list.findViewById(R.id.addAddress).performClick();
        AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class,
                shadowOf(list).peekNextStartedActivity()).setup().get();
        add.<TextView>findViewById(R.id.name).setText("王五");
        add.<TextView>findViewById(R.id.phone).setText("13700040021");
        add.<TextView>findViewById(R.id.realAddress).setText("八一大道2号");
        add.findViewById(R.id.is).performClick();
        // Saving with name, phone and street but no region gives the empty-address toast.
        add.findViewById(R.id.save).performClick();
        assertEquals("收货地址不能为空", ShadowToast.getTextOfLatestToast());

        add.findViewById(R.id.RV03).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker has no view ids used here, so it is walked by position: the first child of
        // content holds the bar at 0 and the list area at 1, whose third child is the district
        // list.
        ViewGroup root = (ViewGroup) picker.findViewById(android.R.id.content);
        ViewGroup bar = (ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(0);
        ListView district = (ListView) ((ViewGroup) ((ViewGroup) root.getChildAt(0)).getChildAt(1)).getChildAt(2);
        // The district list opens with 青山湖区 checked, and tapping the bar's third child fills the
        // region 江西省南昌市青山湖区.
        assertEquals("青山湖区", district.getItemAtPosition(district.getCheckedItemPosition()));
        bar.getChildAt(2).performClick();
        assertEquals("江西省南昌市青山湖区", add.<TextView>findViewById(R.id.addressShort).getText().toString());
        add.findViewById(R.id.save).performClick();

        returnTo(list, add, 2, "王五");
        assertEquals("江西省南昌市青山湖区八一大道2号", row(list, 1, R.id.address));
        // The first item of this one-per-page query must be the new address 王五.
        JSONArray data = call(token, "user/address/list?default=0&limit=1&page=1", null).getJSONArray("data");
        assertEquals("王五", data.getJSONObject(0).getString("addressee"));
    }

    @Test
    public void editAnAddressesNameAndPhone() throws Exception {
        String token = TestServer.login("13700040003");
        addAddress(token, "赵六", "13700040031");
        MineAddressActivity list = openList();
        rows(list).getChildAt(0).performClick();
        ChangeAddressActivity edit = Robolectric.buildActivity(ChangeAddressActivity.class,
                shadowOf(list).peekNextStartedActivity()).setup().get();
        TextView name = edit.findViewById(R.id.name);
        View save = edit.findViewById(R.id.save);
        assertEquals("赵六", name.getText().toString());
        // Save stays disabled until a field differs from the loaded address, and turns disabled
        // again when the name is put back.
        assertFalse(save.isEnabled());
        name.setText("赵");
        assertTrue(save.isEnabled());
        save.performClick();
        // A one-character name enables save, but saving shows the 2-8 characters toast.
        assertEquals("姓名必须是2-8位字符", ShadowToast.getTextOfLatestToast());
        name.setText("赵六");
        assertFalse(save.isEnabled());

        name.setText("孙七");
        edit.<TextView>findViewById(R.id.phone).setText("13700040032");
        save.performClick();
        returnTo(list, edit, 1, "孙七");
        assertEquals("13700040032", row(list, 0, R.id.phone));
        // Editing name and phone keeps the address text unchanged.
        assertEquals("广东省深圳市南山区科技路1号", row(list, 0, R.id.address));
    }
}
