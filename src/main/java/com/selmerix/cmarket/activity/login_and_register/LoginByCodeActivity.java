/*
 * Logs a user in with a phone number and a server-issued verification code, and links to the
 * register and password-login screens. A get-code tap validates the phone and requests a code; a
 * login tap validates phone and code and posts them with the device's JPush registration ID.
 * OkHttp failures return to the main thread through runOnUiThread, while response bodies travel as
 * strings through MyHandler. MyHandler parses the JSON and starts the one-minute MyCountDownTimer
 * after a code is issued. After a successful login it stores the returned token, opens
 * MainActivity and calls ActivityCollector.finishLoginActivity.
 */
package com.selmerix.cmarket.activity.login_and_register;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.selmerix.cmarket.R;
import com.selmerix.cmarket.activity.MainActivity;
import com.selmerix.cmarket.base.ActivityCollector;
import com.selmerix.cmarket.base.BaseLoginActivity;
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

public class LoginByCodeActivity extends BaseLoginActivity implements View.OnClickListener{

    /**
     * Path suffixes appended to the shared API base URL; the code endpoint is the same one
     * FindBackPasswordActivity uses, but is called here with opr=login.
     */
    private static final String API_CODE = "user/code";
    private static final String API_LOGIN = "user/login/code";

    private Toolbar mToolbar;
    private TextView mToolbarTitle;
    private TextView mToolbarMess;
    private LoadingDialog dialog;

    private EditText mPhone;
    private TextView mCodeGet;
    private EditText mCode;
    private TextView mPassLogin;
    private Button mLogin;
    /**
     * Created only after the server accepts a code request and null until then, which is why
     * onDestroy checks it before cancelling.
     */
    private MyCountDownTimer mMyCountDownTimer;
    /**
     * Built during field initialisation on the main thread, so handleMessage runs on the main
     * looper; the activity is reached only through a WeakReference.
     */
    private MyHandler mHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_login_by_code, null);
        setContentView(view);
        initView(view);
    }

    private void initView(View view) {
        VectorBarTools.setToolStatusBarColor(this, view, R.color.color_white, true);
        VectorBarTools.MIUISetStatusBarLightMode(this, true);
        VectorBarTools.FlymeSetStatusBarLightMode(getWindow(), true);

        mToolbar = findViewById(R.id.toolbar01);
        // The built-in title is blanked so only the separate toolbar01Title view shows a heading.
        mToolbar.setTitle("");
        mToolbar.setBackgroundColor(Color.WHITE);
        mToolbar.setNavigationIcon(R.mipmap.denglu_fanhui);
        mToolbar.setNavigationIcon(R.mipmap.denglu_fanhui);
        setSupportActionBar(mToolbar);
        mToolbarTitle = findViewById(R.id.toolbar01Title);
        // mToolbarMess is the toolbar's text action; it shows the register label, and onClick
        // opens RegisterActivity from it.
        mToolbarMess = findViewById(R.id.toolbar01Mess);
        mToolbarTitle.setText(R.string.login_by_code);
        mToolbarTitle.setTextColor(getResources().getColor(R.color.black_87));
        mToolbarMess.setText(R.string.register);
        mToolbarMess.setTextSize(13);
        // getColor(int, Theme) exists from API 23 (M); older versions fall back to the
        // single-argument form.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            mToolbarMess.setTextColor(getResources().getColor(R.color.color_theme, null));
        }else{
            mToolbarMess.setTextColor(getResources().getColor(R.color.color_theme));
        }
        // Turns the navigation icon into an up button; its taps reach onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // One non-cancellable dialog is shared by the code and login requests; their failure
        // callbacks and MyHandler dismiss it.
        dialog = new LoadingDialog.Builder(this)
                .setCancelable(false)
                .setShowMessage(false)
                .create();

        mPhone = findViewById(R.id.phone);
        mCodeGet = findViewById(R.id.code_get);
        mCode = findViewById(R.id.code);
        mPassLogin = findViewById(R.id.other_login);
        mLogin = findViewById(R.id.login);

        mToolbarMess.setOnClickListener(this);
        mCodeGet.setOnClickListener(this);
        mPassLogin.setOnClickListener(this);
        mLogin.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The two navigation cases work offline; only the request cases check the connection, each
        // showing the network error toast when disconnected.
        switch (v.getId()){
            case R.id.toolbar01Mess:
                Intent intent = new Intent(LoginByCodeActivity.this, RegisterActivity.class);
                startActivity(intent);
                break;
            case R.id.other_login:
                // intent reuses the variable declared in the previous case, because the switch
                // shares one scope.
                intent = new Intent(LoginByCodeActivity.this, LoginByPasswordActivity.class);
                startActivity(intent);
                break;
            case R.id.code_get:
                if(NetworkStateUtils.isNetworkConnected(LoginByCodeActivity.this)){
                    String phone = mPhone.getText().toString();
                    // Checks stop at the first failure, so a tap shows at most one toast. The
                    // phone must be 11 digits, a 1 followed by 3, 4, 5, 7 or 8: 15912345678
                    // passes, 16912345678 fails.
                    if(TextUtils.isEmpty(phone)){
                        ToastUtils.showShortToast(LoginByCodeActivity.this, R.string.nullPhone, Gravity.BOTTOM);
                    }else if(!phone.matches("^[1][34578]\\d{9}$")){
                        ToastUtils.showShortToast(LoginByCodeActivity.this, R.string.wrongTypePhone, Gravity.BOTTOM);
                    }else {
                        dialog.show();
                        // Disabled before sending so repeated taps cannot request more codes; it
                        // is enabled again on failure, on a non-zero server code, on unparseable
                        // JSON, or when the countdown ends.
                        mCodeGet.setEnabled(false);
                        // The phone goes into the query as typed; the pattern check has already
                        // limited it to eleven digits.
                        String realPath = "https://server.example/api/cht/app/v1/" + API_CODE + "?opr=login&tel="+ phone;
                        DataFromServices.getSendRequestByOkHttp(realPath, null, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // OkHttp calls onFailure off the main thread, so the UI changes
                                // are posted back with runOnUiThread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showShortToast(LoginByCodeActivity.this, R.string.networkErr, Gravity.BOTTOM);
                                        dialog.dismiss();
                                        mCodeGet.setEnabled(true);
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // Only the body string crosses to the main thread; what=0 selects
                                // MyHandler's code-request branch.
                                String responseStr = response.body().string();

                                Message msg = new Message();
                                msg.what = 0;
                                msg.obj = responseStr;
                                mHandler.sendMessage(msg);
                            }
                        });
                    }
                } else {
                    ToastUtils.showShortToast(this, R.string.networkErr, Gravity.BOTTOM);
                }
                break;
            case R.id.login:
                if(NetworkStateUtils.isNetworkConnected(LoginByCodeActivity.this)){
                    String phone = mPhone.getText().toString();
                    String code = mCode.getText().toString();

                    if(TextUtils.isEmpty(phone)){
                        ToastUtils.showShortToast(LoginByCodeActivity.this, R.string.nullPhone, Gravity.BOTTOM);
                    }else  if(!phone.matches("^[1][34578]\\d{9}$")){
                        ToastUtils.showShortToast(LoginByCodeActivity.this, R.string.wrongTypePhone, Gravity.BOTTOM);
                    }else if(TextUtils.isEmpty(code)){
                        ToastUtils.showShortToast(LoginByCodeActivity.this, R.string.nullCode, Gravity.BOTTOM);
                    }else  if(!code.matches("^\\d{6}$")){
                        ToastUtils.showShortToast(LoginByCodeActivity.this, R.string.wrongTypeCode, Gravity.BOTTOM);
                    }else {
                        try {
                            // The login button stays disabled until a failure callback or
                            // MyHandler's what=1 branch enables it again.
                            mLogin.setEnabled(false);
                            dialog.show();
                            String realPath = "https://server.example/api/cht/app/v1/" + API_LOGIN;
                            JSONObject requestJSON = new JSONObject();
                            requestJSON.put("username", phone);
                            requestJSON.put("code", code);
                            // The device's JPush registration ID is sent alongside the
                            // credentials.
                            String register_id = JPushInterface.getRegistrationID(LoginByCodeActivity.this);
                            requestJSON.put("registration_id", register_id);

                            DataFromServices.postSendRequestByOkHttp(realPath, null, requestJSON, new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showShortToast(LoginByCodeActivity.this, R.string.networkErr, Gravity.BOTTOM);
                                            mLogin.setEnabled(true);
                                            dialog.dismiss();
                                        }
                                    });
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    String responseStr = response.body().string();

                                    Message msg = new Message();
                                    // what=1 selects MyHandler's login branch.
                                    msg.what = 1;
                                    msg.obj = responseStr;
                                    mHandler.sendMessage(msg);
                                }
                            });
                        } catch (JSONException e) {
                            e.getMessage();
                        }
                    }
                } else {
                    ToastUtils.showShortToast(this, R.string.networkErr, Gravity.BOTTOM);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops the timer from updating views of a destroyed activity.
        if (mMyCountDownTimer != null) {
            mMyCountDownTimer.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // The up arrow finishes this screen, returning to the one beneath it in the back
                // stack.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Static so it holds no implicit reference to the activity; all access goes through
     * mWeakReference. Both branches expect JSON with an int code and a msg string, and treat code
     * 0 as success.
     */
    private static class MyHandler extends Handler{
        private WeakReference<LoginByCodeActivity> mWeakReference;
        public MyHandler(LoginByCodeActivity activity){
            mWeakReference = new WeakReference<LoginByCodeActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            String responseStr = (String) msg.obj;
            switch (what){
                case 0:
                    try {
                        JSONObject responseJSON = new JSONObject(responseStr);
                        String messge = responseJSON.getString("msg");
                        int code = responseJSON.getInt("code");
                        // On success a 60000 ms timer ticking every 1000 ms keeps the get-code
                        // view disabled for a minute; any other code re-enables it immediately.
                        if(code == 0){
                            mWeakReference.get().mMyCountDownTimer = mWeakReference.get().new MyCountDownTimer(60000, 1000);
                            mWeakReference.get().mMyCountDownTimer.start();
                        }else {
                            mWeakReference.get().mCodeGet.setEnabled(true);
                        }
                        ToastUtils.showShortToast(mWeakReference.get(), messge, Gravity.BOTTOM);

                    } catch (JSONException e) {
                        ToastUtils.showShortToast(mWeakReference.get(), R.string.networkErr, Gravity.BOTTOM);
                        mWeakReference.get().mCodeGet.setEnabled(true);
                    }
                    mWeakReference.get().dialog.dismiss();
                    break;
                case 1:
                    try {
                        JSONObject responseJSON = new JSONObject(responseStr);
                        String messge = responseJSON.getString("msg");
                        int code = responseJSON.getInt("code");
                        // The server's msg is shown before the code is checked, so it appears for
                        // failed and successful logins alike.
                        ToastUtils.showShortToast(mWeakReference.get(), messge, Gravity.BOTTOM);
                        if(code == 0){
                            // A successful reply must also hold data.token. It is stored through
                            // LocalStroage before MainActivity starts, then
                            // ActivityCollector.finishLoginActivity is called. A missing data
                            // object or token throws JSONException, which adds the network error
                            // toast after the server message.
                            String token = responseJSON.getJSONObject("data").getString("token");
                            LocalStroage.setLocalToken(mWeakReference.get(), token);
                            Intent intent = new Intent(mWeakReference.get(), MainActivity.class);
                            mWeakReference.get().startActivity(intent);
                            ActivityCollector.finishLoginActivity();
                        }
                    } catch (JSONException e) {
                        ToastUtils.showShortToast(mWeakReference.get(), R.string.networkErr, Gravity.BOTTOM);
                    }
                    // The dialog is dismissed and the login button enabled again after both parsed
                    // and unparseable replies.
                    mWeakReference.get().dialog.dismiss();
                    mWeakReference.get().mLogin.setEnabled(true);
                    break;
            }
        }
    }

    /**
     * Inner, not static, so it can reach mCodeGet directly. onTick shows whole seconds left by
     * integer division, so 12900 ms displays 12s; onFinish restores the get-code label and enables
     * the view.
     */
    private class MyCountDownTimer extends CountDownTimer{
        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            mCodeGet.setText(millisUntilFinished /1000 +"s");
        }
        @Override
        public void onFinish() {
            mCodeGet.setText(R.string.safeVertify_getCode);
            mCodeGet.setEnabled(true);
        }
    }

}
