/*
 * Landing screen that offers two choices: one button opens LoginByPasswordActivity and the other
 * opens RegisterActivity, while the toolbar back arrow finishes the screen. Neither button
 * finishes this activity, so it stays beneath whichever screen it opens. It holds no state beyond
 * its view references.
 */
package com.selmerix.cmarket.activity.login_and_register;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmerix.cmarket.R;
import com.selmerix.cmarket.base.BaseLoginActivity;
import com.selmerix.cmarket.tools.VectorBarTools;

public class LoginorRegisterActivity extends BaseLoginActivity implements View.OnClickListener {

    private Button mLoginBtn;
    private Button mRegisterBtn;
    private Toolbar mToolbar;
    private ImageView mToolbarImg;
    private TextView mToolbarMess;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View view = LayoutInflater.from(this).inflate(R.layout.activity_loginor_register, null);
        setContentView(view);

        initView(view);
    }

    private void initView(View view) {
        // Uses the same status-bar setup as the login screen: the general helper plus the MIUI and
        // Flyme light-mode variants.
        VectorBarTools.setToolStatusBarColor(this, view,R.color.color_white, true);
        VectorBarTools.MIUISetStatusBarLightMode(this, true);
        VectorBarTools.FlymeSetStatusBarLightMode(getWindow(), true);

        mToolbar = findViewById(R.id.toolbar01);
        // The empty title keeps the default activity label out of the toolbar.
        mToolbar.setTitle("");
        mToolbar.setBackgroundColor(Color.WHITE);
        mToolbar.setNavigationIcon(R.mipmap.denglu_fanhui);
        mToolbar.setNavigationIcon(R.mipmap.denglu_fanhui);
        // This must precede getSupportActionBar below, or that call would find no action bar.
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mLoginBtn = findViewById(R.id.login);
        mRegisterBtn = findViewById(R.id.register);

        mLoginBtn.setOnClickListener(this);
        mRegisterBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Clicks are dispatched by view id; ids other than the two buttons are ignored.
        switch (v.getId()) {
            case R.id.login:
                Intent intent1 = new Intent(this, LoginByPasswordActivity.class);
                startActivity(intent1);
                break;
            case R.id.register:
                Intent intent2 = new Intent(this, RegisterActivity.class);
                startActivity(intent2);
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true when the home arrow was handled by finishing; any other item is delegated
        // to the superclass.
        boolean returnVal = true;

        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            default:
                returnVal = super.onOptionsItemSelected(item);
        }

        return returnVal;
    }

}
