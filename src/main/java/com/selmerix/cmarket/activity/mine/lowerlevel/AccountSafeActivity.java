/*
 * Shows the account-security screen. It styles the status bar and toolbar, fills the phone row
 * from the locally stored user, and sends taps on the phone row or the login-password row to other
 * screens. The password row passes on whatever phone text is shown here, so showMessages has to
 * run during initView, before any tap.
 */
package com.selmerix.cmarket.activity.mine.lowerlevel;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmerix.cmarket.R;
import com.selmerix.cmarket.base.BaseActivity;
import com.selmerix.cmarket.bean.User;
import com.selmerix.cmarket.tools.LocalStroage;
import com.selmerix.cmarket.tools.VectorBarTools;

public class AccountSafeActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mPhoneRV;
    private RelativeLayout mLoginPassRV;
    private TextView mPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root is inflated with no parent and passed into initView, so VectorBarTools can
        // style this exact view before the toolbar and rows are looked up in it.
        View mView = LayoutInflater.from(this).inflate(R.layout.activity_account_safe, null);
        setContentView(mView);
        initView(mView);
    }

    private void initView(View view) {
        VectorBarTools.setToolStatusBarColor(this, view, R.color.color_white, true);
        VectorBarTools.MIUISetStatusBarLightMode(this, true);
        VectorBarTools.FlymeSetStatusBarLightMode(getWindow(), true);

        //主标题设置
        Toolbar toolbar = findViewById(R.id.toolbar01);
        TextView title = findViewById(R.id.toolbar01Title);
        title.setText(R.string.accountSafe);
        title.setTextColor(getResources().getColor(R.color.black_87));
        toolbar.setTitle("");
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_white));
        toolbar.setNavigationIcon(R.mipmap.fanhui_heise);
        toolbar.setNavigationIcon(R.mipmap.fanhui_heise);
        setSupportActionBar(toolbar);
        // Turning on the up arrow makes the toolbar's navigation icon arrive as android.R.id.home
        // in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mPhoneRV = findViewById(R.id.phoneRV);
        mPhone = findViewById(R.id.phone);
        mLoginPassRV = findViewById(R.id.loginpassRV);

        mPhoneRV.setOnClickListener(this);
        mLoginPassRV.setOnClickListener(this);
        showMessages();
    }

    /**
     * When no user is stored, mPhone keeps whatever text the layout gives it, and that text is
     * still what the password row forwards.
     */
    private void showMessages() {
        User mUser = LocalStroage.getLocalUser(this);
        if (mUser != null) {
            mPhone.setText(mUser.getTel());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.phoneRV:
                Intent intent = new Intent(this, ChangePhoneActivity.class);
                startActivity(intent);
                break;
            case R.id.loginpassRV:
                // This reuses the intent variable declared in the first case, because both cases
                // share the switch's scope. The phone is taken from the displayed text, not read
                // again from storage.
                intent = SafeVerifyActivity.getIntent(this, mPhone.getText().toString());
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    //设置标题栏按钮回调事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home arrow closes this screen and returns true to consume the event. Any other
            // item falls through to the superclass.
            case android.R.id.home:
                finish();
                return true;
            default:
        }
        return super.onOptionsItemSelected(item);
    }
}
