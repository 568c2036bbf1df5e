/*
 * Tests the Mine tab of MainActivity against the test server and provides public static helpers
 * for it. The openMine helper logs a number in, opens the tab and waits until the user from
 * user/list is stored locally. The openAccount helper goes on to the account screen, and
 * messageTitles reads the rows of a messages screen. The last MainActivity built is kept in the
 * static field main, which the helpers and tests read, so each openMine or mineTab call replaces
 * it. setUp calls TestServer.start before every test.
 */
package com.selmerix.cmarket.fragment.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.selmerix.cmarket.R;
import com.selmerix.cmarket.TestServer;
import com.selmerix.cmarket.activity.MainActivity;
import com.selmerix.cmarket.activity.mine.AccountMessagesActivity;
import com.selmerix.cmarket.activity.mine.lowerlevel.AboutUsActivity;
import com.selmerix.cmarket.activity.mine.lowerlevel.MineDiscountActivity;
import com.selmerix.cmarket.activity.mine.lowerlevel.MineMessagesActivity;
import com.selmerix.cmarket.bean.User;
import com.selmerix.cmarket.tools.LocalStroage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** J12-J16: the Mine tab. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    /**
     * Public static, so it stays reachable from the static helpers and from outside this class;
     * each mineTab call overwrites it.
     */
    public static MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    /** Logs tel in, opens the Mine tab and waits until the user from the server is stored; returns the tab's view. */
    public static View openMine(String tel) throws Exception {
        TestServer.login(tel);
        MineFragment mine = mineTab(Robolectric.buildActivity(MainActivity.class).setup());
        // The stored user signals that the user/list reply has been handled; mineTab itself
        // returns before that.
        TestServer.waitFor(() -> LocalStroage.getLocalUser(main) != null);
        return mine.getView();
    }

    /** Taps the Mine tab and adds it at once, without running the main looper: its user/list reply is not handled yet. */
    private static MineFragment mineTab(ActivityController<MainActivity> controller) {
        main = controller.get();
        View tab = main.findViewById(R.id.btm_rv03);
        // Down and up share one event time and point (1, 1), so the pair reads as a tap with no
        // movement on the tab.
        long t = SystemClock.uptimeMillis();
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        tab.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        // executePendingTransactions adds the fragment now without idling the looper, so the
        // user/list reply is still pending when mineTab returns;
        // callRowWithNoStoredUserShowsNoDialog depends on that.
        main.getSupportFragmentManager().executePendingTransactions();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof MineFragment) return (MineFragment) f;
        }
        // Returned when no MineFragment was added.
        return null;
    }

    /** Opens the messages screen and returns the titles of its rows once they are shown. */
    public static List<String> messageTitles(Intent intent) throws Exception {
        MineMessagesActivity a = Robolectric.buildActivity(MineMessagesActivity.class, intent).setup().get();
        RecyclerView list = a.findViewById(R.id.recyclerView);
        // The adapter is polled for because it may be set only after a reply; idling afterwards
        // lets the list lay out its rows before they are read.
        TestServer.waitFor(() -> list.getAdapter() != null);
        ShadowLooper.idleMainLooper();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            // getChildAt(i) sees only laid-out rows, so every row must fit on screen for this loop
            // to reach it.
            TextView title = list.getChildAt(i).findViewById(R.id.title);
            titles.add(title.getText().toString());
        }
        // The nomessages view must be visible exactly when there are no rows; for example, zero
        // titles requires VISIBLE.
        assertEquals(titles.isEmpty() ? View.VISIBLE : View.GONE, a.findViewById(R.id.nomessages).getVisibility());
        return titles;
    }

    private static Intent next() {
        return shadowOf(main).getNextStartedActivity();
    }

    /** Opens the account screen from the tab's user row (J17). */
    public static AccountMessagesActivity openAccount(String tel) throws Exception {
        openMine(tel).findViewById(R.id.mine_view).performClick();
        // peekNextStartedActivity leaves the intent queued, unlike getNextStartedActivity used by
        // next.
        return Robolectric.buildActivity(AccountMessagesActivity.class, shadowOf(main).peekNextStartedActivity()).setup().get();
    }

    @Test
    public void showsAndStoresTheUserFromTheServer() throws Exception {
        View mine = openMine("13800000000");
        User u = LocalStroage.getLocalUser(main);
        assertEquals("测试用户", u.getNick_name());
        assertEquals("400-123-4567", u.getCustomer_service_tel());
        assertEquals("测试用户", ((TextView) mine.findViewById(R.id.mine_name)).getText().toString());
        assertEquals("13800000000", ((TextView) mine.findViewById(R.id.mine_phone)).getText().toString());
        TextView toReceive = mine.findViewById(R.id.number_daishouhuo);
        assertEquals(View.VISIBLE, toReceive.getVisibility());
        // For this user's server data, number_daishouhuo shows 2 and number_daifukuan is hidden.
        assertEquals("2", toReceive.getText().toString());
        assertEquals(View.GONE, mine.findViewById(R.id.number_daifukuan).getVisibility());

        SmartRefreshLayout refresh = mine.findViewById(R.id.smartRefreshLayout);
        // While a refresh runs, the messages button starts nothing; the test then waits for the
        // refresh to end.
        refresh.autoRefresh();
        mine.findViewById(R.id.toolbar01Mess).performClick();
        assertNull(next());
        TestServer.waitFor(() -> !refresh.isRefreshing());
    }

    @Test
    public void rowsOpenMessagesCouponsAndAboutUs() throws Exception {
        View mine = openMine("13800000000");
        mine.findViewById(R.id.toolbar01Mess).performClick();
        Intent messages = next();
        assertEquals(MineMessagesActivity.class.getName(), messages.getComponent().getClassName());
        // The messages row passes message_type 1, and the messages screen shows the server's two
        // rows in this order.
        assertEquals(1, messages.getIntExtra("message_type", 0));
        assertEquals(Arrays.asList("系统通知", "欢迎注册"), messageTitles(messages));

        mine.findViewById(R.id.mine_discount).performClick();
        MineDiscountActivity discount = Robolectric.buildActivity(MineDiscountActivity.class, next()).setup().get();
        RecyclerView list = discount.findViewById(R.id.recyclerView);
        TestServer.waitFor(() -> list.getAdapter() != null);
        // The coupon list holds three items from the server.
        assertEquals(3, list.getAdapter().getItemCount());

        mine.findViewById(R.id.aboutus).performClick();
        Intent about = next();
        assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
        // Only construction is checked: setup must complete without throwing.
        Robolectric.buildActivity(AboutUsActivity.class, about).setup();
    }

    @Test
    public void callDialogShowsTheStoredNumberAndCallsIt() throws Exception {
        View mine = openMine("13700020002");
        // With CALL_PHONE granted, the positive button leads to the ACTION_CALL intent asserted
        // below.
        shadowOf(main.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        mine.findViewById(R.id.contact_customer_service).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("400-123-4567", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs posted work, so the call intent is recorded before next reads it.
        ShadowLooper.idleMainLooper();
        Intent call = next();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The dialed URI drops the dashes, so 400-123-4567 becomes tel:4001234567.
        assertEquals("tel:4001234567", call.getDataString());
    }

    @Test
    public void callRowWithNoStoredUserShowsNoDialog() throws Exception {
        TestServer.login("13700020003");
        // mineTab returns before the user/list reply is handled, so no user is stored yet and the
        // call row must show no dialog; assertSame compares the latest dialog with the one from
        // before the tap.
        View mine = mineTab(Robolectric.buildActivity(MainActivity.class).setup()).getView();
        assertNull(LocalStroage.getLocalUser(main));
        Object before = ShadowDialog.getLatestDialog();
        mine.findViewById(R.id.contact_customer_service).performClick();
        assertSame(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void replyAfterTheScreenIsGoneIsDropped() throws Exception {
        // A token the server does not accept is stored before the activity is built, so the tab's
        // user/list request fails.
        LocalStroage.setLocalToken(RuntimeEnvironment.getApplication(), "ended");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // mHandler is the fragment's private handler that replies are posted to; it is read by
        // reflection so its queue can be inspected.
        Handler replies = ReflectionHelpers.getField(mineTab(controller), "mHandler");
        controller.pause().stop().destroy();
        // the 10009 reply of user/list, queued for the main looper after the screen is gone
        for (int i = 0; i < 500 && !replies.hasMessages(0); i++) Thread.sleep(20);
        // Up to 500 polls of 20 ms, about ten seconds, wait for message 0; the assert fails if it
        // never arrived.
        assertTrue(replies.hasMessages(0));
        // Idling delivers the queued message to the destroyed screen's handler; the test passes if
        // handling it raises nothing.
        ShadowLooper.idleMainLooper();
    }
}
