/*
 * Builds one OrderFragment page per title string, passing the position to
 * OrderFragment.getInstance. Each built fragment is recorded in mFragmentMap by position, so
 * callers can reach it through getFragmentMap.
 */
package com.selmerix.cmarket.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.selmerix.cmarket.fragment.main.home.OrderFragment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderAdapter extends FragmentPagerAdapter {
    private List<String> mList;
    private Map<Integer, OrderFragment> mFragmentMap = new HashMap<>();

    public OrderAdapter(FragmentManager fm, List<String> list) {
        super(fm);
        this.mList = list;
    }

    public Map<Integer, OrderFragment> getFragmentMap() {
        return mFragmentMap;
    }

    public void setFragmentMap(Map<Integer, OrderFragment> fragmentMap) {
        mFragmentMap = fragmentMap;
    }

    @Override
    public Fragment getItem(int position) {
        OrderFragment fragment = OrderFragment.getInstance(position);
        // Overwrites any fragment already stored at this position, so the map keeps the most
        // recently built one.
        mFragmentMap.put(position, fragment);
        return fragment;
    }

    @Override
    public int getCount() {
        // Page count and titles both come from mList, so its size decides how many pages exist.
        return mList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mList.get(position);
    }
}
