/*
 * Lets the user choose a new login password using the phone number and verification code collected
 * by SafeVerifyActivity. The typed password is checked for form and hashed, then POSTed as JSON
 * together with the phone as username and the code. The reply comes back from an OkHttp worker
 * thread through MyHandler to the main thread. On success the login screen is started,
 * ActivityCollector.finishSome is called and the stored token is deleted. An eye icon toggles
 * whether the password field shows its characters, and it is the only control that works offline.
 */
package com.selmerix.cmarket.activity.mine.lowerlevel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import com.selmerix.cmarket.activity.login_and_register.LoginorRegisterActivity;
import com.selmerix.cmarket.base.ActivityCollector;
import com.selmerix.cmarket.base.BaseActivity;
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
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/*
* 设置登录密码
* */


public class SetLoginPassActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Bundle keys shared by getIntent and onCreate; the extras written under them are read back
     * under the same names.
     */
    private static final String KEY_CODE = "SetLoginPass_code";
    private static final String KEY_PHONE = "SetLoginPass_phone";

    private final String API_CHANGEPASS = "user/password/modify";//修改登录密码


    private LoadingDialog dialog;//加载框
    /**
     * Built in the field initializer on the main thread, so replies posted from the network thread
     * are handled where views can be changed.
     */
    private MyHandler mHandler = new MyHandler(this);//消息

    /**
     * The code typed on SafeVerifyActivity, sent unchanged as the code field of the request.
     */
    private String code;//传过来的code
    /**
     * Phone number from SafeVerifyActivity, sent as the username field.
     */
    private String phone;//传过来的手机号码

    private EditText mChangePass;//输入的密码
    private ImageView mShowPass;//显示密码
    private Button mConfirm;//确认修改
    /**
     * True while the field masks its characters; each eye tap flips it along with the
     * transformation method.
     */
    private boolean image_eye_show = true;

    public static Intent getIntent(Context context, String code, String phone) {
        Intent intent = new Intent(context, SetLoginPassActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_CODE, code);
        bundle.putString(KEY_PHONE, phone);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        View mView = LayoutInflater.from(this).inflate(R.layout.activity_set_login_pass, null);
        setContentView(mView);


        Intent intent = getIntent();
        // Without extras, code and phone stay null.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                code = bundle.getString(KEY_CODE);
                phone = bundle.getString(KEY_PHONE);
            }
        }


        initView(mView);
    }


    /*
    * 设置控件
    * */
    private void initView(View root) {

        //设置颜色在状态栏及视图中
        VectorBarTools.setToolStatusBarColor(this, root, R.color.color_white, true);
        VectorBarTools.MIUISetStatusBarLightMode(this, true);
        VectorBarTools.FlymeSetStatusBarLightMode(getWindow(), true);
        //初始化标题
        Toolbar mToolbar = findViewById(R.id.toolbar01);
        TextView child = findViewById(R.id.toolbar01Title);
        child.setText(R.string.setLoginPass);
        // Blanking the toolbar's own title leaves only the toolbar01Title text view showing the
        // page name.
        mToolbar.setTitle("");
        mToolbar.setBackgroundColor(getResources().getColor(R.color.color_white));
        child.setTextColor(getResources().getColor(R.color.black_87));
        mToolbar.setNavigationIcon(R.mipmap.fanhui_heise);
        mToolbar.setNavigationIcon(R.mipmap.fanhui_heise);
        setSupportActionBar(mToolbar);
        //设置返回键显示
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //实例化加载框
        dialog = new LoadingDialog.Builder(this)
                .setCancelable(false)
                .setShowMessage(false)
                .create();

        //获取初始化控件
        mChangePass = findViewById(R.id.input_pass);
        mConfirm = findViewById(R.id.confirmBtn);
        mShowPass = findViewById(R.id.img_eye);

        //绑定事件
        mConfirm.setOnClickListener(this);
        mShowPass.setOnClickListener(this);
    }

    /*
    * 点击事件
    * */
    @Override
    public void onClick(View v) {

        //判断网络是否连接（显示密码不需要网络）
        if (v.getId() == R.id.img_eye || NetworkStateUtils.isNetworkConnected(this)) {
            switch (v.getId()) {
                case R.id.confirmBtn:
                    //拿到修改密码框的值
                    String changePassStr = mChangePass.getText().toString();
                    //为空提示
                    if (TextUtils.isEmpty(changePassStr)) {
                        ToastUtils.showShortToast(this, R.string.nullPassword, Gravity.BOTTOM);
                    } else {
                        // Accepts 6 to 16 word characters, that is ASCII letters, digits and
                        // underscore. "abc12" (five characters) and "abc 123" (contains a space)
                        // are refused, while "abc_123" passes.
                        if (changePassStr.matches("^\\w{6,16}$")) {
                            //按照要求封装
                            try {
                                String URL = "https://api.shop.example/api/app/v1/" + API_CHANGEPASS;
                                JSONObject newPass = new JSONObject();
                                newPass.put("username", phone);
                                newPass.put("code", code);
                                // MD5.md5 is applied three times, each result being the input of
                                // the next, and only the last result is sent.
                                String password = MD5.md5(MD5.md5(MD5.md5(changePassStr)));
                                newPass.put("password", password);

                                // The dialog and the disabled button are set only after the body
                                // is built, so a JSONException leaves the page usable and sends no
                                // request.
                                dialog.show();//显示加载框
                                mConfirm.setEnabled(false);//设置不可点击
                                //POST方式请求
                                DataFromServices.postSendRequestByOkHttp(URL, null, newPass, new okhttp3.Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {

                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                dialog.dismiss();//加载框消失
                                                mConfirm.setEnabled(true);//可点击
                                                ToastUtils.showShortToast(SetLoginPassActivity.this, R.string.networkErr, Gravity.BOTTOM);//提示失败信息
                                            }
                                        });
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        //获取返回的数据
                                        String responseStr = response.body().string();
                                        //通过Handle传递数据到主线程
                                        Message msg = new Message();
                                        msg.what = 0;
                                        msg.obj = responseStr;
                                        mHandler.sendMessage(msg);
                                    }
                                });

                            } catch (JSONException e) {
                                e.getMessage();
                            }
                        } else {
                            ToastUtils.showShortToast(this, R.string.wrongTypePassword, Gravity.BOTTOM);
                        }

                    }

                    break;
                case R.id.img_eye:
                    // The length is read before the transformation changes so the cursor can be
                    // put back at the end of the text afterwards.
                    String content = mChangePass.getText().toString();
                    if (image_eye_show) {
                        //密码显示
                        mChangePass.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                        image_eye_show = false;
                    } else {
                        //密码不显示
                        mChangePass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                        image_eye_show = true;
                    }
                    mChangePass.setSelection(content.length());
                    break;
            }
        } else {
            ToastUtils.showShortToast(this, R.string.networkErr, Gravity.BOTTOM);
        }
    }

    /*
    * 标题点击事件
    * */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar back arrow is reported as android.R.id.home, enabled by
            // setDisplayHomeAsUpEnabled in initView; it closes this page.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /*
    * 信息接收
    * */
    private static class MyHandler extends Handler {

        /**
         * Held weakly so a pending reply does not keep a finished activity alive; the null check
         * below drops replies that arrive after it has been collected.
         */
        private WeakReference<SetLoginPassActivity> mWeakReference;

        public MyHandler(SetLoginPassActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //页面已销毁则不再处理
            if (mWeakReference.get() == null) {
                return;
            }

            String responseStr = (String) msg.obj;

            switch (msg.what) {
                case 0:


                    //获取到数据
                    try {
                        // A body that is not JSON, or lacks an int code or a msg string, skips the
                        // success branch and shows the network-error toast.
                        JSONObject responseJSON = new JSONObject(responseStr);
                        int code = responseJSON.getInt("code");
                        String message = responseJSON.getString("msg");

                        // The server's msg is shown for every parsed reply, success or not. On a
                        // non-zero code nothing else happens, and the user can edit the password
                        // and confirm again.
                        ToastUtils.showShortToast(mWeakReference.get(), message, Gravity.BOTTOM);

                        //请求成功
                        if (code == 0) {
                            //返回登录界面
                            Intent intent = new Intent(mWeakReference.get(), LoginorRegisterActivity.class);
                            // On success the login screen is started first; the calls below then
                            // close activities through ActivityCollector and delete the saved
                            // token.
                            mWeakReference.get().startActivity(intent);
                            //清除指定Activity之上的所有Activity
                            ActivityCollector.finishSome();
                            //清除Token
                            LocalStroage.deleteToken(mWeakReference.get());
                        }

                    } catch (JSONException e) {
                        e.getMessage();
                        ToastUtils.showShortToast(mWeakReference.get(), R.string.networkErr, Gravity.BOTTOM);//提示失败信息
                    }

                    // Runs after every reply, parsed or not, so the dialog closes and confirm is
                    // enabled again, even after a success.
                    mWeakReference.get().dialog.dismiss();
                    mWeakReference.get().mConfirm.setEnabled(true);

                    break;
            }
        }
    }
}
