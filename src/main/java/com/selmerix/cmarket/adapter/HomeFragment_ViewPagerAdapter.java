/*
 * Supplies two ViewPagerFragment pages, titled from titles. Page 0 is built for
 * SearchItemActivity.SCREEN_PROCEED and page 1 for SCREEN_ON. Each built page is also stored in
 * the public fragments array, so other code can reach a page by index.
 */
package com.selmerix.cmarket.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.selmerix.cmarket.activity.home.nextlevel.SearchItemActivity;
import com.selmerix.cmarket.fragment.main.home.ViewPagerFragment;

/**
 * Homefragment
 * viewPager的适配器
 */

public class HomeFragment_ViewPagerAdapter extends FragmentPagerAdapter {

    private String[] titles = {"正在进行", "即将开始"};
    /**
     * Filled only as getItem builds pages, so an entry stays null until the pager first asks for
     * that position.
     */
    public ViewPagerFragment[] fragments = new ViewPagerFragment[2];
    public HomeFragment_ViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        ViewPagerFragment fragment = null;
        switch (position){
            case 0:
                fragment = ViewPagerFragment.getInstance(SearchItemActivity.SCREEN_PROCEED);
                fragments[0] = fragment;
                break;
            case 1:
                fragment = ViewPagerFragment.getInstance(SearchItemActivity.SCREEN_ON);
                fragments[1] = fragment;
                break;
            default:
                fragment = ViewPagerFragment.getInstance(position);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must match the lengths of titles and fragments, since getPageTitle and getItem index
        // them by position.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
