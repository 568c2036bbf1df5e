/*
 * Fragment that shows one full-size image chosen by the position it was created with. getInstance
 * stores the position in the arguments bundle, and onCreateView reads it back before initView
 * picks the picture.
 */
package com.selmerix.cmarket.fragment.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selmerix.cmarket.R;
import com.selmerix.cmarket.base.BaseFragment;

public class GlideFragment0102 extends BaseFragment
{

    private static final String KEY="GlideFragment";

    private ImageView mImageView;
    View mView;
    private int position;

    //便于传参
    public static GlideFragment0102 getInstance(int position) {
        // The position goes into the arguments rather than a field, so Android keeps it when it
        // recreates the fragment.
        GlideFragment0102 fragment0102 = new GlideFragment0102();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY, position);
        fragment0102.setArguments(bundle);
        return fragment0102;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        mView = inflater.inflate(R.layout.fragment_image,container,false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments, position stays 0 and the first image is shown.
            position = bundle.getInt(KEY);
        }
        initView(mView);
        return mView;
    }

    private void initView(View view)
    {
        ImageView mImageView =mView.findViewById(R.id.image);
        // Positions other than 0 and 1 set no image, so the view keeps whatever the layout gives
        // it.
        if(position == 0)
        {
            mImageView.setImageResource(R.mipmap.glide1);
        }else if(position == 1)
        {
            mImageView.setImageResource(R.mipmap.glide2);
        }
    }

}
