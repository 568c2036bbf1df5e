/*
 * Last page of the first-run guide: it inflates its layout and makes the enter button open
 * MainActivity and close the activity hosting this page.
 */
package com.selmerix.cmarket.fragment.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selmerix.cmarket.R;
import com.selmerix.cmarket.activity.MainActivity;
import com.selmerix.cmarket.base.BaseFragment;

/**
 * 最后一页引导图，点击进入主界面
 */
public class GlideFragment03 extends BaseFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_glide03, container, false);
        view.findViewById(R.id.enter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), MainActivity.class));
                // Finishing the host activity takes the guide off the back stack, so pressing Back
                // in MainActivity does not come back here.
                getActivity().finish();
            }
        });
        return view;
    }
}
