/*
 * Shows one order's shipment: carrier name, tracking number, a status title chosen from
 * consumer_status, the order's small picture and a list of tracking traces fetched from the
 * server. The Order arrives as a Parcelable extra built by setIntent and is saved in
 * onSaveInstanceState, so a recreated activity gets it back. initView starts the first fetch
 * behind a blocking loading dialog, while pull-to-refresh fetches without it. Both fetches hand
 * the response string to MyHandler with what 1, which parses it on the main thread, fills
 * LogisticAdapter with the traces in reversed order, and ends both the dialog and the refresh
 * animation. Server codes 10009 and 10010 send the user to LoginorRegisterActivity and delete the
 * stored token.
 */
package com.selmerix.cmarket.activity.mine.lowerlevel;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.selmerix.cmarket.R;
import com.selmerix.cmarket.activity.login_and_register.LoginorRegisterActivity;
import com.selmerix.cmarket.adapter.mine.LogisticAdapter;
import com.selmerix.cmarket.base.ActivityCollector;
import com.selmerix.cmarket.bean.Logistic;
import com.selmerix.cmarket.bean.Order;
import com.selmerix.cmarket.tools.DataFromServices;
import com.selmerix.cmarket.tools.LoadingDialog;
import com.selmerix.cmarket.tools.LocalStroage;
import com.selmerix.cmarket.tools.NetworkStateUtils;
import com.selmerix.cmarket.tools.ToastUtils;
import com.selmerix.cmarket.tools.VectorBarTools;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class LogisticsMessagesActivity extends AppCompatActivity{

    /**
     * The same key is used for the intent extra and for saved state, so both places read and write
     * one slot.
     */
    private static final String KEY="LogisticsMessages";
    private LoadingDialog dialog;
    private TextView mExpressCompany;
    private TextView mExpressId;
    private ImageView mTitleImage;
    private TextView mtitle;
    private RecyclerView mRecycclerView;
    private Order order;
    private LogisticAdapter adapter;
    private SmartRefreshLayout mRefresh;
    /**
     * Built at field initialization on the thread constructing the activity, so messages are
     * handled there; it holds the activity only weakly.
     */
    private MyHandler mHandle=new MyHandler(this);


    /**
     * Callers should start this screen through this method so the extra is stored under KEY, where
     * onCreate looks for it.
     */
    public static Intent setIntent(Context context, Order order){
        Intent intent=new Intent(context,LogisticsMessagesActivity.class);
        Bundle bundle=new Bundle();
        bundle.putParcelable(KEY,order);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view= LayoutInflater.from(this).inflate(R.layout.activity_logistics_messages,null);
        setContentView(view);

        Intent intent=getIntent();
        if (intent!=null){
            order=intent.getExtras().getParcelable(KEY);
        }
        // Read after the intent, so on recreation the saved order replaces the one from the
        // intent.
        if (savedInstanceState!=null){
            order=savedInstanceState.getParcelable(KEY);
        }

        // Runs after order is set, because initView starts the fetch, which reads order's address.
        initView(view);

    }

    private void initView(View view) {
        VectorBarTools.setToolStatusBarColor(this,view,R.color.color_white,true);
        VectorBarTools.MIUISetStatusBarLightMode(this,true);
        VectorBarTools.FlymeSetStatusBarLightMode(this.getWindow(),true);

        Toolbar toolbar01=findViewById(R.id.toolbar01);
        toolbar01.setBackgroundColor(this.getResources().getColor(R.color.color_white));
        TextView title=findViewById(R.id.toolbar01Title);
        title.setText("物流信息");
        title.setTextColor(this.getResources().getColor(R.color.black_87));
        toolbar01.setNavigationIcon(R.mipmap.fanhui_heise);
        toolbar01.setNavigationIcon(R.mipmap.fanhui_heise);
        toolbar01.setTitle("");
        this.setSupportActionBar(toolbar01);
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        dialog=new LoadingDialog.Builder(this)
                .setCancelable(false)
                .setShowMessage(false)
                .create();

        mTitleImage=findViewById(R.id.imageTitle);
        mtitle=findViewById(R.id.title);
        mExpressCompany=findViewById(R.id.expressCompany);
        mExpressId=findViewById(R.id.expressID);
        mRecycclerView=findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager=new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecycclerView.setLayoutManager(layoutManager);
        // Starts empty; MyHandler replaces the list through setLists once traces arrive.
        adapter=new LogisticAdapter(new ArrayList<Logistic.TracesBean>());
        mRecycclerView.setAdapter(adapter);
        mRefresh=findViewById(R.id.refresh);
        mRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // When offline, the refresh is ended here, because no request will reach
                // MyHandler's finishRefresh.
                if (NetworkStateUtils.isNetworkConnected(LogisticsMessagesActivity.this)){
                    getLogisticMessagesWithFresh();
                }else {
                    mRefresh.finishRefresh();
                    ToastUtils.showShortToast(LogisticsMessagesActivity.this,R.string.networkErr, Gravity.BOTTOM);
                }
            }
        });

        // Load-more is turned off, so only pull-to-refresh starts a new fetch.
        mRefresh.setEnableLoadmore(false);


        // The fetch is asynchronous, so showMessages fills the header before any traces arrive.
        getLogisticMessages();
        showMessages(order);
    }

    private void getLogisticMessages() {
        if (NetworkStateUtils.isNetworkConnected(this)){
            // The carrier code and tracking number come from the order's address and go into the
            // query as order_logistics_code and order_logistics_num.
            String logistics_code=order.getAddress().getLogistics_code();
            String express_no= order.getAddress().getExpress_no();
            // Only the first fetch shows the dialog; the refresh path uses the refresh header
            // instead.
            dialog.show();
            DataFromServices.getSendRequestByOkHttp("https://api.market.example/api/cht/app/v1/logistics/list?order_logistics_code="+logistics_code
                    +"&order_logistics_num="+express_no, LocalStroage.getLocalToken(this), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    LogisticsMessagesActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Only the dialog is closed here, since no refresh is running for this
                            // first fetch.
                            dialog.dismiss();
                            ToastUtils.showShortToast(LogisticsMessagesActivity.this,R.string.networkErr, Gravity.BOTTOM);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseStr=response.body().string();
                    Message msg=new Message();
                    msg.what=1;
                    msg.obj=responseStr;
                    mHandle.sendMessage(msg);
                }
            });
        }else {
            ToastUtils.showShortToast(this,R.string.networkErr, Gravity.BOTTOM);
        }
    }

    /**
     * Has no connectivity check of its own; the refresh listener checks before calling it. On
     * failure it ends the refresh rather than closing the dialog.
     */
    private void getLogisticMessagesWithFresh() {

        DataFromServices.getSendRequestByOkHttp("https://api.market.example/api/cht/app/v1/logistics/list?order_logistics_code="+order.getAddress().getLogistics_code()
                +"&order_logistics_num="+order.getAddress().getExpress_no(), LocalStroage.getLocalToken(this), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                LogisticsMessagesActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mRefresh.finishRefresh();
                        ToastUtils.showShortToast(LogisticsMessagesActivity.this,R.string.networkErr, Gravity.BOTTOM);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr=response.body().string();
                Message msg=new Message();
                // Uses the same what as the first fetch, so MyHandler cannot tell the two apart
                // and closes both the dialog and the refresh.
                msg.what=1;
                msg.obj=responseStr;
                mHandle.sendMessage(msg);
            }
        });
    }


    /**
     * Fills the header from the order, and does nothing when order is null. Statuses 0, 1, 2, 3, 4
     * and 8 each set their own title; 5, 6, 7 and any other value leave the title as it was. For
     * example, status 8 sets the signed-for text.
     */
    private void showMessages(Order order) {
        if (order!=null){
            mExpressCompany.setText("快递公司: "+order.getAddress().getLogistics_name());
            mExpressId.setText("快递单号: "+order.getAddress().getExpress_no());
            switch (order.getConsumer_status()){
                case 4:
                    mtitle.setText("用户待收货");
                    break;
                case 3:
                    mtitle.setText("包裹还未发货");
                    break;
                case 2:
                    mtitle.setText("用户已付款");
                    break;
                case 1:
                    mtitle.setText("等待用户付款");
                    break;
                case 0:
                    mtitle.setText("交易失败");
                    break;
                case 5:
                case 6:
                case 7:
                    break;
                case 8:
                    mtitle.setText("包裹已被签收");
                    break;
                default:break;
            }

            // The picture URL is the picture host with getSmall_pic() appended directly, with no
            // separator added.
            Glide.with(this).load("https://pic.market.example"+order.getSmall_pic()).into(mTitleImage);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the order across recreation; onCreate reads it back under KEY.
        outState.putParcelable(KEY,order);
    }

    /**
     * Static with a weak reference, so pending replies do not keep a closed screen alive.
     */
    private static class MyHandler extends Handler {
        WeakReference<LogisticsMessagesActivity> mWeakReference;
        public MyHandler(LogisticsMessagesActivity activity){
            mWeakReference=new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //页面已销毁则不再处理
            if (mWeakReference.get()==null){
                return;
            }
            String responseStr= (String) msg.obj;
            switch (msg.what){
                case 1:
                    try {
                        JSONObject responseJSON=new JSONObject(responseStr);
                        int code=responseJSON.getInt("code");
                        String message=responseJSON.getString("msg");
                        // Codes 10009 and 10010 are checked first: show the server's msg, open the
                        // login screen, finish screens through ActivityCollector and delete the
                        // stored token.
                        if (code==10009||code==10010){
                            ToastUtils.showShortToast(mWeakReference.get(),message,Gravity.BOTTOM);
                            Intent intent=new Intent(mWeakReference.get(), LoginorRegisterActivity.class);
                            mWeakReference.get().startActivity(intent);
                            ActivityCollector.finishSome();
                            LocalStroage.deleteToken(mWeakReference.get());
                        }else if (code==0){
                            // On code 0 the data object is turned back into a string so Gson can
                            // map it onto Logistic.
                            JSONObject data=responseJSON.getJSONObject("data");
                            String dataStr=data.toString();
                            Gson g=new Gson();
                            Logistic logistic=g.fromJson(dataStr,Logistic.class);

                            List<Logistic.TracesBean> lists= logistic.getTraces();
                            // Reverses the list in place before it reaches the adapter, so traces
                            // [A, B, C] from the server are shown as C, B, A.
                            Collections.reverse(lists);
                            mWeakReference.get().adapter.setLists(lists);
                            mWeakReference.get().adapter.notifyDataSetChanged();
                        }else {
                            // Any other code only shows the server's msg, and the current list
                            // stays as it was.
                            ToastUtils.showShortToast(mWeakReference.get(),message,Gravity.BOTTOM);
                        }
                    }catch (JSONException e){
                        e.getMessage();
                        ToastUtils.showShortToast(mWeakReference.get(),R.string.networkErr, Gravity.BOTTOM);
                    }

                    // Both closing calls run for every reply, because either fetch path may have
                    // sent it.
                    mWeakReference.get().dialog.dismiss();

                    mWeakReference.get().mRefresh.finishRefresh();
            }
        }
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b;
        switch (item.getItemId()){
            // The toolbar's up arrow closes the screen; other items go to the default handling.
            case android.R.id.home:
                finish();
                b=true;
                break;
            default: b=super.onOptionsItemSelected(item);break;

        }
        return b;
    }
}
