/*
 * Lets the user change their nickname, saving it on the server and in local storage. getIntent
 * passes the current nickname as a String extra. initView shows it and attaches a watcher that
 * enables the toolbar confirm text only for a trimmed 2-8 character value that differs from it.
 * Tapping confirm sends the trimmed text to changeNickname, which posts it through
 * DataFromServices and handles the reply on the UI thread: the token codes send the user to login,
 * and code 0 updates the locally stored User and finishes with RESULT_OK.
 */
package com.selmerix.cmarket.activity.mine.lowerlevel;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.selmerix.cmarket.R;
import com.selmerix.cmarket.activity.login_and_register.LoginorRegisterActivity;
import com.selmerix.cmarket.base.ActivityCollector;
import com.selmerix.cmarket.base.BaseActivity;
import com.selmerix.cmarket.bean.User;
import com.selmerix.cmarket.tools.DataFromServices;
import com.selmerix.cmarket.tools.LoadingDialog;
import com.selmerix.cmarket.tools.LocalStroage;
import com.selmerix.cmarket.tools.NetworkStateUtils;
import com.selmerix.cmarket.tools.ToastUtils;
import com.selmerix.cmarket.tools.VectorBarTools;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 修改昵称
 * */
public class ChangeNicknameActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Extra key written by getIntent and read back in initView.
     */
    private static final String KEY = "ChangeNickname";
    private final String API_ACCOUNTMESSAGES = "user/info/modify";//修改用户信息
    private ImageView mDelete;
    private EditText mNickName;
    /**
     * Nickname passed in, used as the baseline the watcher compares against. When it is null, any
     * value of valid length enables confirm.
     */
    private String nickName;
    private LoadingDialog dialog;
    /**
     * The toolbar's confirm text acts as the submit button; it starts disabled and is toggled by
     * the watcher.
     */
    private TextView mess;

    /*
     * 生成启动此Activity的Intent，并传递昵称
     * */
    public static Intent getIntent(Context context, String nickName) {
        Intent intent = new Intent(context, ChangeNicknameActivity.class);
        //使用Bundle进行数据传递
        Bundle bundle = new Bundle();
        //捆绑昵称数据
        bundle.putString(KEY, nickName);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //绑定布局文件
        View view = LayoutInflater.from(this).inflate(R.layout.activity_change_nickname, null);
        setContentView(view);
        //初始化控件
        initView(view);
    }

    /*
     * 控件初始化
     * */
    private void initView(View view) {
        //设置状态栏颜色
        VectorBarTools.setToolStatusBarColor(this, view, R.color.color_white, true);
        VectorBarTools.MIUISetStatusBarLightMode(this, true);
        VectorBarTools.FlymeSetStatusBarLightMode(getWindow(), true);
        //初始化工具栏
        Toolbar toolbar = findViewById(R.id.toolbar01);
        //设置title
        TextView title = findViewById(R.id.toolbar01Title);
        title.setText(R.string.change_nicknames);
        title.setTextColor(getResources().getColor(R.color.black_87));
        //设置toolbar背景色
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_white));
        //工具栏右侧的确认文字
        mess = findViewById(R.id.toolbar01Mess);
        //设置文本的值
        mess.setText(R.string.findback_confirm);
        //设置菜单文字为不可点击
        mess.setEnabled(false);
        // A ColorStateList lets the text colour of the confirm text follow its enabled state.
        ColorStateList csl = getResources().getColorStateList(R.color.colot_loginbtn_themec);
        mess.setTextColor(csl);
        //清空toolbar默认标题
        toolbar.setTitle("");
        //设置toolbar上返回按钮的icon
        toolbar.setNavigationIcon(R.mipmap.fanhui_heise);
        //设置返回按钮图标
        toolbar.setNavigationIcon(R.mipmap.fanhui_heise);
        //设置toolbar
        setSupportActionBar(toolbar);
        // Enables the back arrow, whose presses reach onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //显示无文本的等待框
        dialog = new LoadingDialog.Builder(this)
                .setCancelable(false)
                .setShowMessage(false)
                .create();
        //控件的初始化
        mNickName = findViewById(R.id.nickName);
        mDelete = findViewById(R.id.delete);
        //删除按钮的点击事件
        mDelete.setOnClickListener(this);
        //获取接收数据后的Intent
        Intent intent = getIntent();
        if (intent != null) {
            // The text is prefilled and the caret placed at its end.
            nickName = intent.getExtras().getString(KEY);
            mNickName.setText(nickName);
            mNickName.setSelection(mNickName.getText().length());
        }
        // The watcher is attached after the prefilling setText, so the initial text does not
        // enable confirm.
        mNickName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                Log.e("123", "beforeTextChanged: " + mNickName.getText());
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Log.e("123", "onTextChanged: " + mNickName.getText());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example with original "Tom": " Tom " trims to "Tom", which is unchanged, so
                // confirm stays disabled; "Tommy" (length 5) enables it; "T" (length 1) disables
                // it.
                String newNickname = mNickName.getText().toString().trim();
                int length = newNickname.length();
                if (nickName != null) {
                    //对昵称非空、长度在2-8个字及变化过的：“完成”按钮可点击；反之，按钮不可点击.
                    if (!TextUtils.isEmpty(newNickname)
                            && !nickName.equals(newNickname)
                            && length >= 2 && length <= 8) {
                        mess.setEnabled(true);
                    } else {
                        mess.setEnabled(false);
                    }
                } else {
                    // With no original nickname, only the emptiness and length rules apply.
                    if (!TextUtils.isEmpty(newNickname) && length >= 2 && length <= 8) {
                        mess.setEnabled(true);
                    } else {
                        mess.setEnabled(false);
                    }
                }
            }
        });
        mess.setOnClickListener(this);
    }

    /*
     * 处理点击事件
     * */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //清空昵称
            case R.id.delete:
                // Clearing the text fires the watcher, which sees an empty value and disables
                // confirm.
                mNickName.setText("");
                break;
            //保存修改，上传数据
            case R.id.toolbar01Mess:
                // The text is trimmed the same way the watcher checked it, so the value sent is
                // the one that was validated.
                String nickName = mNickName.getText().toString().trim();
                changeNickname(nickName);
                break;
        }
    }

    /*
     * 修改用户昵称
     * */
    private void changeNickname(final String nickName) {
        // When offline, only the network-error toast is shown and nothing is sent.
        if (NetworkStateUtils.isNetworkConnected(this)) {
            try {
                //输入网址
                String realPath = "https://api.shop.example/api/cht/app/v1/" + API_ACCOUNTMESSAGES;
                //获取本地令牌
                String token = LocalStroage.getLocalToken(this);
                //建立数据资源
                JSONObject requestJSON = new JSONObject();
                //将修改的用户昵称添加到数据中
                requestJSON.put("nick_name", nickName);
                //显示等待框
                dialog.show();
                //向服务端发起请求
                DataFromServices.postSendRequestByOkHttp(realPath, token, requestJSON, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // OkHttp calls onFailure off the main thread, so the toast and the dialog
                        // dismissal are posted with runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShortToast(ChangeNicknameActivity.this, R.string.networkErr, Gravity.BOTTOM);
                                //销毁等待框
                                dialog.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        //获取数据
                        final String responseStr = response.body().string();
                        // The body is read on the callback thread, and only the resulting string
                        // is used inside the UI-thread block.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    JSONObject responseJSON = new JSONObject(responseStr);
                                    int code = responseJSON.getInt("code");
                                    String message = responseJSON.getString("msg");
                                    //弹出状态信息
                                    ToastUtils.showShortToast(ChangeNicknameActivity.this, message, Gravity.BOTTOM);
                                    // The reply must be JSON with an integer "code" and a string
                                    // "msg"; otherwise the catch shows the network-error toast.
                                    if (code == 10009 || code == 10010) {//Token过期情况下
                                        //跳转到登录界面，关闭部分Activity并删除本地令牌，即重新登录
                                        Intent intent = new Intent(ChangeNicknameActivity.this, LoginorRegisterActivity.class);
                                        startActivity(intent);
                                        ActivityCollector.finishSome();
                                        LocalStroage.deleteToken(ChangeNicknameActivity.this);
                                    } else if (code == 0) {//获取数据成功之后的数据更新
                                        // The locally stored User is read, given the new nickname
                                        // and written back, so local storage matches the server.
                                        User u = LocalStroage.getLocalUser(ChangeNicknameActivity.this);
                                        u.setNick_name(nickName);
                                        LocalStroage.setLocalUser(ChangeNicknameActivity.this, u);
                                        //返回结果并关闭当前Activity
                                        setResult(RESULT_OK);
                                        finish();
                                    }
                                } catch (JSONException e) {
                                    e.getMessage();
                                    // A malformed reply gets the same network-error toast used for
                                    // connection failures.
                                    ToastUtils.showShortToast(ChangeNicknameActivity.this, R.string.networkErr, Gravity.BOTTOM);
                                }
                                //销毁等待框
                                dialog.dismiss();
                            }
                        });
                    }
                });
            } catch (JSONException e) {
                e.getMessage();
            }
        } else {
            // Offline branch: the confirm tap has no effect beyond this toast.
            ToastUtils.showShortToast(ChangeNicknameActivity.this, R.string.networkErr, Gravity.BOTTOM);
        }
    }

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
