/*
 * Lets the user change the contact name and phone number of one saved address and sends the change
 * to the server. An Address arrives as a Parcelable through the Intent built by getIntent, is kept
 * across recreation by onSaveInstanceState, and is shown by setMessages. Text watchers then enable
 * Save only while the name or phone differs from it. onClick validates the input and posts a JSON
 * body through DataFromServices; the OkHttp callback passes the raw reply to MyHandler on the main
 * thread, which shows the server message and either sends the user to login or finishes with
 * RESULT_OK.
 */
package com.selmerix.cmarket.activity.mine.lowerlevel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selmerix.cmarket.R;
import com.selmerix.cmarket.activity.login_and_register.LoginorRegisterActivity;
import com.selmerix.cmarket.base.ActivityCollector;
import com.selmerix.cmarket.base.BaseActivity;
import com.selmerix.cmarket.bean.Address;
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

/*
 * 修改地址的Activity
 * */
public class ChangeAddressActivity extends BaseActivity implements View.OnClickListener {
    /**
     * The same key names the extra in getIntent and the entry in the saved-state bundle, so
     * onCreate reads the Address with one lookup in either place.
     */
    private static final String KEY = "ChangeAddress";
    /**
     * Relative path that onClick appends to the fixed base URL.
     */
    private final String API_CHANGE = "user/address/modify";//修改地址接口
    private final String API_DELETE = "user/address/delete";//删除地址接口
    private EditText mName;
    private EditText mPhone;
    private RelativeLayout mRv03;
    private TextView mAddressShort;
    private TextView mRealAddress;
    private Button mSave;
    /**
     * Address being edited. Its id, region, detail and default flag go into the request unchanged,
     * and only addressee and tel come from the inputs. When it is null, the watchers do nothing
     * and onClick builds no request.
     */
    private Address address;
    /**
     * Copied from the address in setMessages.
     */
    private String province = null;
    private String city = null;
    private String area = null;
    /**
     * Non-cancelable loading dialog shown while a modify request is in flight; onFailure or
     * MyHandler dismisses it.
     */
    private LoadingDialog dialog;
    /**
     * Created while the activity is constructed on the main thread, so the Handler binds to that
     * thread's Looper and handleMessage runs there even though onResponse posts from an OkHttp
     * thread.
     */
    private MyHandler mHandler = new MyHandler(this);

    /*
     * 自定义Handler，用于处理服务端返回的数据
     * */
    private static class MyHandler extends Handler {
        /**
         * The class is static and holds only a weak reference, so a reply that arrives late does
         * not keep a finished activity in memory.
         */
        private WeakReference<ChangeAddressActivity> mWeakReference;

        /*
         * 获取Activity引用
         * */
        public MyHandler(ChangeAddressActivity activity) {
            mWeakReference = new WeakReference<ChangeAddressActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //页面已销毁则不再处理
            if (mWeakReference.get() == null) {
                // The reply is dropped once the activity has been collected.
                return;
            }
            // For what == 0 this is the raw response body that onResponse read.
            String responseStr = (String) msg.obj;
            //对不同目的进行选择
            switch (msg.what) {
                //此处为修改地址的反馈逻辑
                case 0:
                    // The reply must be JSON with an integer "code" and a string "msg". A missing
                    // key or a non-JSON body throws JSONException and falls through to the
                    // network-error toast.
                    try {
                        //获取数据
                        JSONObject responseJSON = new JSONObject(responseStr);
                        int code = responseJSON.getInt("code");
                        String message = responseJSON.getString("msg");
                        ToastUtils.showShortToast(mWeakReference.get(), message, Gravity.BOTTOM);
                        //Token过期逻辑处理
                        if (code == 10009 || code == 10010) {
                            // For the token codes, the handler opens the login screen, closes
                            // activities through ActivityCollector and removes the stored token,
                            // so the user has to sign in again.
                            Intent intent = new Intent(mWeakReference.get(), LoginorRegisterActivity.class);
                            mWeakReference.get().startActivity(intent);
                            ActivityCollector.finishSome();
                            LocalStroage.deleteToken(mWeakReference.get());
                        } else if (code == 0) {//修改成功，销毁Activity
                            // On code 0, RESULT_OK tells the activity that started this screen
                            // that the change succeeded.
                            mWeakReference.get().setResult(RESULT_OK);
                            mWeakReference.get().finish();
                        }
                    } catch (JSONException e) {
                        e.getMessage();
                        ToastUtils.showShortToast(mWeakReference.get(), R.string.networkErr, Gravity.BOTTOM);
                    }
                    //销毁等待框
                    mWeakReference.get().dialog.dismiss();
                    // This runs after every case-0 path (success, token codes, other codes or a
                    // parse error) and re-enables the Save button that onClick disabled before
                    // sending.
                    mWeakReference.get().mSave.setEnabled(true);
                    break;
                //此处为删除地址的反馈逻辑
                case 1:
                    // A reply with what == 1 is parsed and acted on like case 0, but afterwards
                    // only the dialog is dismissed and Save is not re-enabled.
                    try {
                        JSONObject responseJSON = new JSONObject(responseStr);
                        int code = responseJSON.getInt("code");
                        String message = responseJSON.getString("msg");
                        ToastUtils.showShortToast(mWeakReference.get(), message, Gravity.BOTTOM);
                        //Token过期处理逻辑
                        if (code == 10009 || code == 10010) {
                            Intent intent = new Intent(mWeakReference.get(), LoginorRegisterActivity.class);
                            mWeakReference.get().startActivity(intent);
                            ActivityCollector.finishSome();
                            LocalStroage.deleteToken(mWeakReference.get());
                            LocalStroage.deleteToken(mWeakReference.get());
                        } else if (code == 0) {//删除成功逻辑处理，删除成功后销毁Activity
                            mWeakReference.get().setResult(RESULT_OK);
                            mWeakReference.get().finish();
                        }
                    } catch (JSONException e) {
                        e.getMessage();
                        ToastUtils.showShortToast(mWeakReference.get(), R.string.networkErr, Gravity.BOTTOM);
                    }
                    //销毁等待框
                    mWeakReference.get().dialog.dismiss();
                    break;
            }
        }
    }

    /*
     * 生成启动此Activity的Intent，并传递数据
     * */
    public static Intent getIntent(Context context, Address address) {
        // Wraps the Address in a Bundle under KEY; putParcelable requires Address to be
        // Parcelable.
        Intent intent = new Intent(context, ChangeAddressActivity.class);
        //使用Bundle进行数据传递
        Bundle bundle = new Bundle();
        //捆绑地址数据
        bundle.putParcelable(KEY, address);
        intent.putExtras(bundle);
        return intent;
    }

    /*
     * 保存实例
     * */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the address so that onCreate can restore it after a configuration change or
        // process recreation.
        outState.putParcelable(KEY, address);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //绑定布局文件
        View view = LayoutInflater.from(this).inflate(R.layout.activity_change_address, null);
        setContentView(view);
        //获取intent
        Intent intent = getIntent();
        //如果intent为空则退出自己
        if (intent == null) {
            // Without an Intent the screen closes and initView is skipped, so no views are wired.
            finish();
        } else {
            //反之则提取数据
            Bundle bundle = intent.getExtras();
            //传递数据不为空则提取数据
            if (bundle != null) {
                // Address passed by the launcher through getIntent.
                address = bundle.getParcelable(KEY);
            }
            //获取实例
            if (savedInstanceState != null) {
                // Saved state is read after the Intent, so a restored address overrides the one
                // originally passed.
                address = savedInstanceState.getParcelable(KEY);
            }
            //控件初始化
            initView(view);
        }
    }

    /*
     * 初始化控件
     * */
    private void initView(View view) {
        //设置状态栏颜色
        VectorBarTools.setToolStatusBarColor(this, view, R.color.color_white, true);
        // Also switches on light status-bar mode through the MIUI and Flyme helpers in
        // VectorBarTools, alongside the generic call above.
        VectorBarTools.MIUISetStatusBarLightMode(this, true);
        VectorBarTools.FlymeSetStatusBarLightMode(getWindow(), true);
        //工具栏初始化
        Toolbar toolbar = findViewById(R.id.toolbar01);
        //设置toolbar背景色为白色
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_white));
        TextView title = findViewById(R.id.toolbar01Title);
        title.setText("修改地址");
        title.setTextSize(18);
        title.setTextColor(getResources().getColor(R.color.black_87));
        //设置工具栏返回按钮图标
        toolbar.setNavigationIcon(R.mipmap.fanhui_heise);
        //设置返回按钮图标
        toolbar.setNavigationIcon(R.mipmap.fanhui_heise);
        //清空toolbar默认标题
        toolbar.setTitle("");
        // Installing the toolbar as the action bar routes its navigation icon to
        // onOptionsItemSelected as android.R.id.home.
        setSupportActionBar(toolbar);
        //设置返回按钮
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //显示一个无内容的等待框
        dialog = new LoadingDialog.Builder(this)
                .setCancelable(false)
                .setShowMessage(false)
                .create();
        //初始化各个控件
        mName = findViewById(R.id.name);
        mPhone = findViewById(R.id.phone);
        mRv03 = findViewById(R.id.RV03);
        mAddressShort = findViewById(R.id.addressShort);
        mRealAddress = findViewById(R.id.realAddress);
        mSave = findViewById(R.id.save);
        /*
         * 显示传递的参数数据
         * */
        setMessages();
        //设置按钮监听
        mSave.setOnClickListener(this);
        // Both watchers are attached after setMessages has filled the fields, so the prefilling
        // setText calls do not fire them and Save stays disabled until the user edits.
        mName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //判断地址是否为空，不为空再进行判断，对没有任何改动的状态进行屏蔽
                if (address != null) {
                    //判断是否有变化，没有变化保存按钮不可点击，如果有变化则可点击
                    if (mName.getText().toString().equals(address.getAddressee()) && mPhone.getText().toString().equals(address.getTel())) {
                        // Example: the stored tel is "13812345678" and the user edits the name and
                        // then types it back exactly; both fields match again, so Save is disabled
                        // again.
                        mSave.setEnabled(false);
                    } else {
                        mSave.setEnabled(true);
                    }
                }
            }
        });
        // Uses the same check as the name watcher, so editing either field can enable Save and
        // Save is enabled while at least one field differs.
        mPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //判断地址是否为空，不为空再进行判断，对没有任何改动的状态进行屏蔽
                if (address != null) {
                    //判断是否有变化，没有变化保存按钮不可点击，如果有变化则可点击
                    if (mName.getText().toString().equals(address.getAddressee()) && mPhone.getText().toString().equals(address.getTel())) {
                        mSave.setEnabled(false);
                    } else {
                        mSave.setEnabled(true);
                    }
                }
            }
        });
    }

    /*
     * 初始化数据，将接收的地址显示在控件上
     * */
    private void setMessages() {
        // When address is null, every view is left untouched.
        if (address != null) {
            mName.setText(address.getAddressee());
            //获得用户名文本
            String text = mName.getText().toString();
            //输入框光标移至文本末尾
            mName.setSelection(text.length());
            // The cursor was moved to the end of the name above, so typing continues after the
            // prefilled text.
            mPhone.setText(address.getTel());
            //拼接字符串，建立一个字符缓冲区
            StringBuilder builder = new StringBuilder(address.getProvince())
                    .append(address.getCity())
                    .append(address.getArea());
            // Province, city and area are joined with no separator; for example "A", "B" and "C"
            // show as "ABC".
            mAddressShort.setText(builder.toString());
            mRealAddress.setText(address.getDetail());
            // Save starts disabled because nothing has been edited yet.
            mSave.setEnabled(false);
            address.getDefault();
            province = address.getProvince();
            city = address.getCity();
            area = address.getArea();
        }
    }

    /*
     * 按钮监听
     * */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //点击保存，修改地址
            case R.id.save:
                // The network check comes first; when offline, only the network-error toast is
                // shown and nothing is sent.
                if (NetworkStateUtils.isNetworkConnected(ChangeAddressActivity.this)) {
                    //获取用户名和手机号码
                    String name = mName.getText().toString();
                    String phone = mPhone.getText().toString();
                    // The length is taken from the untrimmed text, so spaces count: "Li" passes,
                    // while a 9-character name gets the length toast.
                    if (name.length() >= 2 && name.length() <= 8) {
                        /*检查手机号码是否为空*/
                        if (TextUtils.isEmpty(phone)) {
                            ToastUtils.showShortToast(ChangeAddressActivity.this, R.string.nullPhone, Gravity.BOTTOM);
                            break;
                        }
                        /*检查手机号码是否符合规则*/
                        if (!phone.matches("^[1][34578]\\d{9}$")) {//手机号码的正则表达式
                            // The pattern requires exactly 11 digits: a 1, then 3, 4, 5, 7 or 8,
                            // then nine more digits. "13812345678" passes and "12812345678" fails.
                            ToastUtils.showShortToast(ChangeAddressActivity.this, R.string.wrongTypePhone, Gravity.BOTTOM);
                            break;
                        }
                        // The dialog is shown and Save disabled before the request is sent, so
                        // Save cannot be tapped again while the request is pending; onFailure or
                        // MyHandler case 0 restores both.
                        try {
                            //显示等待框
                            dialog.show();
                            mSave.setEnabled(false);
                            //输入网址
                            String realPath = "https://api.shop.example/api/cht/app/v1/" + API_CHANGE;
                            //获取本地令牌
                            String token = LocalStroage.getLocalToken(ChangeAddressActivity.this);
                            //建立数据资源
                            JSONObject requestJSON = new JSONObject();
                            //对地址进行数据组装
                            if (address != null) {
                                // The id is sent as a string. Region fields, detail and the
                                // default flag are taken unchanged from the stored address,
                                // addressee and tel from the inputs, and tag is an empty string.
                                requestJSON.put("id", String.valueOf(address.getId()));//地址ID
                                requestJSON.put("province", address.getProvince());//省
                                requestJSON.put("city", address.getCity());//市
                                requestJSON.put("area", address.getArea());//区
                                requestJSON.put("detail", address.getDetail());//详细地址
                                requestJSON.put("addressee", name);//联系人姓名
                                requestJSON.put("tel", phone);//联系人手机号
                                requestJSON.put("default", address.getDefault());
                                requestJSON.put("tag", "");
                                //向服务端发起请求
                                DataFromServices.postSendRequestByOkHttp(realPath, token, requestJSON, new Callback() {
                                    @Override
                                    public void onFailure(Call call, IOException e) {
                                        // OkHttp calls onFailure off the main thread, so the toast
                                        // and view changes are posted with runOnUiThread.
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                ToastUtils.showShortToast(ChangeAddressActivity.this, R.string.networkErr, Gravity.BOTTOM);
                                                //销毁等待框
                                                dialog.dismiss();
                                                mSave.setEnabled(true);
                                            }
                                        });
                                    }

                                    @Override
                                    public void onResponse(Call call, Response response) throws IOException {
                                        //获取服务端发来的数据
                                        String responseStr = response.body().string();
                                        //回调为保存
                                        Message msg = new Message();
                                        // The body is read on the callback thread and only the
                                        // string is handed over; what = 0 selects the modify
                                        // branch in MyHandler.
                                        msg.what = 0;
                                        msg.obj = responseStr;
                                        //向自定义的Handler类发起通信
                                        mHandler.sendMessage(msg);
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            e.getMessage();
                        }
                    } else {
                        ToastUtils.showShortToast(ChangeAddressActivity.this, "姓名必须是2-8位字符", Gravity.BOTTOM);
                    }
                } else {
                    ToastUtils.showShortToast(ChangeAddressActivity.this, R.string.networkErr, Gravity.BOTTOM);
                }
                break;
        }
    }

    /*
     * 左上角返回键
     * */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // status is true when the home arrow was handled here; other items go to the superclass.
        boolean status = false;
        switch (item.getItemId()) {
            //左上角返回按钮逻辑处理
            case android.R.id.home:
                finish();
                status = true;
                break;
            default:
                status = super.onOptionsItemSelected(item);
                break;
        }
        return status;
    }
}
