/*
 * Decides at start-up whether to show the guide screen or a short splash screen. It compares the
 * version name saved by LocalStroage with the installed version name. A missing or different saved
 * value opens GuideActivity and saves the current version, so the guide appears once per installed
 * version. Otherwise it shows the launch layout full screen and posts a two-second jump to
 * MainActivity on mHandler, which onDestroy clears.
 */
package com.selmerix.cmarket.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;

import com.selmerix.cmarket.R;
import com.selmerix.cmarket.base.BaseActivity;
import com.selmerix.cmarket.tools.LocalStroage;
import com.selmerix.cmarket.tools.MeasureUtils;

/**
 * 欢迎界面
 * 包含判断用户是否第一次使用引导页的逻辑
 */
public class LaunchActivity extends BaseActivity {

    /**
     * Created while the activity is constructed on the main thread, so the posted Runnable runs
     * there; kept as a field so onDestroy can drop it.
     */
    private Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Stays false if reading either version throws, so any error there falls through to the
        // normal splash path.
        boolean isFristTime = false;
        try {
            //获取当前保存的手机版本，进行对比，如果不一致，认为是第一次登陆，展示引导页
            String verison = LocalStroage.getLocalVersion(LaunchActivity.this);
            String currentVersion = MeasureUtils.getVersionName(LaunchActivity.this);
            if(verison == null) {
                //本地没有保存过版本
                isFristTime = true;
            }else {
                //比较版本是否相等, 如果版本不相等，可能发生了跟新也会显示引导界面
                if(!verison.equals(currentVersion)) {
                    isFristTime = true;
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }


        if(isFristTime) {
            try {

                // The current version is saved only after the guide is started, so the next launch
                // with the same version skips it. If this block throws, execution continues to the
                // splash screen below.
                Intent intent = new Intent(LaunchActivity.this, GuideActivity.class);
                startActivity(intent);
                String currentVersion = MeasureUtils.getVersionName(LaunchActivity.this);
                LocalStroage.setLocalVersion(LaunchActivity.this, currentVersion);
                // finish plus return skips the splash layout and the delayed jump, so the guide is
                // the only screen that follows.
                finish();
                return;
            } catch (Exception e) {
              e.getMessage();
            }
        }

        //获取当前布局文件
        View view = LayoutInflater.from(this).inflate(R.layout.activity_launch, null);
        setContentView(view);

        //设置全屏
        View decorView = getWindow().getDecorView();
        // These flags hide both the status bar and the navigation bar and lay the content out as
        // if they were absent. Immersive sticky lets a swipe show the bars briefly without
        // clearing the flags.
        int option = View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        decorView.setSystemUiVisibility(option);


        //延迟两秒跳转到主界面
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(LaunchActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        }, 2 * 1000);

    }

    //离开欢迎界面时取消延迟跳转
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing null removes every pending callback and message, so leaving during the two
        // seconds does not open MainActivity afterwards.
        mHandler.removeCallbacksAndMessages(null);
    }
}
