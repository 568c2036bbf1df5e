/*
 * Lets a user move the account to a new phone number in two steps: request a verification code for
 * the new number, then submit the number with that code. onClick checks the input on the UI thread
 * and sends an OkHttp request through DataFromServices. Each response body goes to MyHandler as a
 * Message: what 0 for the code request and what 1 for the change request. A successful code
 * request starts a 60-second MyCountDownTimer that keeps the get-code button disabled, and
 * onDestroy cancels it. A change reply with code 0, 10009 or 10010 opens LoginorRegisterActivity,
 * finishes screens through ActivityCollector and deletes the stored token.
 */
package com.selmerix.cmarket.activity.mine.lowerlevel;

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
import com.selmerix.cmarket.activity.login_and_register.LoginorRegisterActivity;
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

public class ChangePhoneActivity extends BaseActivity implements View.OnClickListener {

    private EditText mInputPhone;
    private Button mGetCode;
    private EditText mInputCode;
    private Button mInput;
    private LoadingDialog dialog;
    /**
     * Null until the first successful code request, and replaced by a new timer on each later
     * success; onDestroy cancels only the timer stored here.
     */
    private MyCountDownTimer mMyCountDownTimer;

    /**
     * Paths appended to the API base URL in onClick: API_CODE is sent as a GET with the purpose
     * and number in the query, API_CHANGEPHONE as a POST with a JSON body.
     */
    private final String API_CODE="user/code";
    private final String API_CHANGEPHONE="user/tel/modify";

    /**
     * Created during field initialization on the thread constructing the activity, so it is bound
     * to that thread's looper and handleMessage can touch views; it holds the activity only
     * through a weak reference.
     */
    private MyHandler mHandler=new MyHandler(this);




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept so initView can hand the same view to VectorBarTools for
        // status bar tinting.
        View mView= LayoutInflater.from(this).inflate(R.layout.activity_change_phone,null);
        setContentView(mView);
        initView(mView);

    }

    private void initView(View view) {
        // Sets a white status bar with dark icons; the MIUI and Flyme calls apply the same light
        // mode through those systems' own switches.
        VectorBarTools.setToolStatusBarColor(this,view,R.color.color_white,true);
        VectorBarTools.MIUISetStatusBarLightMode(this,true);
        VectorBarTools.FlymeSetStatusBarLightMode(this.getWindow(),true);

        Toolbar toolbar01=findViewById(R.id.toolbar01);
        TextView title=findViewById(R.id.toolbar01Title);

        toolbar01.setBackgroundColor(this.getResources().getColor(R.color.color_white));
        title.setText(R.string.changePhone);
        title.setTextColor(this.getResources().getColor(R.color.black_87));
        // The toolbar's own title is blanked because toolbar01Title shows the text;
        // setSupportActionBar must run before getSupportActionBar below, or that call has no
        // toolbar to return.
        toolbar01.setTitle("");
        this.setSupportActionBar(toolbar01);
        toolbar01.setNavigationIcon(R.mipmap.fanhui_heise);
        toolbar01.setNavigationIcon(R.mipmap.fanhui_heise);
        // The up arrow arrives in onOptionsItemSelected as android.R.id.home and closes the
        // screen.
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Not cancelable, so the user cannot dismiss it mid-request; every request path dismisses
        // it in onFailure or in MyHandler.
        dialog= new LoadingDialog.Builder(this)
                .setCancelable(false)
                .setShowMessage(false)
                .create();

        mInputPhone = findViewById(R.id.input_phone);
        mGetCode = findViewById(R.id.get_code);
        mInputCode = findViewById(R.id.input_code);
        mInput = findViewById(R.id.input);

        mGetCode.setOnClickListener(this);
        mInput.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.get_code:
                // Without a connection, only the network error toast is shown and nothing is
                // disabled.
                if (NetworkStateUtils.isNetworkConnected(this)){
                    String phone=mInputPhone.getText().toString();
                    if (TextUtils.isEmpty(phone)){
                        ToastUtils.showShortToast(this,R.string.nullPhone, Gravity.BOTTOM);
                    }else if (!phone.matches("^[1][34578]\\d{9}$")){
                        ToastUtils.showShortToast(this,R.string.wrongTypePhone, Gravity.BOTTOM);
                    }else {
                        // The number has already passed the regex, so it holds only digits and can
                        // go into the query as it is.
                        String realPath="https://api.market.example/api/cht/app/v1/"+API_CODE+"?opr=change_tel&tel="+phone;

                        dialog.show();
                        // Disabled so repeated taps can't request another code. It is enabled
                        // again on failure, on a non-zero server code, on an unreadable reply, or
                        // when the countdown finishes.
                        mGetCode.setEnabled(false);
                        // Passes null as the token, so the code request carries no stored token,
                        // unlike the change request.
                        DataFromServices.getSendRequestByOkHttp(realPath,null,new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                // OkHttp calls back off the main thread, so the dialog and button
                                // changes are posted with runOnUiThread.
                                ChangePhoneActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showShortToast(ChangePhoneActivity.this,R.string.networkErr, Gravity.BOTTOM);
                                        dialog.dismiss();
                                        mGetCode.setEnabled(true);
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                // The body is read here on OkHttp's thread, and only the resulting
                                // string goes to the handler.
                                String responseStr=response.body().string();
                                Message msg=new Message();
                                msg.what=0;
                                msg.obj=responseStr;
                                mHandler.sendMessage(msg);

                            }
                        });

                    }
                }else {
                    ToastUtils.showShortToast(this,R.string.networkErr, Gravity.BOTTOM);
                }
                break;
            case R.id.input:
                if (NetworkStateUtils.isNetworkConnected(this)){
                    String phone=mInputPhone.getText().toString();
                    String code=mInputCode.getText().toString();
                    if (TextUtils.isEmpty(phone)){
                        ToastUtils.showShortToast(this,R.string.nullPhone, Gravity.BOTTOM);
                    }else if (!phone.matches("^[1][34578]\\d{9}$")){
                        ToastUtils.showShortToast(this,R.string.wrongTypePhone, Gravity.BOTTOM);
                    }else if (TextUtils.isEmpty(code)){
                        ToastUtils.showShortToast(this,R.string.nullCode, Gravity.BOTTOM);
                    }else if (!code.matches("^\\d{6}$")){
                        ToastUtils.showShortToast(this,R.string.wrongTypeCode, Gravity.BOTTOM);
                    }else {
                        // Only JSONObject.put throws here; it runs before dialog.show and
                        // setEnabled, so on that path the dialog never appears and the button
                        // stays enabled.
                        try {
                            String realPath="https://api.market.example/api/cht/app/v1/"+API_CHANGEPHONE;
                            // The stored login token goes with this POST.
                            String token= LocalStroage.getLocalToken(this);
                            JSONObject requestJSON=new JSONObject();
                            requestJSON.put("new_tel",phone);
                            requestJSON.put("code",code);
                            dialog.show();
                            // Disabled until a reply is handled or the request fails; MyHandler
                            // case 1 enables it again after any reply, whatever its code.
                            mInput.setEnabled(false);
                            DataFromServices.postSendRequestByOkHttp(realPath, token, requestJSON, new Callback() {
                                @Override
                                public void onFailure(Call call, IOException e) {
                                    ChangePhoneActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            ToastUtils.showShortToast(ChangePhoneActivity.this,R.string.networkErr, Gravity.BOTTOM);
                                            dialog.dismiss();
                                            mInput.setEnabled(true);
                                        }
                                    });
                                }

                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    String responseStr=response.body().string();
                                    Message msg=new Message();
                                    // what 1 sends this reply to the change-phone branch of
                                    // MyHandler.
                                    msg.what=1;
                                    msg.obj=responseStr;
                                    mHandler.sendMessage(msg);

                                }
                            });

                        }catch (JSONException e){
                            e.getMessage();
                        }
                    }
                }else {
                    ToastUtils.showShortToast(this,R.string.networkErr, Gravity.BOTTOM);
                }
                break;
        }
    }


    /**
     * Static, so a queued message does not hold the activity; once the activity has been
     * collected, handleMessage returns early.
     */
    private static class MyHandler extends Handler {
        private WeakReference<ChangePhoneActivity> mWeakReference;
        public MyHandler(ChangePhoneActivity activity){
            mWeakReference=new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //页面已销毁则不再处理
            if (mWeakReference.get()==null){
                return;
            }
            // obj is always the response string set in onResponse.
            String resposeStr= (String) msg.obj;
            switch (msg.what){
                case 0:
                    try {
                        JSONObject responseJSON=new JSONObject(resposeStr);
                        // getInt and getString throw JSONException when a field is missing, which
                        // skips the toast and the branch below; the catch then shows the network
                        // error and enables the button again.
                        int  code=responseJSON.getInt("code");
                        String message=responseJSON.getString("msg");
                        ToastUtils.showShortToast(mWeakReference.get(),message,Gravity.BOTTOM);

                        // On code 0 a new timer runs for 60000 ms with 1000 ms ticks, and the
                        // button stays disabled until onFinish.
                        if (code==0){
                            mWeakReference.get().mMyCountDownTimer = mWeakReference.get().new MyCountDownTimer(60000,1000);
                            mWeakReference.get().mMyCountDownTimer.start();

                        }else {
                            // Any other code enables the button at once, with no countdown; the
                            // server's msg has already been shown.
                            mWeakReference.get().mGetCode.setEnabled(true);
                        }


                    }catch (JSONException e){
                        e.getMessage();
                        mWeakReference.get().mGetCode.setEnabled(true);
                        ToastUtils.showShortToast(mWeakReference.get(),R.string.networkErr,Gravity.BOTTOM);
                    }

                    // Runs after both the parsed and the exception path, so the dialog always
                    // closes once a reply arrives.
                    mWeakReference.get().dialog.dismiss();
                    break;
                case 1:
                    try {
                        JSONObject responseJSON=new JSONObject(resposeStr);
                        int  code=responseJSON.getInt("code");
                        String message=responseJSON.getString("msg");
                        ToastUtils.showShortToast(mWeakReference.get(),message,Gravity.BOTTOM);
                        // Codes 0, 10009 and 10010 take the same route after the server's msg
                        // toast: open the login screen, finish screens through ActivityCollector,
                        // then delete the stored token.
                        if (code==0||code==10009||code==10010){
                                Intent intent=new Intent(mWeakReference.get(), LoginorRegisterActivity.class);
                                mWeakReference.get().startActivity(intent);

                                ActivityCollector.finishSome();
                                LocalStroage.deleteToken(mWeakReference.get());

                        }


                    }catch (JSONException e){
                        e.getMessage();
                        ToastUtils.showShortToast(mWeakReference.get(),R.string.networkErr,Gravity.BOTTOM);
                    }

                    // Runs for every reply, including ones that lead to the login screen.
                    mWeakReference.get().dialog.dismiss();
                    mWeakReference.get().mInput.setEnabled(true);
                   break;
            }
        }
    }

    /**
     * An inner class, so it can reach mGetCode; it holds the activity while it runs, which is why
     * onDestroy cancels it.
     */
    private class MyCountDownTimer extends CountDownTimer {
        public MyCountDownTimer(long millisInFuture,long countDownInterval){
            super(millisInFuture,countDownInterval);

        }

        @Override
        public void onTick(long l) {
            // Integer division truncates: 59999 ms left shows "59s" and 1500 ms shows "1s".
            mGetCode.setText(l/1000+"s");
        }

        @Override
        public void onFinish() {
            // Restores the label and ends the disable set in onClick, so a new code can be
            // requested.
            mGetCode.setText(R.string.safeVertify_getCode);
            mGetCode.setEnabled(true);
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b;
        switch (item.getItemId()){
            case android.R.id.home:
                finish();
                b=true;
                break;
            default: b=super.onOptionsItemSelected(item);break;

        }
        return b;
    }

    @Override
    protected void onDestroy() {
        //页面销毁时停止倒计时
        if (mMyCountDownTimer!=null){
            // Stops onTick and onFinish from updating the button of a destroyed activity.
            mMyCountDownTimer.cancel();
        }
        super.onDestroy();
    }
}
