package com.selmerix.cmarket.activity.mine.lowerlevel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.selmerix.cmarket.R;
import com.selmerix.cmarket.base.BaseActivity;
import com.selmerix.cmarket.tools.VectorBarTools;

/**
 * 我的消息，按消息类型显示
 */
public class MineMessagesActivity extends BaseActivity {

    private static final String KEY = "message_type";

    public static Intent getIntent(Context context, int messageType) {
        Intent intent = new Intent(context, MineMessagesActivity.class);
        intent.putExtra(KEY, messageType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_messages);
        VectorBarTools.setToolStatusBarColor(this, findViewById(android.R.id.content), R.color.color_white, true);
        VectorBarTools.MIUISetStatusBarLightMode(this, true);
        VectorBarTools.FlymeSetStatusBarLightMode(getWindow(), true);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar01);
        TextView title = (TextView) findViewById(R.id.toolbar01Title);
        title.setText("我的消息");
        toolbar.setNavigationIcon(R.mipmap.fanhui_heise);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
