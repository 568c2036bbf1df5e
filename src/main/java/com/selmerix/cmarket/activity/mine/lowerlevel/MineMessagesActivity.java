/*
 * Lists the user's messages of one type. Callers build the launch Intent with getIntent(Context,
 * int), which stores the type under KEY. onCreate reads the type back, sets up the toolbar and
 * RecyclerView, and calls getMessages. getMessages requests message/list with the type as a query
 * parameter through BaseActivity.getList. The callback shows the messages in a MessageAdapter, or
 * the empty-state text when none come back.
 */
package com.selmerix.cmarket.activity.mine.lowerlevel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.selmerix.cmarket.R;
import com.selmerix.cmarket.adapter.mine.MessageAdapter;
import com.selmerix.cmarket.base.BaseActivity;
import com.selmerix.cmarket.bean.Message;
import com.selmerix.cmarket.tools.VectorBarTools;

import java.util.List;

/**
 * 我的消息，按消息类型显示
 */
public class MineMessagesActivity extends BaseActivity {

    /**
     * Extra name shared by getIntent and onCreate; both must use it for the type to arrive.
     */
    private static final String KEY = "message_type";
    private final String API_MESSAGES = "message/list";
    private RecyclerView mRecyclerView;
    private TextView mNoMessages;

    /**
     * A static overload, separate from the inherited no-argument getIntent() that onCreate uses to
     * read the launch Intent.
     */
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

        Toolbar toolbar = findViewById(R.id.toolbar01);
        TextView title = findViewById(R.id.toolbar01Title);
        title.setText("我的消息");
        toolbar.setNavigationIcon(R.mipmap.fanhui_heise);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mRecyclerView = findViewById(R.id.recyclerView);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mNoMessages = findViewById(R.id.nomessages);
        // If the extra is missing, the type falls back to 1, so a plain Intent still loads type-1
        // messages.
        getMessages(getIntent().getIntExtra(KEY, 1));
    }

    private void getMessages(int messageType) {
        // For messageType 2 the URL ends in "?type=2"; the int is appended as plain text.
        getList("https://api.shop.example/api/app/v1/" + API_MESSAGES + "?type=" + messageType, Message.class, new OnListListener<Message>() {
            @Override
            public void onList(List<Message> list) {
                mRecyclerView.setAdapter(new MessageAdapter(list));
                // An empty result shows the nomessages text; any message hides it.
                mNoMessages.setVisibility(list.size() == 0 ? View.VISIBLE : View.GONE);
            }
        });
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
