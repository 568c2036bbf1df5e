/*
 * Supplies image pages for a rolling pager from a list of image paths. getCount reports the list
 * size, and getView builds a fresh full-size ImageView for each page, stretches it with FIT_XY and
 * has Glide load the path appended to a fixed image host.
 */
package com.selmerix.cmarket.adapter.mine;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;

import java.util.ArrayList;

public class SingleRollPagerAdapter extends StaticPagerAdapter {

    private ArrayList<String> mLists;

    public SingleRollPagerAdapter(ArrayList<String> lists) {
        this.mLists = lists;
    }

    public ArrayList<String> getLists() {
        return mLists;
    }

    public void setLists(ArrayList<String> lists) {
        // Only swaps the reference; the pager sees the new list after the caller notifies it.
        mLists = lists;
    }

    @Override
    public View getView(ViewGroup container, int position) {
        ImageView view = new ImageView(container.getContext());
        view.setScaleType(ImageView.ScaleType.FIT_XY);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        Glide.with(container.getContext()).load("https://pic.market.example" + mLists.get(position)).into(view);
        return view;
    }

    @Override
    public int getCount() {
        return mLists.size();
    }
}
