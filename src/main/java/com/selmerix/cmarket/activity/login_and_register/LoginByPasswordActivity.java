/*
 * Signs a user in with a phone number and password. onClick checks both fields locally, hashes the
 * password, and posts it with the push registration ID through OkHttp. The background callback
 * either restores the screen on failure through runOnUiThread, or passes the raw response body to
 * MyHandler as message 0. MyHandler runs on the main thread, stores the returned token, opens
 * MainActivity and closes the login screens. The login button and the loading dialog together act
 * as a busy flag: both are set before any check, and each validation failure, network failure and
 * handled response undoes them. The other controls only navigate to registration, code login or
 * password recovery.
 */
package com.selmerix.cmarket.activity.login_and_register;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.selmerix.cmarket.R;
import com.selmerix.cmarket.activity.MainActivity;
import com.selmerix.cmarket.base.ActivityCollector;
import com.selmerix.cmarket.base.BaseLoginActivity;
import com.selmerix.cmarket.tools.DataFromServices;
import com.selmerix.cmarket.tools.LoadingDialog;
import com.selmerix.cmarket.tools.LocalStroage;
import com.selmerix.cmarket.tools.MD5;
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

public class LoginByPasswordActivity extends BaseLoginActivity implements View.OnClickListener {

    /**
     * Relative endpoint, appended to the base address when onClick builds the login request.
     */
    private static final String API = "user/login/password";

    // for toolbar
    private TextView mToolbarTitle;
    private TextView mToolbarMess;
    private Toolbar mToolbar;

    // for content
    private EditText mPhontTv;
    private EditText mPwdTv;
    private ImageView mShowPwdImg;
    private TextView mOtherLoginTv;
    private TextView mForgetPwdTv;
    private Button mLoginBtn;

    // for data
    private boolean image_eye_show = true;

    /**
     * Non-cancelable spinner with no message, built once in initView and reused for every login
     * attempt; onClick or MyHandler dismisses it.
     */
    private LoadingDialog dialog;

    /**
     * Created while the activity is being constructed on the main thread, so messages are handled
     * there. It keeps the activity only weakly, so a late server reply does not hold a finished
     * activity in memory.
     */
    private MyHandler mHandler = new MyHandler(LoginByPasswordActivity.this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept so initView can hand it to the status-bar helper.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_login_by_phone, null);
        setContentView(view);

        initView(view);

    }

    /**
     * init view
     *
     * @param view
     */
    private void initView(View view) {
        // Applies the status-bar color and light mode through the general helper and also through
        // the MIUI and Flyme variants.
        VectorBarTools.setToolStatusBarColor(this, view,R.color.white, true);
        VectorBarTools.MIUISetStatusBarLightMode(this, true);
        VectorBarTools.FlymeSetStatusBarLightMode(getWindow(), true);

        // for toolbar
        mToolbar = findViewById(R.id.toolbar01);
        // The empty title hides the default label so the separate toolbar01Title view carries the
        // text.
        mToolbar.setTitle("");
        mToolbar.setBackgroundColor(Color.WHITE);
        mToolbar.setNavigationIcon(R.mipmap.denglu_fanhui);
        mToolbar.setNavigationIcon(R.mipmap.denglu_fanhui);
        // This must run before getSupportActionBar below, which would otherwise return no action
        // bar.
        setSupportActionBar(mToolbar);
        mToolbarTitle = findViewById(R.id.toolbar01Title);
        mToolbarMess = findViewById(R.id.toolbar01Mess);
        mToolbarTitle.setText(R.string.login_by_phone);
        mToolbarTitle.setTextColor(getResources().getColor(R.color.black_87));
        mToolbarMess.setText(R.string.register);
        mToolbarMess.setTextSize(13);
        // The two-argument getColor exists only from API 23, so older devices use the
        // single-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mToolbarMess.setTextColor(getResources().getColor(R.color.color_theme, null));
        } else {
            mToolbarMess.setTextColor(getResources().getColor(R.color.color_theme));
        }
        // Shows the up arrow, whose taps reach onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // for content
        mPhontTv = findViewById(R.id.phoneTv);
        mPwdTv = findViewById(R.id.pwdTv);
        mShowPwdImg = findViewById(R.id.showPwd);
        mOtherLoginTv = findViewById(R.id.other_login);
        mForgetPwdTv = findViewById(R.id.forget_pwd);
        mLoginBtn = findViewById(R.id.login);

        dialog  = new LoadingDialog.Builder(LoginByPasswordActivity.this)
                .setCancelable(false) //设置对话框是否可以取消
                .setShowMessage(false) // 设置是否显示信息
                .create();

        // One listener serves all five views, and onClick dispatches on the view id.
        mToolbarMess.setOnClickListener(this);
        mShowPwdImg.setOnClickListener(this);
        mOtherLoginTv.setOnClickListener(this);
        mForgetPwdTv.setOnClickListener(this);
        mLoginBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.toolbar01Mess:
                startActivity(new Intent(this, RegisterActivity.class));
                break;
            case R.id.showPwd:
                // The text length is read first because changing the transformation moves the
                // cursor; the setSelection call below puts it back at the end.
                String content = mPwdTv.getText().toString();
                // image_eye_show true means the password is currently masked, so the first tap
                // reveals it and swaps the icon.
                if (image_eye_show == true) {
                    mPwdTv.setTransformationMethod(HideReturnsTransformationMethod.getInstance()); //显示密码
                    mShowPwdImg.setImageResource(R.mipmap.denglu_mima);
                    image_eye_show = false;
                } else {
                    mPwdTv.setTransformationMethod(PasswordTransformationMethod.getInstance()); //隐藏密码
                    mShowPwdImg.setImageResource(R.mipmap.denglu_mima2);
                    image_eye_show = true;
                }
                mPwdTv.setSelection(content.length());
                break;
            case R.id.other_login:
                Intent intent = new Intent(this, LoginByCodeActivity.class);
                startActivity(intent);
                break;
            case R.id.forget_pwd:
                Intent intent1 = new Intent(this, FindBackPasswordActivity.class);
                startActivity(intent1);
                break;
            case R.id.login:
                /*
                 * 点击后重置控件状态
                 */
                mLoginBtn.setEnabled(false);
                // The button is disabled and the dialog shown before any check, so a second tap
                // cannot start a parallel request; each early return below re-enables both.
                dialog.show();
                boolean currentState = NetworkStateUtils.isNetworkConnected(this);
                if (currentState == true) {
                    String phone = mPhontTv.getText().toString();
                    String password = mPwdTv.getText().toString();
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtils.showShortToast(this, R.string.nullPhone, Gravity.BOTTOM);
                        dialog.dismiss();
                        mLoginBtn.setEnabled(true);
                        return;
                    }

                    // The number must be exactly 11 digits, starting with 1 and then one of 3, 4,
                    // 5, 7 or 8. For example, 13812345678 passes and 12812345678 is rejected.
                    if (!phone.matches("^[1][34578]\\d{9}$")) {
                        ToastUtils.showShortToast(this, R.string.wrongTypePhone, Gravity.BOTTOM);
                        dialog.dismiss();
                        mLoginBtn.setEnabled(true);
                        return;
                    }

                    if (TextUtils.isEmpty(password)) {
                        ToastUtils.showShortToast(this, R.string.nullPassword, Gravity.BOTTOM);
                        dialog.dismiss();
                        mLoginBtn.setEnabled(true);
                        return;
                    }

                    // Only letters, digits and underscore are accepted, 6 to 16 characters. For
                    // example, abc_123 passes and abc12 fails for being five characters long.
                    if (!password.matches("^\\w{6,16}$")) {
                        ToastUtils.showShortToast(this, R.string.wrongTypePassword, Gravity.BOTTOM);
                        dialog.dismiss();
                        mLoginBtn.setEnabled(true);
                        return;
                    }
                    try{
                        JSONObject requestJSON = new JSONObject();
                        String realPath = "https://api.shop.example/api/shop/app/v1/" + API;
                        // The password is hashed three times, each round hashing the previous
                        // result; changing the round count changes the value sent.
                        password = MD5.md5(password);
                        password = MD5.md5(password);
                        password = MD5.md5(password);
                        requestJSON.put("username", phone);
                        requestJSON.put("password", password);
                        // Sends the push registration ID alongside the credentials, so the login
                        // is linked to this device's push identity.
                        String registerID = JPushInterface.getRegistrationID(LoginByPasswordActivity.this);
                        requestJSON.put("registration_id", registerID);
                        // The callbacks run on an OkHttp background thread, so every UI change
                        // goes through runOnUiThread or mHandler.
                        DataFromServices.postSendRequestByOkHttp(realPath, null, requestJSON, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                e.printStackTrace();
                                Log.e("123", "onFailure: " + e.toString());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Log.e("123", "onClick: 4" );
                                        ToastUtils.showShortToast(LoginByPasswordActivity.this, R.string.networkErr, Gravity.BOTTOM);
                                        dialog.dismiss();
                                        mLoginBtn.setEnabled(true);
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                Log.e("123", "onClick: 5" );
                                // string() consumes the body, so it is read once here off the main
                                // thread and forwarded whatever the HTTP status.
                                String responseStr = response.body().string();
                                Message msg = new Message();
                                // what 0 is the only case MyHandler handles.
                                msg.what = 0;
                                msg.obj = responseStr;
                                mHandler.sendMessage(msg);
                            }
                        });
                    } catch (JSONException e){
                        e.getMessage();
                    }
                } else {
                    // With no connectivity no request is sent; the busy state is undone at once.
                    Log.e("123", "onClick: 6" );
                    ToastUtils.showShortToast(this, R.string.networkErr, Gravity.BOTTOM);
                    dialog.dismiss();
                    mLoginBtn.setEnabled(true);
                }
                break;
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Defaults to true so the home arrow counts as handled; other items defer to the
        // superclass.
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

    /**
     * Declared static so it holds no implicit reference to the activity, only the weak one below.
     */
    private static class MyHandler extends Handler {
        private WeakReference<LoginByPasswordActivity> mWeakReference;

        public MyHandler(LoginByPasswordActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case 0:
                    try {
                        // Expects an object with code, msg and data.token. A missing key or text
                        // that is not JSON throws JSONException and shows the network-error toast
                        // instead.
                        JSONObject responseJSON = new JSONObject((String) msg.obj);
                        int code = responseJSON.getInt("code");
                        String message = responseJSON.getString("msg");
                        // Only code 0 counts as success; any other code just shows the server's
                        // msg.
                        if (code == 0) {
                            JSONObject dataJSON = responseJSON.getJSONObject("data");
                            String token = dataJSON.getString("token");
                            // The token is saved before MainActivity is started.
                            LocalStroage.setLocalToken(mWeakReference.get(), token);

                            // 开始跳转
                            Intent intent = new Intent(mWeakReference.get(), MainActivity.class);
                            mWeakReference.get().startActivity(intent);
                            // Runs after startActivity, so MainActivity is already requested when
                            // the login screens close.
                            ActivityCollector.finishLoginActivity();
                        }
                        // Runs for both success and failure codes, so the server's message is
                        // always shown after a parsed reply.
                        ToastUtils.showShortToast(mWeakReference.get(), message, Gravity.BOTTOM);
                    } catch (JSONException e) {
                        ToastUtils.showShortToast(mWeakReference.get(), R.string.networkErr, Gravity.BOTTOM);
                    } finally {
                        // The finally block restores the button and the dialog after success, a
                        // server-side failure and a parse error alike.
                        mWeakReference.get().mLoginBtn.setEnabled(true);
                        mWeakReference.get().dialog.dismiss();
                    }
                    break;
            }
        }
    }
}
