/*
 * Base for login screens: each instance adds itself to ActivityCollector.baseLoginActivity on
 * create and removes itself on destroy, so that collection holds the live ones. Every subclass is
 * locked to portrait.
 */
package com.selmerix.cmarket.base;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class BaseLoginActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.baseLoginActivity.add(this);

        // 设置竖屏
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.baseLoginActivity.remove(this);
    }
}
