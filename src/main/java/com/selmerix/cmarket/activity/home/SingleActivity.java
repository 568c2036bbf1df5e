/*
 * Shows the detail page of one group-buy item and lets a logged-in user choose a quantity and go
 * on to ConfirmActivity. onCreate reads the group id and image from the intent or the saved state,
 * builds the views, shows a loading dialog and posts the id to the detail endpoint. The response
 * body goes to MyHandler on the main thread, which parses it into singleCuisine and calls
 * showMessages to fill the banner, prices, purchase progress and countdown. Pull-to-refresh
 * repeats the same request. The buy button opens a bottom dialog whose add, minus and confirm
 * buttons share this activity's onClick.
 */
package com.selmerix.cmarket.activity.home;

import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.text.Html;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jude.rollviewpager.RollPagerView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.selmerix.cmarket.R;
import com.selmerix.cmarket.activity.home.nextlevel.ConfirmActivity;
import com.selmerix.cmarket.adapter.mine.SingleRollPagerAdapter;
import com.selmerix.cmarket.base.BaseActivity;
import com.selmerix.cmarket.bean.SingleCuising;
import com.selmerix.cmarket.tools.DataFromServices;
import com.selmerix.cmarket.tools.HTMLImageGetter;
import com.selmerix.cmarket.tools.LoadingDialog;
import com.selmerix.cmarket.tools.LocalStroage;
import com.selmerix.cmarket.tools.MeasureUtils;
import com.selmerix.cmarket.tools.NetworkStateUtils;
import com.selmerix.cmarket.tools.ToastUtils;
import com.selmerix.cmarket.tools.VectorBarTools;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class SingleActivity extends BaseActivity implements View.OnClickListener {
    /**
     *  团购券单品界面 activity
     */

    private static final String KEY = "Single";
    /**
     * Key for the image string, used as an intent extra and in the saved state.
     */
    private static final String KEY_IMG = "SingleIMG";
    /**
     * Relative path of the detail request, joined to a fixed base address in setMessages.
     */
    private final String API_SINGLE = "group/detail";
    /**
     * Sent as the "group_id" request parameter; it is -1 when the launching intent has no id
     * extra.
     */
    private int group_id;
    private SmartRefreshLayout mRefresh;
    private RollPagerView mRollPagerView;
    private TextView mTitleTv;
    private TextView mNowMoneyTv;
    private ProgressBar mProgressBar;
    private TextView mProgress;
    private TextView mFrom;
    private TextView mDromDescribe;
    private TextView mGoShare;
    private ImageView mBack;
    private TextView mTextEnd;
    private ConstraintLayout mCountDownC;
    private TextView mSeconds;
    private TextView mMinutes;
    private TextView mHour;
    /**
     * Starts with only the image passed in the intent, so the banner has a page before the
     * response arrives; showMessages then swaps in the server's banner list.
     */
    private SingleRollPagerAdapter   adapter;
    private Dialog bottomDialog ;
    private LoadingDialog dialog;
    /**
     * Holds the activity only weakly, so a pending response message does not keep a finished
     * activity alive.
     */
    private MyHandler mHandler = new MyHandler(this);
    private ImageView mImageView;
    private HTMLImageGetter imgGetter;
    private TextView mSubTitle;
    /**
     * Only one timer runs at a time; showMessages cancels the old one before making a new one, and
     * onDestroy cancels the last one.
     */
    private MyCountDownTimer mMyCountDownTimer;
    private String image;
    private TextView mHowMuch;
    /**
     * Bound only when the buy dialog is built, so the add, minus and confirm clicks depend on that
     * dialog having been opened first.
     */
    private TextView mNumber;

    /**
     *  赋值
     * @param singleSuisine
     */
    private void showMessages(SingleCuising singleSuisine) {
        // Called from MyHandler with freshly parsed data; a null argument leaves every view
        // unchanged.
        if (singleSuisine != null){
            String detail = singleSuisine.getDetail();
            List<String> lists = singleSuisine.getBanner();
            // Gson fills List fields with ArrayList by default, which is what lets this cast
            // succeed for parsed data.
            adapter.setLists((ArrayList<String>) lists);
            adapter.notifyDataSetChanged();
            if(TextUtils.isEmpty(singleSuisine.getSubtitle())){
                // INVISIBLE rather than GONE, so the layout keeps its space when there is no
                // subtitle.
                mSubTitle.setVisibility(View.INVISIBLE);
            }else {
                mSubTitle.setVisibility(View.VISIBLE);
            }
            mSubTitle.setText(singleSuisine.getSubtitle());
            int type = singleSuisine.getType();
            mTitleTv.setText(singleSuisine.getTitle());
            // Prices are stored in hundredths: a discount_price of 1999 is shown as "19.99".
            mNowMoneyTv .setText(String.format("%.2f",singleSuisine.getDiscount_price()*0.01));
            // Buying is turned off when no stock remains (for example total 100 and freeze 100) or
            // when the status is anything but 4.
            if((singleSuisine.getTotal_inventory() - singleSuisine.getFreeze_inventory())==0 || singleSuisine.getStatus() != 4){
                mGoShare.setEnabled(false);
            }
            Pattern pattern = Pattern.compile("\\d+");
            // With no attribute values the matcher runs on an empty string, so find() fails and
            // the per-jin text is cleared.
            Matcher matcher = pattern.matcher(singleSuisine.getAttr_value().isEmpty() ? "" : singleSuisine.getAttr_value().get(0).getAttr_value());
            // Only the first run of digits in the first attribute value is used; "2x5" yields 2.
            // Example: discount_price 2000 with an attribute containing "10" gives 20.00 * 0.5 /
            // 10 = "1.00元/斤". With no digits there is no price per jin.
            if (matcher.find()) {
                String result = matcher.group();
                String perUnitPrice = String.format("%.2f",(singleSuisine.getDiscount_price() * 0.01) * 0.5 / Integer.parseInt(result));
                mHowMuch.setText(perUnitPrice + "元/斤");
            } else {
                mHowMuch.setText("");
            }
            Log.e("123", "showMessages: " + singleSuisine);
            // Status 4 counts down to the end time and status 2 counts down to the start. Statuses
            // 5 and 6 hide the countdown. Any other status also hides it but still starts a timer.
            // A refresh first stops the timer of the last load.
            if (mMyCountDownTimer != null) {
                mMyCountDownTimer.cancel();
            }
            switch (singleSuisine.getStatus()) {
                case 4:
                    mTextEnd.setText("距结束");
                    // The returned array drives MyCountDownTimer: index 0 is the total length in
                    // milliseconds, and indexes 2 to 4 are the hours, minutes and seconds it
                    // displays.
                    long[] count4Donw = MeasureUtils.getCountDownTime(singleSuisine.getStart_time(), singleSuisine.getEnd_time());
                    mMyCountDownTimer = new MyCountDownTimer(count4Donw);
                    // Share of stock already taken, as a percentage: freeze 30 of total 120 gives
                    // 25.0, shown as "已购25%".
                    float value4 = (float) singleSuisine.getFreeze_inventory()  / singleSuisine.getTotal_inventory() * 100;
                    mProgress.setText("已购" + (int) value4 + "%");
                    // The bar animates from 0 up to the truncated percentage over 500 ms instead
                    // of jumping straight to it.
                    ValueAnimator animator4 = ValueAnimator.ofInt(0, (int) value4);
                    animator4.setDuration(500);
                    animator4.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int currentAnimatedValue = (int) animation.getAnimatedValue();
                            mProgressBar.setProgress(currentAnimatedValue);
                        }
                    });
                    animator4.start();
                    mMyCountDownTimer.start();
                    break;
                case 5:
                    // Status 5 only hides the countdown and shows progress; no timer is created,
                    // so the cancelled timer from a previous load stays stopped.
                    mCountDownC.setVisibility(View.GONE);
                    float value5 = (float) singleSuisine.getFreeze_inventory()  / singleSuisine.getTotal_inventory() * 100;
                    mProgress.setText("已购" + (int) value5 + "%");
                    ValueAnimator animator5 = ValueAnimator.ofInt(0, (int) value5);
                    animator5.setDuration(500);
                    animator5.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int currentAnimatedValue = (int) animation.getAnimatedValue();
                            mProgressBar.setProgress(currentAnimatedValue);
                        }
                    });
                    animator5.start();
                    break;
                case 6:
                    mCountDownC.setVisibility(View.GONE);
                    float value6 = (float) singleSuisine.getFreeze_inventory() / singleSuisine.getTotal_inventory() * 100;
                    mProgress.setText("已购"+(int)value6+"%");
                    ValueAnimator animator6 = ValueAnimator.ofInt(0, (int) value6);
                    animator6.setDuration(500);
                    animator6.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int currentAnimatedValue = (int) animation.getAnimatedValue();
                            mProgressBar.setProgress(currentAnimatedValue);
                        }
                    });
                    animator6.start();

                    break;
                case 2:
                    mTextEnd.setText("距开始");
                    // Before the start, purchase progress is fixed at 0 and is not animated.
                    long[] donwTime = MeasureUtils.getCountDownTime(singleSuisine.getStart_time(), singleSuisine.getStart_time());
                    mMyCountDownTimer = new MyCountDownTimer( donwTime);
                    mProgress.setText("已购"+0+"%");
                    mProgressBar.setProgress(0);
                    mMyCountDownTimer.start();
                    break;
                default:
                    mCountDownC.setVisibility(View.GONE);
                    long[] count5Donw = MeasureUtils.getCountDownTime(singleSuisine.getStart_time(), singleSuisine.getEnd_time());
                    mMyCountDownTimer = new MyCountDownTimer(count5Donw);
                    float value = (float) singleSuisine.getFreeze_inventory()  / singleSuisine.getTotal_inventory() * 100;
                    mProgress.setText("已购" + (int) value + "%");
                    ValueAnimator animator = ValueAnimator.ofInt(0, (int) value);
                    animator.setDuration(500);
                    animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            int currentAnimatedValue = (int) animation.getAnimatedValue();
                            mProgressBar.setProgress(currentAnimatedValue);
                        }
                    });
                    animator.start();
                    mMyCountDownTimer.start();
                    break;
            }
            // The detail field holds Base64-encoded HTML. The decoded bytes become text using the
            // platform default charset.
            String html = new String(Base64.decode(singleSuisine.getDetail(), Base64.DEFAULT));
            // A new image getter is bound to the description view on each load, so images inside
            // the HTML are fetched for that view.
            imgGetter = new HTMLImageGetter(mDromDescribe, this);
            mDromDescribe.setText(Html.fromHtml(html,imgGetter,null));
        }
    }

    /**
     * Static overload with a different signature, so the no-argument getIntent() used in onCreate
     * still returns the launching intent.
     */
    public static Intent getIntent(Context context, int id, String image) {
        Intent intent = new Intent(context, SingleActivity.class);
        intent.putExtra(KEY, id);
        intent.putExtra(KEY_IMG, image);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The root is inflated by hand so that initView can pass it to the status-bar helper.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_single, null);
        setContentView(view);
        Intent intent = getIntent();
        if (intent != null) {
            group_id = intent.getIntExtra(KEY, -1);
            image = intent.getStringExtra(KEY_IMG);
        }
        // When the activity is being recreated, the saved values replace whatever the intent
        // supplied.
        if (savedInstanceState != null) {
            group_id = savedInstanceState.getInt(KEY);
            image = savedInstanceState.getString(KEY_IMG);
        }
        // initView creates the loading dialog and the banner adapter, so it must run before
        // dialog.show() and setMessages.
        initView(view);
        initOnClickListener();
        dialog.show();
        setMessages();
    }

    /**
     * init控件
     * @param view
     */
    private void initView(View view) {
        // Sets a white status bar and requests light mode through three helpers, each for a
        // different system.
        VectorBarTools.setToolStatusBarColor(this, view, R.color.color_white,true);
        VectorBarTools.MIUISetStatusBarLightMode(this,true);
        VectorBarTools.FlymeSetStatusBarLightMode(getWindow(),true);
        // Cannot be cancelled by the user; every outcome of setMessages dismisses it.
        dialog = new LoadingDialog.Builder(this).setCancelable(false).setShowMessage(false).create();
        mRefresh = findViewById(R.id.refresh);
        mRollPagerView = findViewById(R.id.rollPagerView);
        mTitleTv = findViewById(R.id.title);
        mNowMoneyTv = findViewById(R.id.nowMoneytv);
        mProgressBar = findViewById(R.id.progressBar);
        mProgress = findViewById(R.id.progress);
        mFrom = findViewById(R.id.from);
        mDromDescribe = findViewById(R.id.fromDescribe);
        mGoShare = findViewById(R.id.goShare);
        mBack = findViewById(R.id.back);
        mTextEnd = findViewById(R.id.textEnd);
        mCountDownC = findViewById(R.id.countDownC);
        mSeconds = findViewById(R.id.secondes);
        mMinutes = findViewById(R.id.minutes);
        mHour = findViewById(R.id.hour);
        mSubTitle = findViewById(R.id.weight);
        mHowMuch = findViewById(R.id.howmuch);

        mImageView = findViewById(R.id.imageView);
        ArrayList<String> lists = new ArrayList<>();
        // The intent image becomes the only banner page for now; it is null if the extra was
        // absent.
        lists.add(image);
        adapter = new SingleRollPagerAdapter(lists);
        mRollPagerView.setAdapter(adapter);
        mRollPagerView.setAnimationDurtion(500);
    }


    /**
     * 设置监听事件
     */
    private void initOnClickListener() {
        mGoShare.setOnClickListener(this);
        mBack.setOnClickListener(this);
        // Pulling down reruns the same detail request; finishing the spinner is left to the
        // request outcome.
        mRefresh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                setMessages();
            }
        });
        mRefresh.setEnableLoadmore(false);
    }

    /**
     * 填充数据
     */
    private void setMessages() {
        // Without a network connection no request is sent, and the dialog and refresh spinner are
        // stopped at once.
        if (NetworkStateUtils.isNetworkConnected(this)) {
            try {
                String realPath = "https://api.market.example/api/market/app/v1/" + API_SINGLE;
                JSONObject parms = new JSONObject();
                // JSONObject.put can throw JSONException, which is why the request is built inside
                // this try.
                parms.put("group_id", group_id);
                DataFromServices.postSendRequestByOkHttp(realPath, null, parms, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Views are touched only through runOnUiThread, so this works whichever
                        // thread delivers the failure.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                mRefresh.finishRefresh();
                                ToastUtils.showShortToast(SingleActivity.this, R.string.networkErr, Gravity.BOTTOM);
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The whole body is read here and passed as a String with what 0.
                        // Responses with any HTTP status reach this point and are judged later by
                        // their JSON "code".
                        String string = response.body().string();
                        Message message = new Message();
                        message.what = 0;
                        message.obj = string;
                        mHandler.sendMessage(message);
                    }
                });
            } catch (JSONException e) {
                e.getMessage();
                dialog.dismiss();
            }

        } else {
            dialog.dismiss();
            mRefresh.finishRefresh();
            ToastUtils.showShortToast(this, R.string.networkErr, Gravity.BOTTOM);
        }
    }


    /**
     * Filled by MyHandler after a successful response and null until then; the buy click returns
     * early while it is null.
     */
    private SingleCuising singleCuisine;
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goShare:
                String token = LocalStroage.getLocalToken(this);
                // The dialog opens only when a stored token exists; without one the user is asked
                // to log in.
                if(token != null){
                    if(singleCuisine == null){
                        return;
                    }
                    bottomDialog = new Dialog(this, R.style.dialog);
                    View inflate = LayoutInflater.from(this).inflate(R.layout.item_confirmnum, null);
                    bottomDialog.setContentView(inflate);
                    bottomDialog.setCancelable(true);
                    // Layout params exist because setContentView has attached the view. They are
                    // set to the full screen width and a height of 256 dp so that the sheet fills
                    // the bottom edge.
                    ViewGroup.LayoutParams layoutParams = inflate.getLayoutParams();
                    layoutParams.width = getResources().getDisplayMetrics().widthPixels;
                    layoutParams.height = MeasureUtils.dip2px(this, 256);
                    inflate.setLayoutParams(layoutParams);
                    bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
                    bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
                    ImageView image = inflate.findViewById(R.id.image);
                    // small_pic is appended to a fixed image host.
                    Glide.with(this).load("https://pic.market.example" + singleCuisine.getSmall_pic()).into(image);
                    TextView nowMoney = inflate.findViewById(R.id.nowMoney);
                    ImageView add = inflate.findViewById(R.id.add);
                    // Rebound to the count view of each new dialog; its starting value comes from
                    // the layout.
                    mNumber = inflate.findViewById(R.id.number);
                    ImageView minus = inflate.findViewById(R.id.minus);
                    Button confirm = inflate.findViewById(R.id.confirm);
                    nowMoney.setText(String.format("%.2f",singleCuisine.getDiscount_price()*0.01));
                    add.setOnClickListener(this);
                    minus.setOnClickListener(this);
                    confirm.setOnClickListener(this);
                    bottomDialog.show();
                }else{
                    String localToken = LocalStroage.getLocalToken(this);
                    if(localToken == null){
                        ToastUtils.showLongToast(this,R.string.login_first,Gravity.BOTTOM);
                    }
                }

                break;
            case R.id.minus:
                int number2 = Integer.parseInt(mNumber.getText().toString());
                // The quantity never goes below 1; at 1 the minus click does nothing.
                if(number2 == 1){
                }else{
                    mNumber.setText(String.valueOf(--number2));
                }
                break;
            case R.id.add:
                int number1 = Integer.parseInt(mNumber.getText().toString());
                // The quantity is capped at the remaining stock: with total 50 and freeze 48 it
                // can go from 1 to 2 and then stays at 2.
                if (number1 < (singleCuisine.getTotal_inventory() - singleCuisine.getFreeze_inventory())) {
                    mNumber.setText(String.valueOf(++number1));
                }else{
                    mNumber.setText(String.valueOf(number1));
                }
                break;
            case R.id.confirm:
                // Passes the group id and the current quantity, parsed from the count view, to the
                // confirm screen.
                Intent intent = ConfirmActivity.getIntents(this,singleCuisine.getGroup_id(), Integer.parseInt(mNumber.getText().toString()));
                startActivity(intent);
                if(bottomDialog !=null){
                    bottomDialog.dismiss();
                }
                break;
            case R.id.back:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the ticks so they do not keep writing to the views of a destroyed activity.
        if(mMyCountDownTimer !=null){
            mMyCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * A static nested class with a weak reference, so it holds no strong link to the activity. It
     * is created along with the activity's fields, and the messages it receives carry the raw
     * response body.
     */
    private static class MyHandler extends Handler {
        private WeakReference<SingleActivity> mWeakreReference;

        public MyHandler(SingleActivity activity) {
            mWeakreReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what 0 is ever sent, by the onResponse callback in setMessages.
            String json = (String) msg.obj;
            switch (msg.what) {
                case 0:
                    // The activity may already be gone when the response arrives
                    if (mWeakreReference.get() == null) {
                        break;
                    }
                    try {
                        Log.e("123", "handleMessage: 返回的数据是123456："+json);
                        JSONObject jsonObject = new JSONObject(json);
                        // A code of 0 means the item is in "data"; any other code shows the
                        // server's "msg" as a toast. If a key is missing, getInt or getString
                        // throws, which leads to the network-error toast.
                        int code = jsonObject.getInt("code");
                        String message = jsonObject.getString("msg");
                        if(code == 0){
                            JSONObject reslut = jsonObject.getJSONObject("data");
                            String resultStr = reslut.toString();
                            Gson g = new Gson();
                            // Gson maps the "data" object onto SingleCuising; it is stored on the
                            // activity so that the buy dialog can read it later.
                            mWeakreReference.get().singleCuisine = g.fromJson(resultStr, SingleCuising.class);
                            mWeakreReference.get().showMessages(mWeakreReference.get().singleCuisine);
                        }else{
                            ToastUtils.showShortToast(mWeakreReference.get(), message, Gravity.BOTTOM);
                        }
                    } catch (JSONException e) {
                        ToastUtils.showShortToast(mWeakreReference.get(), R.string.networkErr, Gravity.BOTTOM);
                    }
                    // Runs after both success and error, so the loading dialog and the
                    // pull-to-refresh spinner always end.
                    mWeakreReference.get().dialog.dismiss();
                    mWeakreReference.get().mRefresh.finishRefresh();
                    break;
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY, group_id);
        // The image String is stored with putSerializable; onCreate reads it back with getString,
        // which works because the stored value is a String.
        outState.putSerializable(KEY_IMG, image);
    }


    /**
     * An inner class so it can update the countdown views. It ticks every 1000 ms for times[0]
     * milliseconds, and it keeps its own hours, minutes and seconds in the array instead of
     * deriving them from millisUntilFinished.
     */
    private class MyCountDownTimer extends CountDownTimer {
        private long[] times;

        public MyCountDownTimer(long[] times) {
            super(times[0], 1000);
            this.times = times;
        }

        @Override
        public void onTick(long millisUntilFinished) {

            // Borrowing example: hours 1, minutes 0, seconds 0 becomes hours 0, minutes 59,
            // seconds 59, shown as 00:59:59.
            if (times[4] == 0) {
                if (times[3] != 0) {
                    times[4] = 59;
                    times[3] = times[3] - 1;

                } else {
                    if (times[2] != 0) {
                        times[4] = 59;
                        times[3] = 59;
                        times[2] = times[2] - 1;

                    } else {
                        // A borrow from index 1 (days) resets index 2 to 23.
                        if (times[1] != 0) {
                            times[4] = 59;
                            times[1] = times[1] - 1;
                            times[2] = 23;
                            times[3] = 59;

                        }
                    }
                }
            } else {
                times[4] = times[4] - 1;

            }


            // Only hours, minutes and seconds are shown, each as two digits; days live only in the
            // array.
            mHour.setText(String.format("%02d", times[2]));
            mMinutes.setText(String.format("%02d", times[3]));
            mSeconds.setText(String.format("%02d", times[4]));
        }

        @Override
        public void onFinish() {
            // When time runs out, the display resets to 00:00:00 and the buy button is turned off.
            mHour.setText("00");
            mMinutes.setText("00");
            mSeconds.setText("00");
            mGoShare.setEnabled(false);
        }
    }
}
