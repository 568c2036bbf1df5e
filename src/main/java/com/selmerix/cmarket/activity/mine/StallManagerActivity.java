/*
 * Shop management screen that shows the account's certification state and links to real-name
 * approval and sub-account management. While the views are set up, it sends a GET for the
 * certification list with the stored token. The OkHttp callback posts the body to MyHandler as
 * what 3, which parses it on the main thread and either sends an expired session to login or
 * writes the state into mCompanyName. The loading dialog shown before the request is dismissed by
 * the failure callback or by the handler.
 */
package com.selmerix.cmarket.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmerix.cmarket.R;
import com.selmerix.cmarket.activity.login_and_register.LoginorRegisterActivity;
import com.selmerix.cmarket.activity.mine.lowerlevel.RealApproveActivity;
import com.selmerix.cmarket.activity.mine.lowerlevel.SubAccountActivity;
import com.selmerix.cmarket.base.ActivityCollector;
import com.selmerix.cmarket.base.BaseActivity;
import com.selmerix.cmarket.tools.DataFromServices;
import com.selmerix.cmarket.tools.LoadingDialog;
import com.selmerix.cmarket.tools.LocalStroage;
import com.selmerix.cmarket.tools.NetworkStateUtils;
import com.selmerix.cmarket.tools.ToastUtils;
import com.selmerix.cmarket.tools.VectorBarTools;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

//商铺管理
public class StallManagerActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout mRealName;
    private RelativeLayout mSonManager;

    /**
     * Despite its name, this label shows either a certification state or the company name,
     * depending on the status the server returns.
     */
    private TextView mCompanyName;

    private LoadingDialog dialog;
    private final String API_MESSAGES = "user/certify/list";

    /**
     * Built on the main thread during construction and holding only a weak reference, so a late
     * response after the activity is gone is dropped.
     */
    private MyHandler mHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_stall_manager, null);
        setContentView(view);
        initView(view);
    }

    private void initView(View view) {
        VectorBarTools.setToolStatusBarColor(this,view,R.color.color_white,true);
        VectorBarTools.MIUISetStatusBarLightMode(this,true);
        VectorBarTools.FlymeSetStatusBarLightMode(getWindow(),true);
        Toolbar toolbar = findViewById(R.id.toolbar01);
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_white));
        TextView title = findViewById(R.id.toolbar01Title);
        title.setText(R.string.accountSafe_realName);
        title.setTextColor(getResources().getColor(R.color.black_87));
        toolbar.setNavigationIcon(R.mipmap.fanhui_heise);
        toolbar.setNavigationIcon(R.mipmap.fanhui_heise);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dialog = new LoadingDialog.Builder(this).setCancelable(false).setShowMessage(false).create();

        mRealName = findViewById(R.id.realname);
        mSonManager = findViewById(R.id.sonManager);
        mCompanyName = findViewById(R.id.compang_name);

        mRealName.setOnClickListener(this);
        mSonManager.setOnClickListener(this);

        // The lookup starts as soon as the views are bound, so every creation of this screen sends
        // a new request.
        searchMessages();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.realname:
                Intent realCheckIntent = new Intent(StallManagerActivity.this, RealApproveActivity.class);
                startActivity(realCheckIntent);
                break;

            case R.id.sonManager:
                Intent intent = new Intent(StallManagerActivity.this, SubAccountActivity.class);
                startActivity(intent);
                break;
        }
    }


    /**
     * Sends the token-authenticated GET and hands the raw body to MyHandler. Offline, no request
     * is sent and the network error toast is shown at once.
     */
    private void searchMessages() {
        if(NetworkStateUtils.isNetworkConnected(StallManagerActivity.this)) {
            String ADDRESS = "https://api.shop.example/api/app/v1/";
            String path = ADDRESS + API_MESSAGES;
            String token = LocalStroage.getLocalToken(this);
            dialog.show();
            DataFromServices.getSendRequestByOkHttp(path,token, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // onFailure runs on an OkHttp thread, so the dialog and the toast are posted
                    // to the main thread.
                    StallManagerActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            ToastUtils.showLongToast(StallManagerActivity.this,R.string.networkErr,Gravity.BOTTOM);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    // The body is read on the background thread because string() blocks and
                    // consumes the response; only the text goes to the handler.
                    String responseStr = response.body().string();
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = responseStr;
                    mHandler.sendMessage(msg);
                }
            });
        } else {
            dialog.dismiss();
            ToastUtils.showLongToast(this,R.string.networkErr,Gravity.BOTTOM);
        }
    }


    private static class MyHandler extends Handler {
        private WeakReference<StallManagerActivity> mWeakReference;
        public MyHandler(StallManagerActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mWeakReference.get() == null) {
                return;
            }
            String responseStr = (String) msg.obj;

            // Only what 3 is handled; any other message is ignored after the null check.
            switch (msg.what) {
                case 3: //查询认证消息
                    try {
                        JSONObject responseJSON = new JSONObject(responseStr);
                        int code = responseJSON.getInt("code");
                        String message = responseJSON.getString("msg");
                        // Codes 10009 and 10010 show the server msg, open the login screen, close
                        // the other screens through ActivityCollector and delete the token. Codes
                        // other than these and 0 change nothing but the dialog.
                        if(code == 10009 || code == 10010) {
                            ToastUtils.showShortToast(mWeakReference.get(),message,Gravity.BOTTOM);
                            //不是成功，跳转到登录页面
                            Intent intent = new Intent(mWeakReference.get(), LoginorRegisterActivity.class);
                            mWeakReference.get().startActivity(intent);
                            ActivityCollector.finishSome();
                            LocalStroage.deleteToken(mWeakReference.get());
                            mWeakReference.get().dialog.dismiss();
                        } else if(code == 0) {
                            JSONObject data = responseJSON.getJSONObject("data");
                            Log.e("123", "handleMessage: \u8fd4\u56de\u7684\u6570\u636e\u662f\uff1a" + responseStr);
                            // A missing status or company_name throws into the catch below, so the
                            // label is left as it was and the network error toast is shown.
                            int status = data.getInt("status");
                            String company_name = data.getString("company_name");
                            // Status 0 and 1 get fixed labels, 2 shows the company name, 3 clears
                            // the label, and any other value leaves the current text unchanged.
                            switch (status) {
                                case 0://未认证
                                    mWeakReference.get().mCompanyName.setText("\u672a\u8ba4\u8bc1");
                                    break;
                                case 1://审核中
                                    mWeakReference.get().mCompanyName.setText("\u5ba1\u6838\u4e2d");
                                    break;
                                case 2://审核通过
                                    // A JSON null comes back from getString as the text null,
                                    // which is why the literal string is also checked. In that
                                    // case, for example, the label keeps whatever it showed
                                    // before.
                                    if(company_name == null || company_name.equals("null")) {
                                        break;
                                    } else {
                                        mWeakReference.get().mCompanyName.setText(company_name);
                                        break;
                                    }
                                case 3:
                                    mWeakReference.get().mCompanyName.setText("");
                                    break;
                                default:
                                    break;
                            }
                        }
                    } catch (JSONException e) {
                        e.getMessage();
                        ToastUtils.showLongToast(mWeakReference.get(),R.string.networkErr,Gravity.BOTTOM);
                    }
                    // Runs after every parsed or failed response, so the dialog closes even when
                    // the status left the label unchanged.
                    mWeakReference.get().dialog.dismiss();
                    break;
            }
        }
    }

    //工具栏返回按钮的点击事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
