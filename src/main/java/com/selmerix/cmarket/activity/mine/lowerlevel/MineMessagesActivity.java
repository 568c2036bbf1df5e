package com.selmerix.cmarket.activity.mine.lowerlevel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.selmerix.cmarket.R;
import com.selmerix.cmarket.activity.login_and_register.LoginorRegisterActivity;
import com.selmerix.cmarket.adapter.mine.MessageAdapter;
import com.selmerix.cmarket.base.ActivityCollector;
import com.selmerix.cmarket.base.BaseActivity;
import com.selmerix.cmarket.bean.Message;
import com.selmerix.cmarket.tools.DataFromServices;
import com.selmerix.cmarket.tools.LocalStroage;
import com.selmerix.cmarket.tools.ToastUtils;
import com.selmerix.cmarket.tools.VectorBarTools;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的消息，按消息类型显示
 */
public class MineMessagesActivity extends BaseActivity {

    private static final String KEY = "message_type";
    private final String API_MESSAGES = "message/list";
    private RecyclerView mRecyclerView;
    private TextView mNoMessages;

    public static Intent getIntent(Context context, int messageType) {
        Intent intent = new Intent(context, MineMessagesActivity.class);
        intent.putExtra(KEY, messageType);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mine_messages);
        VectorBarTools.setToolStatusBarColor(this, findViewById(android.R.id.content), R.color.color_white, true);
        VectorBarTools.MIUISetStatusBarLightMode(this, true);
        VectorBarTools.FlymeSetStatusBarLightMode(getWindow(), true);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar01);
        TextView title = (TextView) findViewById(R.id.toolbar01Title);
        title.setText("我的消息");
        toolbar.setNavigationIcon(R.mipmap.fanhui_heise);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mNoMessages = (TextView) findViewById(R.id.nomessages);
        getMessages(getIntent().getIntExtra(KEY, 1));
    }

    private void getMessages(int messageType) {
        String realPath = "https://api.shop.example/api/app/v1/" + API_MESSAGES + "?type=" + messageType;
        DataFromServices.getSendRequestByOkHttp(realPath, LocalStroage.getLocalToken(this), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShortToast(MineMessagesActivity.this, R.string.networkErr, Gravity.BOTTOM);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                final String responseStr = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showMessages(responseStr);
                    }
                });
            }
        });
    }

    private void showMessages(String responseStr) {
        try {
            JSONObject responseJSON = new JSONObject(responseStr);
            int code = responseJSON.getInt("code");
            String message = responseJSON.getString("msg");
            if (code == 10009 || code == 10010) {
                ToastUtils.showShortToast(this, message, Gravity.BOTTOM);
                startActivity(new Intent(this, LoginorRegisterActivity.class));
                ActivityCollector.finishSome();
                LocalStroage.deleteToken(this);
            } else if (code == 0) {
                JSONArray data = responseJSON.getJSONArray("data");
                Gson g = new Gson();
                List<Message> list = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    list.add(g.fromJson(data.getJSONObject(i).toString(), Message.class));
                }
                mRecyclerView.setAdapter(new MessageAdapter(list));
                mNoMessages.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
            } else {
                ToastUtils.showShortToast(this, message, Gravity.BOTTOM);
            }
        } catch (JSONException e) {
            e.getMessage();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
