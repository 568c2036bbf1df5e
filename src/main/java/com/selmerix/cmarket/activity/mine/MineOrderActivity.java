/*
 * Shows the user's orders as five tabs in a ViewPager, opening on the tab index passed through
 * getIntent(context, page). OrderAdapter builds the pages from the title list, and when the user
 * switches tabs the selected OrderFragment is asked to refresh if a network is available. A
 * WeiXinReceiver is registered with the local broadcast manager while the screen exists and is
 * unregistered in onDestroy.
 */
package com.selmerix.cmarket.activity.mine;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.selmerix.cmarket.R;
import com.selmerix.cmarket.adapter.OrderAdapter;
import com.selmerix.cmarket.base.BaseActivity;
import com.selmerix.cmarket.fragment.main.home.OrderFragment;
import com.selmerix.cmarket.receiver.WeiXinReceiver;
import com.selmerix.cmarket.tools.NetworkStateUtils;
import com.selmerix.cmarket.tools.VectorBarTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单
 */

public class MineOrderActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * 打开我的页面的哪个标签页
     */

    public static final int PAGE_DEFAULT = 0;
    //全部
    public static final int PAGE_DAIFUKUAN = 1;
    //待付款
    public static final int PAGE_YIFUKUAN = 2;
    //已付款
    public static final int PAGE_DAIFAHUO = 3;
    //待发货
    public static final int PAGE_DAISHOUHUO = 3;
    //待收货（待发货的订单也在"待收货"标签）
    public static final String KEY = "MineOrder";

    private TabLayout mTabLayout;
    private ViewPager mViewPager;

    private OrderAdapter adapter;

    /**
     * Index of the tab to open, read from the KEY extra, with PAGE_DEFAULT (0, the first title) as
     * the default. It follows the order of getLists, so PAGE_DAISHOUHUO (3) opens the fourth
     * title.
     */
    private int page = 0;
    public WeiXinReceiver mWeixinReceiver;

    /**
     * Callers pass one of the PAGE_ constants; it is stored under KEY and read back in onCreate.
     */
    public static Intent getIntent(Context context, int page) {
        Intent intent = new Intent(context, MineOrderActivity.class);
        intent.putExtra(KEY, page);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_mine_order, null);

        setContentView(view);

        Intent intent = getIntent();
        if (intent != null) {
            // A missing extra falls back to PAGE_DEFAULT, so the first tab opens.
            page = intent.getIntExtra(KEY, PAGE_DEFAULT);
        }

        initView(view);

    }

    private void initView(View view) {
        VectorBarTools.setToolStatusBarColor(this, view, R.color.color_white, true);
        VectorBarTools.MIUISetStatusBarLightMode(this, true);
        VectorBarTools.FlymeSetStatusBarLightMode(getWindow(), true);
        Toolbar toolbar = findViewById(R.id.toolbar01);
        TextView title = findViewById(R.id.toolbar01Title);

        toolbar.setNavigationIcon(R.mipmap.fanhui_heise);
        toolbar.setNavigationIcon(R.mipmap.fanhui_heise);
        toolbar.setBackgroundColor(getResources().getColor(R.color.white));
        title.setText(R.string.mine_order);
        title.setTextColor(getResources().getColor(R.color.black_87));

        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mWeixinReceiver = new WeiXinReceiver();
        IntentFilter intentFilter = new IntentFilter("com.selmerix.cmarket.receiver.WEIXIN_BROADCAST");
        // Registered for this action only, and kept until onDestroy unregisters it.
        LocalBroadcastManager.getInstance(this).registerReceiver(mWeixinReceiver, intentFilter);

        mTabLayout = findViewById(R.id.tabLayout);
        mViewPager = findViewById(R.id.viewPager);

        // The title list sets the number and labels of the tabs.
        adapter = new OrderAdapter(getSupportFragmentManager(), getLists());
        mViewPager.setAdapter(adapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // The start tab is selected before the page listener is added, so that first selection is
        // not reported to onPageSelected and does not trigger a refresh there.
        mViewPager.setCurrentItem(page);
        mViewPager.addOnPageChangeListener(this);

    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
        // When offline, switching tabs does nothing extra: no refresh and no message.
        if (NetworkStateUtils.isNetworkConnected(this)) {
            try {
                // If the lookup or the refresh throws (for example, when nothing is stored for
                // that position yet), the exception is caught and dropped and the tab switch goes
                // on without a refresh.
                OrderFragment fra = adapter.getFragmentMap().get(position);
                fra.getMessagesForRefresh();
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The list order fixes the tab indices used by the PAGE_ constants and the page extra.
     */
    private List<String> getLists() {
        List<String> lists = new ArrayList<>();
        lists.add("全部");
        lists.add("待付款");
        lists.add("拼单中");
        lists.add("待收货");
        lists.add("已完成");
        return lists;
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters once and clears the field so the receiver is not unregistered twice.
        if (mWeixinReceiver != null) {
            LocalBroadcastManager.getInstance(MineOrderActivity.this).unregisterReceiver(mWeixinReceiver);
            mWeixinReceiver = null;
        }
    }
}
