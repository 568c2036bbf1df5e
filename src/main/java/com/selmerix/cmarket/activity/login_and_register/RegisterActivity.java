/*
 * Registers a new account from a phone number, an SMS verification code and a password. A click on
 * the get-code or register button checks the input on the UI thread, disables that button, shows a
 * loading dialog and sends an OkHttp request. The response body is posted as a Message to
 * MyHandler, which parses the JSON on the main thread, toasts the server's msg, dismisses the
 * dialog and re-enables buttons as needed. A successful code request starts a 60-second
 * MyCountDownTimer that keeps the get-code button disabled until it ends. A successful
 * registration stores the returned token, opens MainActivity and calls
 * ActivityCollector.finishLoginActivity. The register button is usable only while the agreement
 * checkbox is ticked.
 */
package com.selmerix.cmarket.activity.login_and_register;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.selmerix.cmarket.R;
import com.selmerix.cmarket.activity.MainActivity;
import com.selmerix.cmarket.activity.mine.PrivacyClauseActivity;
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

public class RegisterActivity extends BaseLoginActivity implements View.OnClickListener {

    /**
     * Relative endpoint paths, appended to the API base URL in onClick.
     */
    private static final String API_CODE = "user/code";
    private static final String API_REGISTER = "user/register";
    /**
     * Message.what values that tell MyHandler which of the two responses a message carries.
     */
    private static final int CODE_WHAT = 0;
    private static final int REGISTER_WHAT = 1;

    private EditText mPhone,mCode,mPassword;
    private Button mGetCode,mRegister;
    private Toolbar mToolbar;
    private TextView mToolbarTitle,mUseDeal,mPrivacyClause;
    private ImageView mShowPwd;
    /**
     * True while the password is masked; each press of the eye icon flips this flag and the
     * field's transformation together.
     */
    private boolean image_eye_show = true;

    private CheckBox mCheckBox;
    /**
     * Built during field initialisation, on the thread that constructs the activity, so messages
     * sent from OkHttp's worker threads are handled on that thread's looper.
     */
    private MyHandler mHanlder = new MyHandler(this);
    /**
     * Non-cancelable spinner shown while each request runs; the validation returns, failure
     * callbacks, the JSONException catch and MyHandler all dismiss it.
     */
    private LoadingDialog dialog;
    /**
     * Null until the first successful code request, which is why onDestroy checks it before
     * cancelling.
     */
    private MyCountDownTimer mMyCountDownTimer;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_register, null);
        setContentView(view);
        initView(view);
    }


    private void initView(View view) {

        //设置状态栏
        VectorBarTools.setToolStatusBarColor(this, view, R.color.color_white, true);
        //处理小米和flyme
        VectorBarTools.MIUISetStatusBarLightMode(this,true);
        VectorBarTools.FlymeSetStatusBarLightMode(getWindow(),true);

        mToolbar = findViewById(R.id.toolbar01);
        mToolbar.setTitle("");
        mToolbar.setNavigationIcon(R.mipmap.denglu_fanhui);
        mToolbar.setNavigationIcon(R.mipmap.denglu_fanhui);
        mToolbar.setBackgroundColor(0xFFFFFFFF);
        setSupportActionBar(mToolbar);
        mToolbarTitle = findViewById(R.id.toolbar01Title);
        mToolbarTitle.setText(R.string.register);
        // The two-argument Resources.getColor with a Theme exists from API 23 on; older devices
        // use the one-argument form.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            mToolbarTitle.setTextColor(getResources().getColor(R.color.black_87, null));
        } else {
            mToolbarTitle.setTextColor(getResources().getColor(R.color.black_87));
        }

        //显示图标
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mPhone = findViewById(R.id.phone);
        mGetCode = findViewById(R.id.code_get);
        mCode = findViewById(R.id.code);
        mPassword = findViewById(R.id.password);
        mShowPwd = findViewById(R.id.showPwdImg);
        mRegister = findViewById(R.id.register);
        // Register starts disabled and then follows the checkbox, so the agreement has to be
        // ticked before registration can be tapped.
        mRegister.setEnabled(false);
        mCheckBox = findViewById(R.id.CheckBox);
        mUseDeal = findViewById(R.id.useDeal);
        mPrivacyClause = findViewById(R.id.privacyClause);

        mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    mRegister.setEnabled(true);

                }else {
                    mRegister.setEnabled(false);
                }
            }
        });


        dialog = new LoadingDialog.Builder(this).setCancelable(false).setShowMessage(false).create();

        mGetCode.setOnClickListener(this);
        mShowPwd.setOnClickListener(this);
        mRegister.setOnClickListener(this);
        mUseDeal.setOnClickListener(this);
        mPrivacyClause.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.code_get:
                // Disabled before any check so repeated taps cannot send duplicate requests; every
                // early return and the failure callback re-enable it, and MyHandler does so when
                // the server returns a non-zero code.
                mGetCode.setEnabled(false);
                dialog.show();
                if(NetworkStateUtils.isNetworkConnected(RegisterActivity.this)){
                    String phone = mPhone.getText().toString();
                    if(TextUtils.isEmpty(phone)){
                        ToastUtils.showShortToast(RegisterActivity.this, R.string.nullPhone, Gravity.BOTTOM);
                        dialog.dismiss();
                        mGetCode.setEnabled(true);
                        return;
                    }
                    // Requires exactly 11 digits: a 1, then one of 3, 4, 5, 7 or 8, then nine more
                    // digits. For example, 13812345678 passes, while 12812345678 (second digit 2)
                    // and 1381234567 (ten digits) fail.
                    if(!phone.matches("^[1][34578]\\d{9}$")){
                        ToastUtils.showShortToast(RegisterActivity.this, R.string.wrongTypePhone, Gravity.BOTTOM);
                        dialog.dismiss();
                        mGetCode.setEnabled(true);
                        return;
                    }


                    // The query marks the code as being for registration; for phone 13812345678
                    // the path ends in user/code?opr=register&tel=13812345678.
                    StringBuilder builder = new StringBuilder("https://api.shop.example/api/app/v1/").append(API_CODE)
                            .append("?opr=register").append("&").append("tel=").append(phone);
                    final String realPath = builder.toString();
                    DataFromServices.getSendRequestByOkHttp(realPath, null,new Callback() {
                        @Override
                        public void onFailure(Call call, final IOException e) {
                            // OkHttp reports failures off the main thread, so the toast and view
                            // changes are posted to the UI thread; the toast appends the exception
                            // message to the network error text.
                            RegisterActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtils.showShortToast(RegisterActivity.this, getString(R.string.networkErr)+e.getMessage(), Gravity.BOTTOM);
                                    dialog.dismiss();
                                    mGetCode.setEnabled(true);
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The body is read on the worker thread, and only the string is passed
                            // to MyHandler, which does the parsing and all view updates.
                            String responseStr = response.body().string();
                            Message msg = new Message();
                            msg.what = CODE_WHAT;
                            msg.obj = responseStr;
                            mHanlder.sendMessage(msg);
                        }
                    });
                }else {
                    ToastUtils.showShortToast(RegisterActivity.this,R.string.networkErr,Gravity.BOTTOM);
                    dialog.dismiss();
                    mGetCode.setEnabled(true);
                }
                break;
            case R.id.register:
                // The same guard as the get-code button: it stays disabled until a check fails,
                // the request fails or MyHandler has handled the response.
                mRegister.setEnabled(false);
                dialog.show();
                if(NetworkStateUtils.isNetworkConnected(RegisterActivity.this)){
                    String phone = mPhone.getText().toString();
                    String code = mCode.getText().toString();
                    String password = mPassword.getText().toString();
                    // Checks run in order (phone, code, password), and only the first failure is
                    // toasted.
                    if(TextUtils.isEmpty(phone)){
                        ToastUtils.showShortToast(RegisterActivity.this,R.string.nullPhone,Gravity.BOTTOM);
                        mRegister.setEnabled(true);
                        dialog.dismiss();
                        return;
                    }
                    if(!phone.matches("^[1][34578]\\d{9}$")){
                        ToastUtils.showShortToast(RegisterActivity.this,R.string.wrongTypePhone,Gravity.BOTTOM);
                        mRegister.setEnabled(true);
                        dialog.dismiss();
                        return;
                    }
                    if(TextUtils.isEmpty(code)){
                        ToastUtils.showShortToast(RegisterActivity.this,R.string.nullCode,Gravity.BOTTOM);
                        mRegister.setEnabled(true);
                        dialog.dismiss();
                        return;
                    }
                    // The verification code must be exactly six digits, so 123456 passes while
                    // 12345 and 12a456 fail.
                    if(!code.matches("^\\d{6}$")){
                        ToastUtils.showShortToast(RegisterActivity.this,R.string.wrongTypeCode,Gravity.BOTTOM);
                        mRegister.setEnabled(true);
                        dialog.dismiss();
                        return;
                    }
                    if(TextUtils.isEmpty(password)){
                        ToastUtils.showShortToast(RegisterActivity.this,"密码不能为空...",Gravity.BOTTOM);
                        mRegister.setEnabled(true);
                        dialog.dismiss();
                        return;
                    }
                    // \w allows letters, digits and underscore, 6 to 16 characters long: abc_123
                    // passes, while abc12 (five characters) and abc-123 (hyphen) fail.
                    if(!password.matches("^\\w{6,16}$")){
                        ToastUtils.showShortToast(RegisterActivity.this,"密码必须是6-16位字母数字...",Gravity.BOTTOM);
                        mRegister.setEnabled(true);
                        dialog.dismiss();
                        return;
                    }

                    //发送的各个信息，放在JSONObject中
                    try{
                        JSONObject requestJSON = new JSONObject();
                        requestJSON.put("username",phone);
                        requestJSON.put("code",code);
                        // MD5.md5 is applied three times, each pass to the previous result, and
                        // only the last value is put in the request.
                        password = MD5.md5(password);
                        password = MD5.md5(password);
                        password = MD5.md5(password);
                        requestJSON.put("password",password);
                        // The device's JPush registration ID is sent along with the account
                        // fields.
                        String register_id = JPushInterface.getRegistrationID(RegisterActivity.this);
                        requestJSON.put("registration_id",register_id);

                        String realPath = "https://api.shop.example/api/app/v1/" + API_REGISTER;
                        DataFromServices.postSendRequestByOkHttp(realPath, null,requestJSON,new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                RegisterActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showShortToast(RegisterActivity.this, R.string.networkErr, Gravity.BOTTOM);
                                        mRegister.setEnabled(true);
                                        dialog.dismiss();
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                String reponseStr = response.body().string();
                                Message msg = new Message();
                                msg.what = REGISTER_WHAT;
                                msg.obj = reponseStr;
                                mHanlder.sendMessage(msg);
                            }
                        });
                    } catch (JSONException e) {
                        mRegister.setEnabled(true);
                        dialog.dismiss();
                        e.getMessage();
                    }
                }else {
                    ToastUtils.showShortToast(RegisterActivity.this,R.string.networkErr,Gravity.BOTTOM);
                    mRegister.setEnabled(true);
                    dialog.dismiss();
                }
                break;
            case R.id.showPwdImg:
                String pwd = mPassword.getText().toString();
                if (image_eye_show) {
                    mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mShowPwd.setImageResource(R.mipmap.denglu_mima);
                    image_eye_show = false;
                } else {
                    mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mShowPwd.setImageResource(R.mipmap.denglu_mima2);
                    image_eye_show = true;
                }
                // Places the cursor at the end of the text again after the transformation method
                // is swapped.
                mPassword.setSelection(pwd.length());
                break;
            case R.id.useDeal:
                Intent intent = new Intent(RegisterActivity.this, UseDealActivity.class);
                startActivity(intent);

                break;
            case R.id.privacyClause:
                Intent intent2 = new Intent(RegisterActivity.this, PrivacyClauseActivity.class);
                startActivity(intent2);

                break;
            default:
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so that onTick and onFinish no longer write to the button of a
        // destroyed activity.
        if (mMyCountDownTimer != null) {
            mMyCountDownTimer.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //对toolbar图标添加点击事件,点击时销毁此Activity
        switch (item.getItemId()) {
            // The navigation icon enabled in initView arrives as android.R.id.home and closes this
            // screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Static, so it holds no implicit reference to the activity; the WeakReference lets a
     * destroyed activity be collected while a request is still pending.
     */
    private static class MyHandler extends Handler{
        WeakReference<RegisterActivity> mWeakReference;
        public MyHandler(RegisterActivity registerActivity){
            mWeakReference = new WeakReference<>(registerActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what){
                case CODE_WHAT:
                    String message = null;
                    try {
                        // Expects an object with an integer code and a string msg; code 0 starts
                        // the countdown, and any other value frees the button at once.
                        JSONObject json = new JSONObject((String)msg.obj);
                        int code = json.getInt("code");
                        message = json.getString("msg");
                        if(code==0){
                            //开始计时
                            mWeakReference.get().mMyCountDownTimer =
                                    mWeakReference.get().new MyCountDownTimer(60000,1000);
                            mWeakReference.get().mMyCountDownTimer.start();

                        }else {
                            mWeakReference.get().mGetCode.setEnabled(true);
                        }
                    } catch (JSONException e) {
                        // A body that is not the expected JSON is shown as a network error, and
                        // the button is released.
                        message = mWeakReference.get().getString(R.string.networkErr);
                        mWeakReference.get().mGetCode.setEnabled(true);
                    }finally {
                        // Runs on success, on a server error code and on a parse error alike, so a
                        // toast is always shown and the dialog is always closed.
                        ToastUtils.showShortToast(mWeakReference.get(),message,Gravity.BOTTOM);
                        mWeakReference.get().dialog.dismiss();
                    }
                    break;
                case REGISTER_WHAT:
                    String message2 = null;
                    try {
                        JSONObject json = new JSONObject((String) msg.obj);
                        int code = json.getInt("code");
                        message2 = json.getString("msg");
                        if(code==0){
                            // On code 0 the token is read from data.token and stored before
                            // MainActivity is started, and then finishLoginActivity is called.
                            JSONObject jsonObject = json.getJSONObject("data");
                            String token = jsonObject.getString("token");
                            LocalStroage.setLocalToken(mWeakReference.get(),token);
                            Intent intent = new Intent(mWeakReference.get(),MainActivity.class);
                            mWeakReference.get().startActivity(intent);
                            ActivityCollector.finishLoginActivity();
                        }
                    } catch (JSONException e) {
                        message2 = mWeakReference.get().getString(R.string.networkErr);
                    }finally {
                        // Register is re-enabled and msg is toasted for every outcome, success
                        // included.
                        mWeakReference.get().mRegister.setEnabled(true);
                        ToastUtils.showShortToast(mWeakReference.get(),message2,Gravity.BOTTOM);
                        mWeakReference.get().dialog.dismiss();
                    }
                    break;
            }
        }
    }

    /**
     * Not static, so its callbacks can reach the enclosing activity's get-code button directly.
     */
    private class MyCountDownTimer extends CountDownTimer{

        public MyCountDownTimer(long millisInFuture,long countDownInterval){
            super(millisInFuture,countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left, truncated: 59999 ms remaining displays as 59s.
            RegisterActivity.this.mGetCode.setText((millisUntilFinished/1000)+"s");
        }

        @Override
        public void onFinish() {
            // Restores the original label and re-enables the button so another code can be
            // requested.
            RegisterActivity.this.mGetCode.setText(R.string.safeVertify_getCode);
            RegisterActivity.this.mGetCode.setEnabled(true);
        }
    }
}
