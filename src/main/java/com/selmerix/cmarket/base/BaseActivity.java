package com.selmerix.cmarket.base;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Keeps the activity in ActivityCollector.activities from creation to destruction, so
 * ActivityCollector.finishSome() can close it.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.activities.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.activities.remove(this);
    }
}
