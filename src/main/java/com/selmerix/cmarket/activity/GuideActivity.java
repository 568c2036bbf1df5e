/*
 * Shows the guide screen: it inflates activity_guide and gives its ViewPager a
 * GuideViewPagerAdapter.
 */
package com.selmerix.cmarket.activity;

import android.os.Bundle;
import android.support.v4.view.ViewPager;

import com.selmerix.cmarket.R;
import com.selmerix.cmarket.adapter.GuideViewPagerAdapter;
import com.selmerix.cmarket.base.BaseActivity;

/**
 * 引导页
 * 三页引导图，最后一页进入主界面
 */
public class GuideActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);

        ViewPager viewPager = findViewById(R.id.viewPager);
        // The adapter is built from this activity's support FragmentManager, and findViewById only
        // finds viewPager after setContentView above.
        viewPager.setAdapter(new GuideViewPagerAdapter(getSupportFragmentManager()));
    }
}
