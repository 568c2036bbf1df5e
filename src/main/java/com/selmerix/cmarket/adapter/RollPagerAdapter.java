/*
 * Supplies pages for a rolling banner pager. Each page is a full-size ImageView stretched to fit,
 * loaded by Glide from a banner path, or a single local placeholder image when there are no
 * banners. getCount and getView both branch on the same null-or-empty test, so the page count and
 * page content agree.
 */
package com.selmerix.cmarket.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;
import com.selmerix.cmarket.R;
import com.selmerix.cmarket.bean.Banner;

import java.util.ArrayList;

public class RollPagerAdapter extends StaticPagerAdapter {

    private ArrayList<Banner> mLists;

    public ArrayList<Banner> getLists() {
        return mLists;
    }

    public void setLists(ArrayList<Banner> lists) {
        this.mLists = lists;
    }

    /**
     * Placeholder pages used while the banner list is null or empty; its length is then the page
     * count.
     */
    private int[] adapterImages = {R.mipmap.pic_loading_shouye};

    public RollPagerAdapter(ArrayList<Banner> lists) {
        this.mLists = lists;
    }

    @Override
    public View getView(ViewGroup container, int position) {
        ImageView view = new ImageView(container.getContext());
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (mLists == null || mLists.size() == 0) {
            view.setImageResource(adapterImages[position]);
        } else {
            Glide.with(container.getContext()).load("https://img.shop.example" + mLists.get(position).getBanner()).into(view);
        }
        return view;
    }

    @Override
    public int getCount() {
        // A null or empty list gives 1 page (the placeholder); otherwise there is one page per
        // banner.
        return (mLists == null || mLists.size() == 0) ? adapterImages.length : mLists.size();
    }
}
