/*
 * Supplies the three pages of a ViewPager. Positions 0 and 1 come from
 * GlideFragment0102.getInstance with the position passed in, and any other position gets a new
 * GlideFragment03.
 */
package com.selmerix.cmarket.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.selmerix.cmarket.fragment.main.GlideFragment0102;
import com.selmerix.cmarket.fragment.main.GlideFragment03;

public class GuideViewPagerAdapter extends FragmentPagerAdapter {
    public GuideViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
            case 1:
                fragment = GlideFragment0102.getInstance(position);
                break;
            default:
                fragment = new GlideFragment03();
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        // Must agree with getItem, which treats every position above 1 as the last page.
        return 3;
    }
}
