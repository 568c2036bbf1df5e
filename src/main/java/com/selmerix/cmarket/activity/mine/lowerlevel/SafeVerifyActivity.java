/*
 * Runs the first step of changing the login password: it shows a masked form of the phone number
 * handed in through getIntent, asks the server to send a verification code to that number, and
 * collects the code the user types. The GET request runs on an OkHttp worker thread. Its reply
 * body goes through MyHandler to the main thread, which shows the server's message. On success it
 * starts a sixty-second MyCountDownTimer that keeps the get-code button disabled. The typed code
 * is checked only for form here, then passed with the phone to SetLoginPassActivity.
 */
package com.selmerix.cmarket.activity.mine.lowerlevel;

import android.content.Context;
import android.content.Intent;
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

import com.selmerix.cmarket.R;
import com.selmerix.cmarket.base.BaseActivity;
import com.selmerix.cmarket.tools.DataFromServices;
import com.selmerix.cmarket.tools.LoadingDialog;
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
* 安全验证页面
* */
public class SafeVerifyActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Bundle key under which getIntent stores the phone number and onCreate reads it back; both
     * sides must use this same key.
     */
    private static final String KEY = "SafeVerify";


    private final String API_CODE = "user/code";//验证码接口

    private View mView;//根布局
    private LoadingDialog dialog;//加载框

    private TextView mTextView;//提示内容
    private EditText mCode;//验证码内容
    private Button mGetCode;//获取验证码
    private Button mNextStep;//下一步

    private String phone;//传过来的手机号码
    /**
     * Created in the field initializer while the framework builds the activity on the main thread,
     * so the handler is tied to the main looper and delivers network replies where views may be
     * touched.
     */
    private MyHandler mHandler = new MyHandler(this);//信息
    /**
     * Stays null until the first successful code request, which is why onDestroy checks for null
     * before cancelling.
     */
    private MyCountDownTimer mMyCountDownTimer;//获取验证码倒计时

    /**
     * Callers build the launch intent here instead of filling extras themselves, so the key can
     * stay private to this class.
     */
    public static Intent getIntent(Context context, String phone) {
        Intent intent = new Intent(context, SafeVerifyActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(KEY, phone);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //初始化View
        mView = LayoutInflater.from(this).inflate(R.layout.activity_safe_verify, null);
        setContentView(mView);

        //拿到传过来的数据
        Intent intent = getIntent();
        // If the activity starts without the extra, phone stays null and initView skips the hint
        // text.
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                phone = bundle.getString(KEY);
            }
        }

        //初始化控件
        initView(mView);
    }


    /*
    * 初始化控件
    * */
    private void initView(View root) {
        //设置颜色在状态栏及视图中
        VectorBarTools.setToolStatusBarColor(this, root, R.color.color_white, true);
        VectorBarTools.MIUISetStatusBarLightMode(this, true);
        VectorBarTools.FlymeSetStatusBarLightMode(getWindow(), true);
        //初始化标题
        Toolbar mToolbar = findViewById(R.id.toolbar01);
        TextView child = findViewById(R.id.toolbar01Title);
        child.setText(R.string.safeVertify);
        child.setTextColor(getResources().getColor(R.color.black_87));
        mToolbar.setNavigationIcon(R.mipmap.fanhui_heise);
        mToolbar.setNavigationIcon(R.mipmap.fanhui_heise);
        mToolbar.setBackgroundColor(getResources().getColor(R.color.color_white));
        // The toolbar's own title is blanked so only the toolbar01Title text view shows the page
        // name.
        mToolbar.setTitle("");
        setSupportActionBar(mToolbar);
        //设置返回键显示
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        //实例化加载框
        dialog = new LoadingDialog.Builder(this)
                .setCancelable(false)
                .setShowMessage(false)
                .create();

        //设置提示内容
        mTextView = findViewById(R.id.pass_or_phone);
        // Keeps the first three characters and everything from index 7 on, masking indices 3 to 6;
        // for 12345678901 this shows 123****8901. substring(7) needs a phone of at least seven
        // characters.
        if (phone != null) {
            mTextView.setText(String.format(getResources().getString(R.string.phone_get), phone.substring(0, 3) + "****" + phone.substring(7)));
        }
        //点击获取验证码
        mCode = findViewById(R.id.code);
        mGetCode = findViewById(R.id.getCode);
        //点击下一步
        mNextStep = findViewById(R.id.nextStepBtn);

        //绑定事件
        mGetCode.setOnClickListener(this);
        mNextStep.setOnClickListener(this);
    }

    /*
    * 点击事件
    * */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        //判断网络是否连接
        if (NetworkStateUtils.isNetworkConnected(this)) {
            // Every button on this page needs the network; without it the else branch only shows
            // the network-error toast.
            switch (id) {

                case R.id.getCode:
                    //获取验证码

                    dialog.show();//显示加载框
                    // The button is disabled before the request so repeated taps cannot send
                    // several code requests. It is enabled again on failure, on a non-zero server
                    // code, on an unreadable reply, or when the countdown ends.
                    mGetCode.setEnabled(false);//设置不可点击
                    //GET请求
                    String url = "https://api.shop.example/api/app/v1/" + API_CODE + "?opr=password&tel=" + phone;
                    // Callbacks arrive on an OkHttp worker thread, so onFailure switches to the UI
                    // thread itself, while onResponse hands the raw body to mHandler.
                    DataFromServices.getSendRequestByOkHttp(url, null, new okhttp3.Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();//加载框消失
                                    mGetCode.setEnabled(true);//设置可点击
                                    ToastUtils.showShortToast(SafeVerifyActivity.this, R.string.networkErr, Gravity.BOTTOM);//提示失败信息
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
                            // what = 0 selects the only case MyHandler handles.
                            mHandler.sendMessage(msg);
                        }
                    });

                    break;
                case R.id.nextStepBtn:
                    //下一步
                    //拿到输入框的数据
                    String code = mCode.getText().toString();
                    if (TextUtils.isEmpty(code)) {
                        //为空提示
                        ToastUtils.showShortToast(this, R.string.nullCode, Gravity.BOTTOM);
                    } else {
                        // Only the form is checked: exactly six ASCII digits, so 12345 or 12a456
                        // is rejected. The code is not sent to the server here;
                        // SetLoginPassActivity sends it together with the new password.
                        if (code.matches("^\\d{6}$")) {
                            Intent intent = SetLoginPassActivity.getIntent(this, code, phone);
                            startActivity(intent);
                        } else {
                            ToastUtils.showShortToast(this, R.string.wrongTypeCode, Gravity.BOTTOM);
                        }
                    }

                    break;
            }
        } else {
            ToastUtils.showShortToast(this, R.string.networkErr, Gravity.BOTTOM);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's back arrow is reported as android.R.id.home because
            // setDisplayHomeAsUpEnabled was called in initView.
            case android.R.id.home:
                //标题返回
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        //页面销毁时停止倒计时
        if (mMyCountDownTimer != null) {
            // Cancelling stops further onTick and onFinish calls, which would otherwise keep
            // changing the button after the page is gone.
            mMyCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    /*
    * 获取验证码倒计时
    * */
    private class MyCountDownTimer extends CountDownTimer {

        public MyCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long l) {
            // Called once per countDownInterval with the time left. Integer division drops the
            // fraction, so 59500 ms shows as 59s.
            mGetCode.setText(l / 1000 + "s");
        }

        @Override
        public void onFinish() {
            // When the sixty seconds run out, the button gets its label back and can request a new
            // code.
            mGetCode.setText(R.string.safeVertify_getCode);
            mGetCode.setEnabled(true);
        }
    }

    /*
    * 信息
    * */
    private static class MyHandler extends Handler {

        /**
         * The weak reference lets the activity be collected while a reply is still queued; each
         * use reads it through get().
         */
        private WeakReference<SafeVerifyActivity> mWeakReference;

        public MyHandler(SafeVerifyActivity activity) {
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

                    try {
                        // A body that is not JSON, or lacks a code readable as an int or a msg
                        // string, lands in the catch block.
                        JSONObject responseJSON = new JSONObject(responseStr);
                        int code = responseJSON.getInt("code");
                        String message = responseJSON.getString("msg");
                        ToastUtils.showShortToast(mWeakReference.get(), message, Gravity.BOTTOM);
                        // code 0 means the server accepted the request. MyCountDownTimer is an
                        // inner class, so it is created through the activity reference, with 60000
                        // ms in total and a 1000 ms tick.
                        if (code == 0) {
                            mWeakReference.get().mMyCountDownTimer = mWeakReference.get().new MyCountDownTimer(60000, 1000);
                            mWeakReference.get().mMyCountDownTimer.start();
                        } else {
                            mWeakReference.get().mGetCode.setEnabled(true);
                        }
                    } catch (JSONException e) {
                        e.getMessage();
                        mWeakReference.get().mGetCode.setEnabled(true);
                        ToastUtils.showShortToast(mWeakReference.get(), R.string.networkErr, Gravity.BOTTOM);
                    }
                    // Runs after every reply, parsed or not, so the loading dialog never stays up
                    // once the server has answered.
                    mWeakReference.get().dialog.dismiss();

                    break;
            }
        }
    }
}
