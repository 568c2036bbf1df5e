/*
 * Home tab: sets up the search entry, an empty banner carousel, a horizontal strip of two titles,
 * and a pager holding the two lists, with pull-to-refresh reloading them. Tapping a title moves
 * the pager to the same position, so titles and pages must stay in the same order. A refresh
 * counts the list fragments that are added and asks each to reload with one shared listener. The
 * refresh indicator stops once that many callbacks have arrived.
 */
package com.selmerix.cmarket.fragment.main;

import android.app.ActivityOptions;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jude.rollviewpager.RollPagerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.selmerix.cmarket.R;
import com.selmerix.cmarket.activity.home.SearchActivity;
import com.selmerix.cmarket.adapter.HomeFragment_TitleRVAdapter;
import com.selmerix.cmarket.adapter.HomeFragment_ViewPagerAdapter;
import com.selmerix.cmarket.adapter.RollPagerAdapter;
import com.selmerix.cmarket.base.BaseFragment;
import com.selmerix.cmarket.bean.Banner;
import com.selmerix.cmarket.fragment.main.home.ViewPagerFragment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 首页：搜索入口、轮播图、标题栏和 正在进行/即将开始 两个列表
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {

    private SmartRefreshLayout mRefresh;
    private ViewPager mViewPager;
    private HomeFragment_ViewPagerAdapter mPagerAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        initView(view);
        return view;
    }

    private void initView(View view) {
        view.findViewById(R.id.search).setOnClickListener(this);

        //轮播图，没有数据时显示占位图
        RollPagerView rollPagerView = view.findViewById(R.id.rollPagerView);
        rollPagerView.setAdapter(new RollPagerAdapter(new ArrayList<Banner>()));

        mViewPager = view.findViewById(R.id.viewPager);
        mPagerAdapter = new HomeFragment_ViewPagerAdapter(getChildFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        //标题栏，点击切换列表
        RecyclerView titleRv = view.findViewById(R.id.titleRv);
        titleRv.setLayoutManager(new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false));
        // Titles sit at positions 0 and 1, and the click callback passes the tapped position
        // straight to the pager; for example, tapping the second title shows page 1.
        titleRv.setAdapter(new HomeFragment_TitleRVAdapter(Arrays.asList("正在进行", "即将开始"),
                new HomeFragment_TitleRVAdapter.onTextViewClickListener() {
                    @Override
                    public void onButtomClick(int position) {
                        mViewPager.setCurrentItem(position);
                    }
                }));

        //下拉刷新两个列表
        mRefresh = view.findViewById(R.id.refresh);
        mRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                refreshLists();
            }
        });
    }

    /**
     * The pending count lives in a one-element array so the anonymous listener can decrement it.
     * For example, with both list fragments added, left starts at 2 and the indicator stops only
     * after the second callback.
     */
    private void refreshLists() {
        final int[] left = {0};
        for (ViewPagerFragment fragment : mPagerAdapter.fragments) {
            if (fragment != null && fragment.isAdded()) left[0]++;
        }
        // With no list fragment added, nothing would ever call back, so the refresh ends at once
        // instead of spinning forever.
        if (left[0] == 0) {
            mRefresh.finishRefresh();
            return;
        }
        ViewPagerFragment.SearchCuisineFinishedListener listener = new ViewPagerFragment.SearchCuisineFinishedListener() {
            @Override
            public void searchLinstener() {
                // Posting moves each decrement onto the view's UI thread, so every change to left
                // runs on one thread whatever thread the listener is called on.
                mRefresh.post(new Runnable() {
                    @Override
                    public void run() {
                        if (--left[0] == 0) mRefresh.finishRefresh();
                    }
                });
            }
        };
        // Every fragment is counted before any reload starts, so left already holds the full total
        // when the first decrement runs.
        for (ViewPagerFragment fragment : mPagerAdapter.fragments) {
            if (fragment != null && fragment.isAdded()) fragment.searchCuisine(listener);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.search) {
            Intent intent = SearchActivity.getIntent(getActivity(), "");
            // Shared-element transitions need API 21; older devices get a plain start. The name
            // "shareSearch" has to match the transition name set on the target view.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(getActivity(), v, "shareSearch").toBundle());
            } else {
                startActivity(intent);
            }
        }
    }
}
