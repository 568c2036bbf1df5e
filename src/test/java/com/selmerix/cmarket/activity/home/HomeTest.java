/*
 * Robolectric tests of the home screen, search, search results, goods detail and buy sheet, each
 * checked against what TestServer itself answers. The server helper sends the search request the
 * app should send and returns group ids, and ids reduces the app's Cuisine lists to the same form,
 * so the two compare with assertEquals. Screens are built with Robolectric and polled with
 * TestServer.waitFor until data arrives. Rows are reached through row, which scrolls first so the
 * view holder exists. Tests that change server state, such as the server address or a goods
 * attribute, restore it in finally blocks.
 */
package com.selmerix.cmarket.activity.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.selmerix.cmarket.R;
import com.selmerix.cmarket.TestServer;
import com.selmerix.cmarket.activity.MainActivity;
import com.selmerix.cmarket.activity.home.nextlevel.ConfirmActivity;
import com.selmerix.cmarket.activity.home.nextlevel.SearchItemActivity;
import com.selmerix.cmarket.adapter.HomeFragment_OnWayAdapter;
import com.selmerix.cmarket.adapter.HomeFragment_ViewPagerAdapter;
import com.selmerix.cmarket.adapter.mine.SearchItemAdapter;
import com.selmerix.cmarket.bean.Cuisine;
import com.selmerix.cmarket.tools.LocalStroage;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** J43-J48: home lists, search, results, goods detail, buy sheet. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * The application context, used to build the intents the app is expected to start and to read
     * strings and colors.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    /** The server's own answer to a search, as group ids. */
    private static List<Integer> server(String words, String status, String key, String dir, int page, int limit) throws Exception {
        // page and limit select the slice, cond filters by keywords and status, and sort holds one
        // field mapped to "asc" or "desc"; only each result's group_id is kept, in server order.
        JSONArray a = TestServer.call("search", new JSONObject().put("page", page).put("limit", limit)
                .put("cond", new JSONObject().put("keywords", words).put("status", status))
                .put("sort", new JSONObject().put(key, dir))).getJSONArray("data");
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) ids.add(a.getJSONObject(i).getInt("group_id"));
        return ids;
    }

    private static List<Integer> ids(List<Cuisine> list) {
        List<Integer> ids = new ArrayList<>();
        for (Cuisine c : list) ids.add(c.getGroup_id());
        return ids;
    }

    /**
     * Consumes the next started activity and compares its component and every extra of expected;
     * extras the app adds beyond those are not checked, and a missing intent fails with an
     * exception rather than an assertion.
     */
    private static void assertStarted(Activity from, Intent expected) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getComponent(), next.getComponent());
        for (String k : expected.getExtras().keySet()) assertEquals(k, expected.getExtras().get(k), next.getExtras().get(k));
    }

    private static View row(RecyclerView rv, int position) {
        // Scrolling and idling lay the position out first; without that,
        // findViewHolderForAdapterPosition gives null for off-screen rows.
        rv.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** A slow drag by dy that stops before the finger lifts (no fling). */
    private static void drag(View v, float x, float y, float dy) {
        // All events share one down time t, and their event times are spaced from it so the
        // gesture spans 800 ms.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The moves reach the full dy at i = 5 (500 ms), and i = 6 and 7 hold it for 200 ms more,
        // so the finger is still when ACTION_UP comes at t + 800; with dy = 300 the offsets are
        // 60, 120, 180, 240, 300, 300, 300.
        for (int i = 1; i <= 7; i++) v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100 * i, MotionEvent.ACTION_MOVE, x, y + dy * Math.min(i, 5) / 5, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, x, y + dy, 0));
    }

    /** The two home lists (正在进行, 即将开始) once both are loaded. */
    private static RecyclerView[] homeLists(MainActivity main) throws Exception {
        ViewPager pager = main.findViewById(R.id.viewPager);
        HomeFragment_ViewPagerAdapter a = (HomeFragment_ViewPagerAdapter) pager.getAdapter();
        // Index 0 of the pager adapter's fragments array is the in-sale list and index 1 the
        // upcoming one.
        RecyclerView[] lists = {a.fragments[0].getView().findViewById(R.id.recyclerView),
                a.fragments[1].getView().findViewById(R.id.recyclerView)};
        // A count above one in both adapters is taken as loaded; the later checks at row 15 and at
        // soon.size() show each list carries one row past its goods.
        TestServer.waitFor(() -> lists[0].getAdapter().getItemCount() > 1 && lists[1].getAdapter().getItemCount() > 1);
        return lists;
    }

    private SingleActivity detail(int id) throws Exception {
        // The returned detail screen already has its title, so callers can read the other fields
        // at once.
        SingleActivity s = Robolectric.buildActivity(SingleActivity.class, SingleActivity.getIntent(ctx, id, "/x.jpg")).setup().get();
        TestServer.waitFor(() -> text(s.getWindow().getDecorView(), R.id.title).length() > 0);
        return s;
    }

    @Test
    public void homeTabsListGoodsInSaleAndUpcomingWithMoreAtFifteen() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView[] lists = homeLists(main);
        // Sale is status "4" sorted by freeze_inventory desc, and upcoming is status "2" sorted by
        // update_time desc, both page 1 of 15; sale must fill all 15 so the more row appears.
        List<Integer> sale = server("", "4", "freeze_inventory", "desc", 1, 15), soon = server("", "2", "update_time", "desc", 1, 15);
        assertEquals(15, sale.size());
        assertEquals(sale, ids(((HomeFragment_OnWayAdapter) lists[0].getAdapter()).getList()));
        assertEquals(soon, ids(((HomeFragment_OnWayAdapter) lists[1].getAdapter()).getList()));

        JSONObject g = TestServer.call("group/detail", new JSONObject().put("group_id", sale.get(0))).getJSONObject("data");
        View card = row(lists[0], 0);
        assertEquals(g.getString("title"), text(card, R.id.title));
        // Prices come in cents, so a discount_price of 3590 shows as "35.90".
        assertEquals(String.format("%.2f", g.getInt("discount_price") * 0.01), text(card, R.id.moneynowTv));
        // Integer arithmetic: a freeze of 37 out of 120 gives 3700 / 120 = 30, shown as 已购30%.
        assertEquals("已购" + g.getInt("freeze_inventory") * 100 / g.getInt("total_inventory") + "%", text(card, R.id.progress));
        assertEquals("距结束", text(card, R.id.endOrStart));
        // Whole hours until end_time; the goods must end more than a day away, and the card's hour
        // field may differ from this count by one.
        long hoursLeft = (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(g.getString("end_time")).getTime() - System.currentTimeMillis()) / 3600000;
        assertTrue(hoursLeft > 23);
        assertEquals(hoursLeft, Long.parseLong(text(card, R.id.hour)), 1);
        assertEquals("立即下单", text(card, R.id.button));
        View upcoming = row(lists[1], 0);
        assertEquals("距开始", text(upcoming, R.id.endOrStart));
        // Upcoming goods cannot be ordered, so their card's button is disabled.
        assertFalse(upcoming.findViewById(R.id.button).isEnabled());
        // Position soon.size() is the row after the last upcoming item, and its rv02 part must be
        // visible.
        assertEquals(View.VISIBLE, row(lists[1], soon.size()).findViewById(R.id.rv02).getVisibility());

        // Row 15 follows the fifteen goods; its rv01 opens the results screen for empty keywords
        // and status 4.
        View more = row(lists[0], 15).findViewById(R.id.rv01);
        assertEquals(View.VISIBLE, more.getVisibility());
        more.performClick();
        assertStarted(main, SearchItemActivity.getIntent(ctx, "", 4));
    }

    @Test
    public void homeCardOpensDetailAndOrderNeedsLogin() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView list = homeLists(main)[0];
        Cuisine c = ((HomeFragment_OnWayAdapter) list.getAdapter()).getList().get(0);
        View card = row(list, 0);
        // Clicking the card body opens the detail with the first item's group id and picture.
        card.findViewById(R.id.constraint_Layout).performClick();
        assertStarted(main, SingleActivity.getIntent(ctx, c.getGroup_id(), c.getSpic()));

        // Without a login the order button only toasts and starts nothing; after TestServer.login
        // the same button opens ConfirmActivity for that group with quantity 1.
        card.findViewById(R.id.button).performClick();
        assertEquals(ctx.getString(R.string.login_first), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
        TestServer.login("13700060001");
        card.findViewById(R.id.button).performClick();
        assertStarted(main, ConfirmActivity.getIntents(ctx, c.getGroup_id(), 1));
    }

    @Test
    public void homePullRefreshesOnlyWhenTheListUnderTheFingerIsAtTop() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView[] lists = homeLists(main);
        SmartRefreshLayout refresh = main.findViewById(R.id.refresh);
        ViewPager pager = main.findViewById(R.id.viewPager);
        LinearLayoutManager lm = (LinearLayoutManager) lists[0].getLayoutManager();
        // Scrolls list 0 down to row 15 so it is away from the top before the drag.
        row(lists[0], 15);
        int first = lm.findFirstVisibleItemPosition();
        // A downward drag starting 20 px below the pager's top must scroll the list back up
        // instead of refreshing; the list moves up but has not yet reached its top.
        drag(refresh, pager.getWidth() / 2f, pager.getTop() + 20, 300);
        ShadowLooper.idleMainLooper();
        assertFalse(refresh.isRefreshing());
        assertTrue(lm.findFirstVisibleItemPosition() < first && lists[0].canScrollVertically(-1));

        ((RecyclerView) main.findViewById(R.id.titleRv)).getChildAt(1).performClick();
        // Tapping tab 1 in titleRv moves the pager, and the second of idle lets the page scroll
        // run before computeScroll settles it.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        pager.computeScroll(); // a frame: the page scroll ends
        assertEquals(pager.getWidth(), pager.getScrollX());
        assertEquals(1, pager.getCurrentItem());
        drag(refresh, pager.getWidth() / 2f, pager.getTop() + 20, 300);
        // List 1 is at its top, so the same drag now starts a refresh; the wait lets the refresh
        // request finish before the test ends.
        assertTrue(refresh.isRefreshing());
        TestServer.waitFor(() -> !refresh.isRefreshing());
    }

    private SearchActivity searchFor(String text) {
        // Each call builds a fresh SearchActivity with an empty preset, types text and taps
        // finish, which searches, or for blank text only closes.
        SearchActivity s = Robolectric.buildActivity(SearchActivity.class, SearchActivity.getIntent(ctx, "")).setup().get();
        ((EditText) s.findViewById(R.id.search)).setText(text);
        s.findViewById(R.id.finish).performClick();
        return s;
    }

    @Test
    public void searchKeepsEachKeywordOnceNewestFirstAndEmptyOnlyCloses() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.search).performClick();
        assertStarted(main, SearchActivity.getIntent(ctx, ""));
        SearchActivity s = searchFor("苹果");
        // A typed search opens results with status -1, and the search screen finishes after
        // starting them.
        assertStarted(s, SearchItemActivity.getIntent(ctx, "苹果", -1));
        assertTrue(s.isFinishing());
        assertStarted(searchFor("梨"), SearchItemActivity.getIntent(ctx, "梨", -1));
        // Searching 苹果 again must not store it twice: the history checked below shows it once,
        // above 梨.
        assertStarted(searchFor("苹果"), SearchItemActivity.getIntent(ctx, "苹果", -1));

        SearchActivity empty = searchFor("  ");
        // Blank text turns the finish button into 取消, starts no results screen and closes.
        assertEquals("取消", text(empty.getWindow().getDecorView(), R.id.finish));
        assertNull(shadowOf(empty).getNextStartedActivity());
        assertTrue(empty.isFinishing());

        SearchActivity again = Robolectric.buildActivity(SearchActivity.class, SearchActivity.getIntent(ctx, "")).setup().get();
        RecyclerView rv = again.findViewById(R.id.rvHistory);
        // Two kept keywords give four rows; the keywords sit at positions 1 and 2, newest first,
        // so 苹果 is at 1.
        assertEquals(4, rv.getAdapter().getItemCount());
        assertEquals("苹果", text(row(rv, 1), R.id.text));
        View pear = row(rv, 2);
        assertEquals("梨", text(pear, R.id.text));
        // Tapping a history row searches that keyword again and moves it to the front of the
        // stored history.
        pear.findViewById(R.id.rv01).performClick();
        assertStarted(again, SearchItemActivity.getIntent(ctx, "梨", -1));
        assertEquals("梨", LocalStroage.getLocalSearchHistory(ctx).get(0).getMessages());
    }

    @Test
    public void resultsSortFilterAndPageByTen() throws Exception {
        // Opens results for status 4 and empty keywords, whose first page is ten goods sorted by
        // update_time desc.
        ActivityController<SearchItemActivity> c = Robolectric.buildActivity(SearchItemActivity.class, SearchItemActivity.getIntent(ctx, "", 4)).setup();
        SearchItemActivity s = c.get();
        RecyclerView rv = s.findViewById(R.id.recyclerView);
        SearchItemAdapter a = (SearchItemAdapter) rv.getAdapter();
        TestServer.waitFor(() -> a.getItemCount() > 0);
        assertEquals(server("", "4", "update_time", "desc", 1, 10), ids(a.getLists()));
        Cuisine first = a.getLists().get(0);
        assertEquals(String.format("%.2f", first.getDiscount_price() * 0.01), text(row(rv, 0), R.id.moneynowTv));
        row(rv, 0).findViewById(R.id.constraint_Layout).performClick();
        assertStarted(s, SingleActivity.getIntent(ctx, first.getGroup_id(), first.getSpic()));

        // After scrolling to row 9, the last of page 1, an upward drag loads page 2, so the list
        // then holds pages 1 and 2 in order.
        row(rv, 9);
        View refresh = s.findViewById(R.id.refresh);
        drag(refresh, refresh.getWidth() / 2f, refresh.getHeight() / 2f, -300);
        List<Integer> two = server("", "4", "update_time", "desc", 1, 10);
        two.addAll(server("", "4", "update_time", "desc", 2, 10));
        TestServer.waitFor(() -> a.getItemCount() > 10);
        assertEquals(two, ids(a.getLists()));

        // The first tap on rv02 sorts by group_product_price desc, and the second tap switches to
        // asc.
        List<Integer> dear = server("", "4", "group_product_price", "desc", 1, 10), cheap = server("", "4", "group_product_price", "asc", 1, 10);
        s.findViewById(R.id.rv02).performClick();
        TestServer.waitFor(() -> ids(a.getLists()).equals(dear));
        s.findViewById(R.id.rv02).performClick();
        TestServer.waitFor(() -> ids(a.getLists()).equals(cheap));

        s.findViewById(R.id.rv04).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Picking item 1 of the status popup switches to status 2 while keeping the ascending
        // price sort.
        menu.performItemClick(null, 1, 1);
        List<Integer> soon = server("", "2", "group_product_price", "asc", 1, 10);
        TestServer.waitFor(() -> ids(a.getLists()).equals(soon));
        assertEquals(2, a.getLists().get(0).getStatus());

        // A new intent with keyword 果 and status -1 keeps the chosen status 2 and price sort,
        // changing only the keywords.
        c.newIntent(SearchItemActivity.getIntent(ctx, "果", -1));
        List<Integer> fruit = server("果", "2", "group_product_price", "asc", 1, 10);
        TestServer.waitFor(() -> ids(a.getLists()).equals(fruit));
        // After recreate, the new adapter b shows the same results and tv02 keeps the theme color,
        // so the choices survive recreation.
        c.recreate();
        SearchItemAdapter b = (SearchItemAdapter) ((RecyclerView) c.get().findViewById(R.id.recyclerView)).getAdapter();
        TestServer.waitFor(() -> ids(b.getLists()).equals(fruit));
        assertEquals(ctx.getColor(R.color.color_theme), ((TextView) c.get().findViewById(R.id.tv02)).getCurrentTextColor());
        // A keyword with no match leaves the list empty, shows nomessages and puts the keyword in
        // search02.
        c.newIntent(SearchItemActivity.getIntent(ctx, "没有这个商品", -1));
        TestServer.waitFor(() -> b.getItemCount() == 0);
        assertEquals(View.VISIBLE, c.get().findViewById(R.id.nomessages).getVisibility());
        assertEquals("没有这个商品", text(c.get().findViewById(R.id.search02), R.id.search02));
        // rv reopens the search screen prefilled with the current keyword, and finish02 closes the
        // results.
        c.get().findViewById(R.id.rv).performClick();
        assertStarted(c.get(), SearchActivity.getIntent(ctx, "没有这个商品"));
        c.get().findViewById(R.id.finish02).performClick();
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void searchThatCannotReachTheServerSaysSo() throws Exception {
        try {
            // A loopback address on port 1 makes the search fail to connect, which must show the
            // networkErr toast; finally repeats the call setUp makes.
            System.setProperty("cmarket.server", "http://127.0.0.1:1");
            Robolectric.buildActivity(SearchItemActivity.class, SearchItemActivity.getIntent(ctx, "", 4)).setup();
            TestServer.waitFor(() -> ctx.getString(R.string.networkErr).equals(ShadowToast.getTextOfLatestToast()));
        } finally {
            TestServer.start();
        }
    }

    @Test
    public void detailShowsTheGoodsFromTheServer() throws Exception {
        // Takes the newest status-4 group and fetches the server's own detail for it to compare
        // field by field.
        int id = server("", "4", "update_time", "desc", 1, 1).get(0);
        JSONObject g = TestServer.call("group/detail", new JSONObject().put("group_id", id)).getJSONObject("data");
        SingleActivity s = detail(id);
        View v = s.getWindow().getDecorView();
        assertEquals(g.getString("title"), text(v, R.id.title));
        assertEquals(g.getString("subtitle"), text(v, R.id.weight));
        assertEquals(String.format("%.2f", g.getInt("discount_price") * 0.01), text(v, R.id.nowMoneytv));
        assertEquals("已购" + g.getInt("freeze_inventory") * 100 / g.getInt("total_inventory") + "%", text(v, R.id.progress));
        assertEquals("距结束", text(v, R.id.textEnd));
        // The banner count must equal the page count of the ViewPager that is rollPagerView's
        // first child.
        assertEquals(g.getJSONArray("banner").length(), ((ViewPager) ((ViewGroup) s.findViewById(R.id.rollPagerView)).getChildAt(0)).getAdapter().getCount());
        // The detail field is Base64-encoded HTML; the screen must show the plain text that
        // Html.fromHtml renders from it.
        String html = new String(Base64.decode(g.getString("detail"), Base64.DEFAULT));
        assertEquals(Html.fromHtml(html).toString(), text(v, R.id.fromDescribe));
        assertTrue(s.findViewById(R.id.goShare).isEnabled());

        SingleActivity soon = detail(server("", "2", "update_time", "desc", 1, 1).get(0));
        assertEquals("距开始", text(soon.getWindow().getDecorView(), R.id.textEnd));
        // Upcoming goods disable the buy button, and back closes the detail.
        assertFalse(soon.findViewById(R.id.goShare).isEnabled());
        soon.findViewById(R.id.back).performClick();
        assertTrue(soon.isFinishing());
    }

    @Test
    public void sizeWithoutANumberShowsNoPricePerJin() throws Exception {
        // The top sale group's first size value is read first so that finally can put it back
        // after setAttr replaces it with a size that has no number; both the home card and the
        // detail must then leave howmuch empty.
        int id = server("", "4", "freeze_inventory", "desc", 1, 1).get(0);
        String attr = TestServer.call("group/detail", new JSONObject().put("group_id", id)).getJSONObject("data")
                .getJSONArray("attr_value").getJSONObject(0).getString("attr_value");
        TestServer.start().setAttr(id, "一箱");
        try {
            assertEquals("", text(row(homeLists(Robolectric.buildActivity(MainActivity.class).setup().get())[0], 0), R.id.howmuch));
            assertEquals("", text(detail(id).getWindow().getDecorView(), R.id.howmuch));
        } finally {
            TestServer.start().setAttr(id, attr);
        }
    }

    @Test
    public void buyFromDetailChoosesQuantityAndOpensConfirm() throws Exception {
        int id = server("", "4", "update_time", "desc", 1, 1).get(0);
        SingleActivity s = detail(id);
        // Without a login goShare only toasts; after login the same button opens the quantity
        // sheet.
        s.findViewById(R.id.goShare).performClick();
        assertEquals(ctx.getString(R.string.login_first), ShadowToast.getTextOfLatestToast());
        TestServer.login("13700060002");
        s.findViewById(R.id.goShare).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // Five taps, minus first, must leave the count at 3; confirm passes that count to
        // ConfirmActivity and closes the sheet.
        for (int b : new int[]{R.id.minus, R.id.add, R.id.add, R.id.add, R.id.minus}) sheet.findViewById(b).performClick();
        assertEquals("3", text(sheet.findViewById(R.id.number), R.id.number));
        sheet.findViewById(R.id.confirm).performClick();
        assertStarted(s, ConfirmActivity.getIntents(ctx, id, 3));
        assertFalse(sheet.isShowing());
    }
}
