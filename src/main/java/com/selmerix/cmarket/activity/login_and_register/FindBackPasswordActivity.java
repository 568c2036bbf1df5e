/*
 * Lets a user reset a forgotten password in two server round trips. First, a validated phone
 * number requests a verification code. Then the phone, the code and the new password are posted to
 * change the password. Clicks send requests through DataFromServices; OkHttp failure callbacks
 * return to the main thread with runOnUiThread, while response bodies are passed as strings
 * through MyHandler, which parses the JSON and updates the views. An accepted code request starts
 * MyCountDownTimer, which keeps the get-code view disabled for one minute. While a request is in
 * flight its button is disabled and the loading dialog is shown.
 */
package com.selmerix.cmarket.activity.login_and_register;

import android.content.Intent;
import android.graphics.Color;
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmerix.cmarket.R;
import com.selmerix.cmarket.base.BaseLoginActivity;
import com.selmerix.cmarket.tools.DataFromServices;
import com.selmerix.cmarket.tools.LoadingDialog;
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

public class FindBackPasswordActivity extends BaseLoginActivity implements View.OnClickListener{

    /**
     * Path suffixes appended to the shared API base URL; the code endpoint is called here with
     * opr=password in its query.
     */
    private static final String API_CODE = "user/code";
    private static final String API_CONFIRM = "user/password/modify";

    private Toolbar mToolbar;
    private TextView mToolbarTitle;
    private TextView mToolbarMess;
    private LoadingDialog dialog;

    private EditText mPhone;
    private TextView mCodeGet;
    private EditText mCode;
    private EditText mPassword;
    private ImageView mShowPass;
    private Button mConfirmButton;
    /**
     * True while the password field masks its text; the eye view's click flips it together with
     * the icon and the transformation method.
     */
    private boolean image_eye_show = true;

    /**
     * Created only after the server accepts a code request and null until then, which is why
     * onDestroy checks it before cancelling.
     */
    private MyCountDownTimer mMyCountDownTimer;
    /**
     * Built during field initialisation on the main thread, so the Handler binds to the main
     * looper and handleMessage runs there; it reaches this activity only through a WeakReference.
     */
    private MyHandler mHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept so initView can pass it to VectorBarTools as well as setting
        // it as the content view.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_find_back_password, null);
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
        mToolbarTitle.setText("找回密码");
        mToolbarTitle.setTextColor(getResources().getColor(R.color.black_87));
        // Turns the navigation icon into an up button; its taps reach onOptionsItemSelected as
        // android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // One non-cancellable dialog is shared by both requests; the failure callbacks and both
        // MyHandler branches dismiss it.
        dialog = new LoadingDialog.Builder(this)
                .setCancelable(false)
                .setShowMessage(false)
                .create();

        mPhone = findViewById(R.id.input_phone);
        mCodeGet = findViewById(R.id.get_code);
        mCode = findViewById(R.id.input_code);
        mPassword = findViewById(R.id.newPass);
        mShowPass = findViewById(R.id.image02);
        mConfirmButton = findViewById(R.id.confirmBtn);

        mCodeGet.setOnClickListener(this);
        mShowPass.setOnClickListener(this);
        mConfirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every click, including the password visibility toggle, first needs a network connection;
        // otherwise only the network error toast is shown.
        if(NetworkStateUtils.isNetworkConnected(FindBackPasswordActivity.this)){
            switch(v.getId()){
                case R.id.get_code:
                    String phone = mPhone.getText().toString();
                    // Checks stop at the first failure, so each click shows at most one toast. The
                    // pattern needs exactly 11 digits, a 1 followed by 3, 4, 5, 7 or 8:
                    // 13812345678 passes, while 12812345678 fails on its second digit.
                    if(TextUtils.isEmpty(phone)){
                        ToastUtils.showShortToast(FindBackPasswordActivity.this, R.string.nullPhone, Gravity.BOTTOM);
                    }else if(!phone.matches("^[1][34578]\\d{9}$")){
                        ToastUtils.showShortToast(FindBackPasswordActivity.this, R.string.wrongTypePhone, Gravity.BOTTOM);
                    }else {
                        dialog.show();
                        // Disabled before sending so repeated taps cannot request more codes; it
                        // is enabled again on failure, on a non-zero server code, on unparseable
                        // JSON, or when the countdown finishes.
                        mCodeGet.setEnabled(false);
                        // The phone is appended to the query as typed; the pattern check above has
                        // already limited it to eleven digits.
                        String realPath = "https://server.example/api/cht/app/v1/" + API_CODE + "?opr=password&tel="+ phone;
                        DataFromServices.getSendRequestByOkHttp(realPath, null, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // OkHttp calls onFailure off the main thread, so the toast, dialog
                                // and view changes are posted back with runOnUiThread.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showShortToast(FindBackPasswordActivity.this, R.string.networkErr, Gravity.BOTTOM);
                                        dialog.dismiss();
                                        mCodeGet.setEnabled(true);
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // The body is read on the callback thread, and only the string is
                                // handed to mHandler; what=0 selects the code-request branch
                                // there.
                                String responseStr = response.body().string();

                                Message msg = new Message();
                                msg.what = 0;
                                msg.obj = responseStr;
                                mHandler.sendMessage(msg);
                            }
                        });
                    }
                break;
                case R.id.confirmBtn:
                    // phone reuses the variable declared in the get_code case, because all cases
                    // of the switch share one scope.
                    phone = mPhone.getText().toString();
                    String code = mCode.getText().toString();
                    String password = mPassword.getText().toString();

                    if(TextUtils.isEmpty(phone)){
                        ToastUtils.showShortToast(FindBackPasswordActivity.this, R.string.nullPhone, Gravity.BOTTOM);
                    }else if(!phone.matches("^[1][34578]\\d{9}$")){
                        ToastUtils.showShortToast(FindBackPasswordActivity.this, R.string.wrongTypePhone, Gravity.BOTTOM);
                    }else if(TextUtils.isEmpty(code)){
                        ToastUtils.showShortToast(FindBackPasswordActivity.this, R.string.nullCode, Gravity.BOTTOM);
                    }else if(!code.matches("^\\d{6}$")){
                        ToastUtils.showShortToast(FindBackPasswordActivity.this, R.string.wrongTypeCode, Gravity.BOTTOM);
                    }else if(TextUtils.isEmpty(password)){
                        ToastUtils.showShortToast(FindBackPasswordActivity.this, R.string.nullPassword, Gravity.BOTTOM);
                    }else if(!password.matches("^\\w{6,16}$")){
                        ToastUtils.showShortToast(FindBackPasswordActivity.this, R.string.wrongTypePassword, Gravity.BOTTOM);
                    }else {
                        try {
                            String realPath = "https://server.example/api/cht/app/v1/" + API_CONFIRM;
                            JSONObject requestJSON = new JSONObject();
                            requestJSON.put("username", phone);
                            requestJSON.put("code", code);
                            // The MD5 helper is applied three times, each call taking the previous
                            // output, and only that result is put in the request body.
                            password = MD5.md5(MD5.md5(MD5.md5(password)));
                            requestJSON.put("password", password);
                            // The dialog is shown and the button disabled only after the JSON
                            // fields are set, so a JSONException leaves the screen as it was.
                            dialog.show();
                            mConfirmButton.setEnabled(false);

                            DataFromServices.postSendRequestByOkHttp(realPath, null, requestJSON, new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showShortToast(FindBackPasswordActivity.this, R.string.networkErr, Gravity.BOTTOM);
                                            dialog.dismiss();
                                            mConfirmButton.setEnabled(true);
                                        }
                                    });
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    String responseStr = response.body().string();

                                    Message msg = new Message();
                                    // what=1 selects the password-change branch of MyHandler.
                                    msg.what = 1;
                                    msg.obj = responseStr;
                                    mHandler.sendMessage(msg);
                                }
                            });

                        } catch (JSONException e) {
                            e.getMessage();
                        }
                    }
                    break;
                case R.id.image02:
                    password = mPassword.getText().toString();
                    // When true the text is masked, so this tap reveals it and swaps the icon; the
                    // next tap masks it again and restores the other icon.
                    if(image_eye_show){
                        mShowPass.setImageResource(R.mipmap.denglu_mima);
                        mPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        image_eye_show = false;
                    }else{
                        mShowPass.setImageResource(R.mipmap.denglu_mima2);
                        mPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        image_eye_show = true;
                    }
                    // After the transformation change the cursor is placed at the end of the
                    // password read above.
                    mPassword.setSelection(password.length());
                    break;
            }
        } else {
            ToastUtils.showShortToast(this, R.string.networkErr, Gravity.BOTTOM);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops onTick and onFinish from updating views of a destroyed activity.
        if (mMyCountDownTimer != null) {
            mMyCountDownTimer.cancel();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:
                // The up arrow simply finishes this screen, returning to whatever is beneath it in
                // the back stack.
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Static so it holds no implicit reference to the activity; all access goes through
     * mWeakReference. Both branches expect a JSON object with an int code and a msg string, and
     * treat code 0 as success.
     */
    private static class MyHandler extends Handler {
        private WeakReference<FindBackPasswordActivity> mWeakReference;
        public MyHandler(FindBackPasswordActivity activity){
            mWeakReference = new WeakReference<>(activity);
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
                        String message = responseJSON.getString("msg");
                        int code = responseJSON.getInt("code");
                        // On success a 60000 ms timer ticking every 1000 ms keeps the get-code
                        // view disabled for a minute; any other code re-enables it at once. The
                        // server's msg is shown either way.
                        if(code == 0){
                            mWeakReference.get().mMyCountDownTimer = mWeakReference.get().new MyCountDownTimer(60000, 1000);
                            mWeakReference.get().mMyCountDownTimer.start();
                        }else {
                            mWeakReference.get().mCodeGet.setEnabled(true);
                        }
                        ToastUtils.showShortToast(mWeakReference.get(), message, Gravity.BOTTOM);

                    } catch (JSONException e) {
                        ToastUtils.showShortToast(mWeakReference.get(), R.string.networkErr, Gravity.BOTTOM);
                        mWeakReference.get().mCodeGet.setEnabled(true);
                    }
                    // Runs after both the parsed and the JSONException paths.
                    mWeakReference.get().dialog.dismiss();
                    break;
                case 1:
                    try {
                        JSONObject responseJSON = new JSONObject(responseStr);
                        int code = responseJSON.getInt("code");
                        String message = responseJSON.getString("msg");

                        // On success the password login screen is opened, but this activity is not
                        // finished here.
                        if(code == 0){
                            Intent intent = new Intent(mWeakReference.get(), LoginByPasswordActivity.class);
                            mWeakReference.get().startActivity(intent);
                        }
                        ToastUtils.showShortToast(mWeakReference.get(), message, Gravity.BOTTOM);
                    } catch (JSONException e) {
                        ToastUtils.showShortToast(mWeakReference.get(), R.string.networkErr, Gravity.BOTTOM);
                    }
                    mWeakReference.get().dialog.dismiss();
                    // Re-enabled on every outcome so the user can submit again.
                    mWeakReference.get().mConfirmButton.setEnabled(true);
                    break;
            }
        }
    }

    /**
     * Inner, not static, so it can reach mCodeGet directly. onTick shows whole seconds left by
     * integer division, so 45300 ms displays 45s; onFinish restores the get-code label and enables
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
