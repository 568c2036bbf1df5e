/*
 * Shows the sub-account page: it inflates the layout, styles the status bar and a white toolbar
 * with a dark title and a back arrow, and closes the page when the arrow is tapped. Unlike the two
 * pages above, it extends AppCompatActivity directly rather than BaseActivity, and it wires up no
 * other controls.
 */
package com.selmerix.cmarket.activity.mine.lowerlevel;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.selmerix.cmarket.R;
import com.selmerix.cmarket.tools.VectorBarTools;

public class SubAccountActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View mView = LayoutInflater.from(this).inflate(R.layout.activity_sub_account, null);
        setContentView(mView);

        initView(mView);
    }

    private void initView(View root) {
        //设置颜色在状态栏及视图中
        VectorBarTools.setToolStatusBarColor(this, root, R.color.color_white, true);
        VectorBarTools.MIUISetStatusBarLightMode(this, true);
        VectorBarTools.FlymeSetStatusBarLightMode(getWindow(), true);
        //初始化标题
        Toolbar mToolbar = findViewById(R.id.toolbar01);
        mToolbar.setBackgroundColor(getResources().getColor(R.color.color_white));
        TextView child = findViewById(R.id.toolbar01Title);
        child.setText(R.string.subaccount);
        child.setTextColor(getResources().getColor(R.color.black_87));
        mToolbar.setNavigationIcon(R.mipmap.fanhui_heise);
        mToolbar.setNavigationIcon(R.mipmap.fanhui_heise);
        // The toolbar's own title is blanked so only the toolbar01Title text view shows the page
        // name.
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        //设置返回键显示
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The back arrow enabled in initView arrives as android.R.id.home and finishes the
            // activity.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
