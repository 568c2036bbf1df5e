/*
 * Shows one order's details, fetched from the server by order number. The order number and a
 * logistics flag arrive through the Intent built by setIntene and are restored from saved state.
 * initView binds the views and starts the first request. Each OkHttp response is posted as a
 * Message to MyHandler, which handles it on the main thread. For code 0, the handler parses the
 * "data" object with Gson and passes the Order to showMessages; codes 10009 and 10010 send the
 * user to login. showMessages fills in the status, refund panel, prices and dates, and for an
 * unpaid order starts a countdown whose finish triggers a pull-to-refresh that fetches the order
 * again.
 */
package com.selmerix.cmarket.activity.mine.lowerlevel;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.selmerix.cmarket.R;
import com.selmerix.cmarket.activity.home.SingleActivity;
import com.selmerix.cmarket.activity.login_and_register.LoginorRegisterActivity;
import com.selmerix.cmarket.base.ActivityCollector;
import com.selmerix.cmarket.base.BaseActivity;
import com.selmerix.cmarket.bean.Logistic;
import com.selmerix.cmarket.bean.Order;
import com.selmerix.cmarket.tools.DataFromServices;
import com.selmerix.cmarket.tools.LoadingDialog;
import com.selmerix.cmarket.tools.LocalStroage;
import com.selmerix.cmarket.tools.MeasureUtils;
import com.selmerix.cmarket.tools.NetworkStateUtils;
import com.selmerix.cmarket.tools.ToastUtils;
import com.selmerix.cmarket.tools.VectorBarTools;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailsActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Whether the refund detail panel is expanded. It starts true, so the first tap on mRefued_on
     * collapses the panel, and onClick flips it on each tap.
     */
    private boolean showRefuned = true;
    //订单编号
    private static final String KEY = "OrderDetails";
    /**
     * Bundle key for searchLogistic, used the same way as KEY in the launch extras and in the
     * saved-state bundle.
     */
    private static final String KEY_SEARCH = "OrderDetails_Search";
    private LoadingDialog dialog;
    /**
     * The last Order passed to showMessages. It stays null until the first successful response, so
     * onClick ignores taps on the product row before then.
     */
    private Order order;
    /**
     * Order number appended as the order_no query parameter in both detail requests.
     */
    private String order_no;
    /**
     * Read from the launch extras and written back in onSaveInstanceState, so it survives
     * recreation together with order_no.
     */
    private boolean searchLogistic;
    private RelativeLayout mRefuedRL;
    private TextView mTopOne;
    private TextView mConsgnee;
    private TextView mAddress;
    private TextView mPhone;
    private TextView mSellerName;
    private TextView mSerialNumber;
    private TextView mCreateTime;
    private TextView mPayType;
    private TextView mPayTime;
    private TextView mGoodsTime;
    private TextView mNumber;
    //运费
    private TextView mFreXian;
    /**
     * Actual shipping fee, or the free-shipping text when the fee is zero.
     */
    private TextView mYunfeiShi;
    /**
     * Discount line, shown negative and computed from the product total, order total and actual
     * shipping fee.
     */
    private TextView mFre;

    private TextView mNowMoney;
    private TextView mActual;
    private TextView mTitle;
    private TextView mPredictTime;
    private SmartRefreshLayout mRefresh;
    private RelativeLayout mGoSingleRV;
    private ImageView mImage, mImageV03;
    /**
     * Countdown text for an unpaid order. It is cleared whenever showMessages leaves status 1 with
     * a timer present, and when the timer finishes.
     */
    private TextView cuntDown;

    //待付款倒计时
    private class MyCountDownTimer extends CountDownTimer {
        /**
         * Element 0 is the total length in milliseconds handed to CountDownTimer, and elements 1
         * and 2 are the minutes and seconds shown. onTick counts these down itself instead of
         * deriving them from millisUntilFinished.
         */
        private long[] times;

        public MyCountDownTimer(long[] times) {
            // Ticks once per second, matching the one-second decrement of times[2] in onTick.
            super(times[0], 1000);
            this.times = times;
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Seconds borrow from minutes: {.., 2, 0} becomes {.., 1, 59}, and {.., 1, 5} becomes
            // {.., 1, 4}. When both are already zero, nothing changes until onFinish runs.
            if (times[2] == 0) {
                if (times[1] != 0) {
                    times[2] = 59;
                    times[1] = times[1] - 1;
                }
            } else {
                times[2] = times[2] - 1;
            }
            // Once the minutes reach zero, only seconds are shown, e.g. 0 min 42 s displays as
            // 42秒.
            if (times[1] == 0) {
                cuntDown.setText("距订单取消:" + times[2] + "秒");
            } else {
                cuntDown.setText("距订单取消:" + times[1] + "分" + times[2] + "秒");
            }
        }

        @Override
        public void onFinish() {
            cuntDown.setText("");
            // Marks the result OK so a caller that started this screen for a result learns the
            // order changed. autoRefresh then runs the refresh listener, which fetches the order
            // again so its new status is shown.
            setResult(RESULT_OK);
            mRefresh.autoRefresh();
        }
    }

    /**
     * At most one timer is referenced here. Status 1 cancels and replaces it, other statuses
     * cancel it, and onDestroy cancels it so no tick touches views after destruction.
     */
    private MyCountDownTimer mMyCountDownTimer;
    //退款
    private TextView mRefuedMoney_ti;
    private TextView mRefuedWater;
    private TextView mRefuedStatus;
    private TextView mRefuedMoney;
    private TextView mRefuedTime;
    private View view1;
    private TextView mRefued_on;
    private RelativeLayout mShowRefuned;

    /**
     * Builds the launch Intent with the order number and logistics flag under the same keys that
     * onCreate reads, so callers should start this screen through it.
     */
    public static Intent setIntene(Context context, String order_no, boolean searchLogistic) {
        Intent intent = new Intent(context, OrderDetailsActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(KEY, order_no);
        bundle.putBoolean(KEY_SEARCH, searchLogistic);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept and passed to initView, which needs it to tint the status bar.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_order_details, null);
        setContentView(view);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            order_no = bundle.getString(KEY);
            searchLogistic = bundle.getBoolean(KEY_SEARCH);
        }
        //从旋转了 不过方法在被回收之前saveInstance 获取
        if (savedInstanceState != null) {
            // This runs after the Intent has been read, so on recreation the saved values replace
            // the extras.
            order_no = savedInstanceState.getString(KEY);
            searchLogistic = savedInstanceState.getBoolean(KEY_SEARCH);
        }

        // Must follow the reads above, because initView ends with getMessages, which puts order_no
        // into the request URL.
        initView(view);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY, order_no);
        outState.putBoolean(KEY_SEARCH, searchLogistic);
    }

    private void initView(View view) {
        // White status bar with dark icons. The MIUI and Flyme calls apply the light mode on those
        // systems as well.
        VectorBarTools.setToolStatusBarColor(this, view, R.color.color_white, true);
        VectorBarTools.MIUISetStatusBarLightMode(this, true);
        VectorBarTools.FlymeSetStatusBarLightMode(this.getWindow(), true);
        Toolbar toolbar = findViewById(R.id.toolbar01);
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_white));
        TextView title = findViewById(R.id.toolbar01Title);
        title.setText("订单详情");
        title.setTextColor(getResources().getColor(R.color.black_87));
        toolbar.setNavigationIcon(R.mipmap.fanhui_heise);
        toolbar.setNavigationIcon(R.mipmap.fanhui_heise);
        // Clears the built-in title so only the centred custom TextView title is visible.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        // Not cancelable, so the user cannot dismiss it. It is closed when MyHandler finishes a
        // detail response or when getMessages gets a failure callback.
        dialog = new LoadingDialog
                .Builder(this)
                .setCancelable(false)
                .setShowMessage(false)
                .create();
        mGoSingleRV = findViewById(R.id.relativeLayout02);
        mTopOne = findViewById(R.id.top_one);
        //预计收货时间
        mPredictTime = findViewById(R.id.predict_time);
        cuntDown = findViewById(R.id.times);
        mConsgnee = findViewById(R.id.consgnee);
        mAddress = findViewById(R.id.address);
        mPhone = findViewById(R.id.phone);
        mImageV03 = findViewById(R.id.image03);
        mSellerName = findViewById(R.id.sellerName);
        mImage = findViewById(R.id.image);
        mTitle = findViewById(R.id.title);
        mNowMoney = findViewById(R.id.nowMoney);
        mNumber = findViewById(R.id.number);
        mFreXian = findViewById(R.id.freight_xian);
        // Strikes through the original freight price. ANTI_ALIAS_FLAG is set again because
        // setFlags replaces every existing paint flag.
        mFreXian.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        mYunfeiShi = findViewById(R.id.yunfeiShi);
        mFre = findViewById(R.id.freight);
        mActual = findViewById(R.id.actual);
        mSerialNumber = findViewById(R.id.serialNumber);
        mPayType = findViewById(R.id.payType);
        mCreateTime = findViewById(R.id.createTime);
        mPayTime = findViewById(R.id.payTime);
        mGoodsTime = findViewById(R.id.goodsTime);
        mRefresh = findViewById(R.id.refresh);
        view1 = findViewById(R.id.view);
        //退款
        mRefuedRL = findViewById(R.id.constraint_Layout05);
        mShowRefuned = findViewById(R.id.showRefuned);
        mRefued_on = findViewById(R.id.refued_on);
        mRefuedWater = findViewById(R.id.refuedWater);
        mRefuedStatus = findViewById(R.id.refuedStatus);
        mRefuedMoney_ti = findViewById(R.id.refuedMoney_ti);
        mRefuedMoney = findViewById(R.id.refuedMoney);
        mRefuedTime = findViewById(R.id.refuedTime);

        getString(R.string.money);
        // Pull-to-refresh checks the network first. When offline, it ends the refresh at once so
        // the spinner does not stay visible, then shows the network error toast.
        mRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                if (NetworkStateUtils.isNetworkConnected(OrderDetailsActivity.this)) {
                    getMessagesForRefresh();
                } else {
                    mRefresh.finishRefresh();
                    ToastUtils.showShortToast(OrderDetailsActivity.this, R.string.networkErr, Gravity.BOTTOM);
                }
            }
        });
        // The first load goes through getMessages, which shows the blocking dialog. Later
        // refreshes use getMessagesForRefresh, which shows no dialog.
        getMessages();
        mRefued_on.setOnClickListener(this);
        mGoSingleRV.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.relativeLayout02:
                // Opens the product page for the order's group, passing its small picture. Taps
                // before any order has loaded do nothing.
                if (order != null) {
                    Intent intent = SingleActivity.getIntent(OrderDetailsActivity.this, order.getGroup_id(),
                            order.getSmall_pic());
                    startActivity(intent);
                }
                break;
            case R.id.refued_on:
                if (showRefuned) {
                    showRefuned = false;
                    // setCompoundDrawables draws only within the drawable's bounds, so the bounds
                    // are set first; without them the arrow would not appear. The down arrow goes
                    // with the collapsed state and the up arrow with the expanded one.
                    Drawable dr = getResources().getDrawable(R.mipmap.xiala);
                    dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
                    mRefued_on.setCompoundDrawables(null, null, dr, null);
                    mShowRefuned.setVisibility(View.GONE);
                } else {
                    showRefuned = true;
                    Drawable dr = getResources().getDrawable(R.mipmap.shangla);
                    dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
                    mRefued_on.setCompoundDrawables(null, null, dr, null);
                    mShowRefuned.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    //展示请求
    private static class MyHandler extends Handler {
        /**
         * Static class holding only a weak reference, so queued messages do not keep a finished
         * activity in memory. Each use re-reads get() instead of keeping a strong copy.
         */
        public WeakReference<OrderDetailsActivity> mWeakReference;

        public MyHandler(OrderDetailsActivity acticity) {
            mWeakReference = new WeakReference<>(acticity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //页面已销毁则不再处理
            if (mWeakReference.get() == null || mWeakReference.get().isDestroyed()) {
                return;
            }
            //okhttp返回的数据
            String responseStr = (String) msg.obj;
            // what 0 carries an order detail response and what 1 a logistics response. Both are
            // raw JSON strings of the form {code, msg, data}.
            switch (msg.what) {
                case 0:
                    try {
                        // getInt, getString and getJSONObject throw JSONException when a key is
                        // missing or the body is not JSON. That path ends in the network error
                        // toast.
                        JSONObject responseJSON = new JSONObject(responseStr);
                        int code = responseJSON.getInt("code");
                        String message = responseJSON.getString("msg");
                        // For these two codes the steps are: show the server message, open the
                        // login screen, finish the activities tracked by ActivityCollector, then
                        // delete the stored token.
                        if (code == 10009 || code == 10010) {
                            ToastUtils.showShortToast(mWeakReference.get(), message, Gravity.BOTTOM);
                            Intent intent = new Intent(mWeakReference.get(), LoginorRegisterActivity.class);
                            mWeakReference.get().startActivity(intent);
                            ActivityCollector.finishSome();
                            LocalStroage.deleteToken(mWeakReference.get());
                        } else if (code == 0) {
                            JSONObject data = responseJSON.getJSONObject("data");
                            String dataString = data.toString();
                            Gson g = new Gson();
                            // Gson maps the "data" object onto Order by field name, and the whole
                            // object is handed to showMessages.
                            Order order = g.fromJson(dataString, Order.class);
                            mWeakReference.get().showMessages(order);
                        } else {
                            ToastUtils.showShortToast(mWeakReference.get(), message, Gravity.BOTTOM);
                        }

                    } catch (JSONException e) {
                        e.getMessage();
                        ToastUtils.showShortToast(mWeakReference.get(), R.string.networkErr, Gravity.BOTTOM);
                    }
                    // Runs after every branch, including the exception branch, so both the
                    // pull-to-refresh spinner and the loading dialog are always closed. Whichever
                    // of the two was not showing is left unaffected.
                    mWeakReference.get().mRefresh.finishRefresh();
                    mWeakReference.get().dialog.dismiss();
                    break;
                // Logistics responses close neither the spinner nor the dialog. A non-zero code
                // other than the login codes is ignored without a toast.
                case 1:
                    try {
                        JSONObject responseJSON = new JSONObject(responseStr);
                        int code = responseJSON.getInt("code");
                        String message = responseJSON.getString("msg");
                        if (code == 10009 || code == 10010) {
                            ToastUtils.showShortToast(mWeakReference.get(), message, Gravity.BOTTOM);
                            Intent intent = new Intent(mWeakReference.get(), LoginorRegisterActivity.class);
                            mWeakReference.get().startActivity(intent);
                            ActivityCollector.finishSome();
                            LocalStroage.deleteToken(mWeakReference.get());
                        } else if (code == 0) {
                            JSONObject data = responseJSON.getJSONObject("data");
                            String dataStr = data.toString();
                            Gson g = new Gson();
                            Logistic logistic = g.fromJson(dataStr, Logistic.class);
                            mWeakReference.get().showLogistics(logistic);
                        }
                    } catch (JSONException e) {
                        e.getMessage();
                        ToastUtils.showShortToast(mWeakReference.get(), R.string.networkErr, Gravity.BOTTOM);
                    }
                    break;
            }
        }
    }

    /**
     * Created during field initialisation so both request methods can post responses to it.
     */
    private MyHandler mHandle = new MyHandler(this);

    private void getMessages() {
        // When offline, nothing is sent and the dialog is never shown, so there is nothing to
        // dismiss.
        if (NetworkStateUtils.isNetworkConnected(this)) {
            String s = "https://api.market.example/api/cht/app/v1/order/detail?order_no=" + order_no;
            dialog.show();
            DataFromServices.getSendRequestByOkHttp(s, LocalStroage.getLocalToken(this)
                    , new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // OkHttp calls back off the main thread, so the dialog and toast are
                            // touched through runOnUiThread.
                            OrderDetailsActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    OrderDetailsActivity.this.dialog.dismiss();
                                    ToastUtils.showShortToast(OrderDetailsActivity.this, R.string.networkErr, Gravity.BOTTOM);
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The body is read on the callback thread. Only the resulting string
                            // crosses to the main thread, inside a what 0 Message.
                            String responseStr = response.body().string();
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = responseStr;
                            mHandle.sendMessage(msg);
                        }
                    });
        } else {
            ToastUtils.showShortToast(this, R.string.networkErr, Gravity.BOTTOM);
        }
    }

    /**
     * Used only by the refresh listener, which has already checked the network. Its success path
     * reaches the same handler case as getMessages, and a failure ends the refresh animation.
     */
    private void getMessagesForRefresh() {
        String s = "https://api.market.example/api/cht/app/v1/order/detail?order_no=" + order_no;
        DataFromServices.getSendRequestByOkHttp(s, LocalStroage.getLocalToken(this)
                , new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        OrderDetailsActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mRefresh.finishRefresh();
                                dialog.dismiss();
                                ToastUtils.showShortToast(OrderDetailsActivity.this, R.string.networkErr, Gravity.BOTTOM);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String responseStr = response.body().string();
                        Message msg = new Message();
                        msg.what = 0;
                        msg.obj = responseStr;
                        mHandle.sendMessage(msg);
                    }
                });
    }

    private void showMessages(Order order) {
        // Kept so onClick can open the product page for this order.
        this.order = order;
        int consumer_status = order.getConsumer_status();
        // Expected arrival time is shown only for statuses 3, 4 and 5, the same statuses that show
        // 待收货 below.
        if (consumer_status == 3 || consumer_status == 4 || consumer_status == 5) {
            mPredictTime.setText("预计收货时间: " + order.getExpect_reach_time());
            mPredictTime.setVisibility(View.VISIBLE);
        } else {
            mPredictTime.setVisibility(View.GONE);
        }
        // The refund panel appears only for status 0 with a refund record, meaning refundment is
        // non-null and its id is not -1. Every other status hides it.
        switch (consumer_status) {
            case 0:
                mRefuedRL.setVisibility(View.VISIBLE);
                Order.RefundmentBean refundmentBean = order.getRefundment();
                if (refundmentBean != null && refundmentBean.getId() != -1) {
                    try {
                        // Refund status 5 shows as refunded, with the refund time. Any other value
                        // shows as in progress and hides the time row.
                        if (order.getRefundment().getStatus() == 5) {
                            mRefued_on.setText("退款成功");
                            mRefuedStatus.setText("已退款");
                            mRefuedTime.setVisibility(View.VISIBLE);
                            mRefuedTime.setText("退款时间:    " + order.getRefundment().getUpdate_time());
                        } else {
                            mRefued_on.setText("退款中");
                            mRefuedStatus.setText("退款中");
                            mRefuedTime.setVisibility(View.GONE);
                        }
                        mRefuedWater.setText("退款流水号:    " + order.getRefundment().getRefund_no());
                        // Amounts are integers in hundredths, so 1999 is shown as 19.99.
                        mRefuedMoney.setText(String.format("%.2f", order.getRefundment().getActual_refund_amount() * 0.01));
                    } catch (Exception e) {
                        e.getMessage();
                    }
                } else {
                    //没有退款记录（id为-1）时不显示退款
                    mRefuedRL.setVisibility(View.GONE);
                }
                break;
            default:
                mRefuedRL.setVisibility(View.GONE);
        }
        // Sets the header text by status. For every status except 1, an existing timer is
        // cancelled and its text cleared, but the field is left non-null.
        switch (consumer_status) {
            case 0:
                mTopOne.setText("交易关闭");
                if (mMyCountDownTimer == null) {

                } else {
                    cuntDown.setText("");
                    mMyCountDownTimer.cancel();
                }
                break;
            case 1:
                mTopOne.setText("等待买家付款");
                // The old timer is cancelled and dropped before a new one is built, so repeated
                // refreshes of an unpaid order never run two timers.
                if (mMyCountDownTimer != null) {
                    mMyCountDownTimer.cancel();
                    mMyCountDownTimer = null;
                }
                // The array from MeasureUtils feeds MyCountDownTimer directly. Its first element
                // is the timer length, and a negative value means no timer is started.
                long[] times = MeasureUtils.getCountDownTime(order.getCreate_time(),
                        307000);
                if (times[0] >= 0) {
                    mMyCountDownTimer = new MyCountDownTimer(times);
                    mMyCountDownTimer.start();
                }
                break;
            case 2:
                mTopOne.setText("拼单中");
                if (mMyCountDownTimer == null) {

                } else {
                    cuntDown.setText("");
                    mMyCountDownTimer.cancel();
                }
                break;
            case 3:
            case 4:
            case 5:
                mTopOne.setText("待收货");
                if (mMyCountDownTimer == null) {

                } else {
                    cuntDown.setText("");
                    mMyCountDownTimer.cancel();
                }
                break;
            case 6:
                mTopOne.setText("待评价");
                if (mMyCountDownTimer == null) {

                } else {
                    cuntDown.setText("");
                    mMyCountDownTimer.cancel();
                }
                break;
            case 7:
                mTopOne.setText("订单已删除");
                if (mMyCountDownTimer == null) {

                } else {
                    cuntDown.setText("");
                    mMyCountDownTimer.cancel();
                }
                break;
            case 8:
                mTopOne.setText("交易已完成");
                if (mMyCountDownTimer == null) {

                } else {
                    cuntDown.setText("");
                    mMyCountDownTimer.cancel();
                }
                break;
        }
        //收货人
        mConsgnee.setText("收货人：" + order.getAddress().getConsignee_name());
        //电话
        mPhone.setText(order.getAddress().getConsignee_tel());
        //地址
        mAddress.setText("收货地址：" +
                order.getAddress().getConsignee_address());
        //运费
        String freXianStr = String.format("%.2f", order.getLogistics_fee() * 0.01);
        // Original logistics fee with the currency prefix, shown struck through; e.g. 800 gives
        // 8.00.
        mFreXian.setText(getResources().getString(R.string.money) + freXianStr);
        //运费
        if (order.getActual_logistics_fee() == 0) {
            // A zero actual fee shows the free-shipping text instead of 0.00.
            mYunfeiShi.setText("免运费");
        } else {
            String yunfeiStr = String.format("%.2f", order.getActual_logistics_fee() * 0.01);
            mYunfeiShi.setText(getResources().getString(R.string.money) + yunfeiStr);
        }
        //优惠
        String stringFre = String.format("%.2f", (order.getProduct_amount_total() - order.getOrder_amount_total()
                + order.getActual_logistics_fee()) * 0.01);
        // Discount = product total − order total + actual shipping fee. For example, 10000 − 9500
        // + 500 = 1000, shown as "-" plus the currency string, a space and 10.00.
        mFre.setText("-" + getResources().getString(R.string.money) + " " + stringFre);
        try {
            // Image URLs are the picture host followed by the relative paths from the order. Any
            // exception while starting the loads is swallowed, leaving the images unset.
            Glide.with(this).load("https://pic.market.example" + order.getSmall_pic())
                    .into(mImage);
            Glide.with(this).load("https://pic.market.example" + order.getShop_avatar())
                    .into(mImageV03);
        } catch (Exception e) {
            e.getMessage();
        }
        //店铺名字
        mSellerName.setText(order.getShop_name());
        //标题
        mTitle.setText(order.getGroup_title());
        //单价
        String moneys = String.format("%.2f",
                (order.getProduct_price() - order.getProduct_discount()) * 0.01);
        // Unit price is product price minus product discount, e.g. 2990 − 500 shows 24.90.
        mNowMoney.setText(moneys);
        //数量
        mNumber.setText(order.getNum() + "");
        //实付款
        String actualStr = String.format("%.2f", order.getOrder_amount_total() * 0.01);
        // Actual payment is the order total, e.g. 9500 shows 95.00.
        mActual.setText(actualStr);

        //订单编号
        mSerialNumber.setText("订单编号:    " + order.getOrder_no());
        //支付方式
        String typeStr = "";
        // pay_type 1 is WeChat Pay and 2 is Alipay. Any other number, or an empty or missing
        // pay_type, leaves the payment method blank.
        int type = TextUtils.isEmpty(order.getPay_type()) ? 0 : Integer.parseInt(order.getPay_type());
        if (type == 1) {
            typeStr = "微信支付";
        } else if (type == 2) {
            typeStr = "支付宝支付";
        }
        mPayType.setText("支付方式:    " + typeStr);
        //创建时间
        mCreateTime.setText("创建时间:    " + order.getCreate_time());
        // Visibility is set in both branches because a refresh reuses the same views, so a row
        // hidden earlier must be shown again once the time appears.
        if (TextUtils.isEmpty(order.getPay_time())) {
            mPayTime.setVisibility(View.GONE);
        } else {
            mPayTime.setText("付款时间:    " + order.getPay_time());
            mPayTime.setVisibility(View.VISIBLE);
        }
        if (TextUtils.isEmpty(order.getDelivery_time())) {
            mGoodsTime.setVisibility(View.GONE);
        } else {
            mGoodsTime.setText("发货时间:    " + order.getDelivery_time());
            mGoodsTime.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called for what 1 messages. It reads the trace list and takes its last element.
     */
    private void showLogistics(Logistic logistic) {
        List<Logistic.TracesBean> beanList = logistic.getTraces();

        //确定位置
        Logistic.TracesBean bean = beanList.get(beanList.size() - 1);
    }

    //监听Menu
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home arrow closes the screen. Any other item goes to the superclass.
        boolean result = true;
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        //页面销毁时停止待付款倒计时
        if (mMyCountDownTimer != null) {
            // Cancelling here stops onTick from writing to cuntDown and stops onFinish from
            // calling setResult and autoRefresh after the activity is gone.
            mMyCountDownTimer.cancel();
        }
        super.onDestroy();
    }
}
