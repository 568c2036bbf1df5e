/*
 * Shows an order confirmation screen for one group item. It loads the user's default address and
 * the item's details at the same time, lets the user change the quantity within free stock, pick a
 * coupon and a payment method, then posts the order and starts the payment. OkHttp callbacks read
 * each reply body on their own thread and hand it as a message to a static handler, which updates
 * the views on the main thread through a weak reference. The two startup requests share the
 * counter nums, and the loading dialog closes once both have finished, whether they succeeded or
 * not. Prices arrive in hundredths and are shown with two decimals. Once the order is accepted,
 * the server's pay_type picks the path: an Alipay task on a single-thread executor, or a WeChat
 * request with a locally registered broadcast receiver standing by.
 */
package com.selmerix.cmarket.activity.home.nextlevel;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.selmerix.cmarket.R;
import com.selmerix.cmarket.activity.login_and_register.LoginorRegisterActivity;
import com.selmerix.cmarket.activity.mine.lowerlevel.ChangeAddressActivity;
import com.selmerix.cmarket.activity.mine.lowerlevel.OrderDetailsActivity;
import com.selmerix.cmarket.activity.mine.lowerlevel.RealApproveActivity;
import com.selmerix.cmarket.adapter.DiscountAdapter;
import com.selmerix.cmarket.base.ActivityCollector;
import com.selmerix.cmarket.base.BaseActivity;
import com.selmerix.cmarket.bean.Address;
import com.selmerix.cmarket.bean.Discount;
import com.selmerix.cmarket.bean.Order;
import com.selmerix.cmarket.bean.SingleCuising;
import com.selmerix.cmarket.pay.PayResult;
import com.selmerix.cmarket.receiver.WeiXinReceiver;
import com.selmerix.cmarket.tools.DataFromServices;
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
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Payment type codes, sent as pay_type in the order request and compared against the pay_type
     * that the server returns.
     */
    private static final int WEIXIN_PAY = 1;
    private static final int ZHIFUBAO_PAY = 2;

    /**
     * Bundle keys shared by getIntents, onCreate and onSaveInstanceState, so the launch extras and
     * the saved state are written and read the same way.
     */
    private static final String KEY_GROUP_ID = "GROUP_ID";
    private static final String KEY_NUMBERS = "NUMBERS";

    private Button mPay;
    private View bottomDialogView;
    private Dialog bottomDialog;
    /**
     * Adapter of the coupon sheet. It is rebuilt each time showDiscountRv runs and is used by its
     * click callback to redraw the list.
     */
    private DiscountAdapter discountAdapter;
    /**
     * Coupons from the last coupon reply; showDiscountRv hands this list to the adapter.
     */
    private List<Discount> listDiscount;
    /**
     * Non-cancelable loading dialog, shown during the startup loads, the coupon fetch and order
     * placing.
     */
    private LoadingDialog dialog;

    /**
     * Alipay is preselected, matching the value placeAnOrder sends unless the user picks WeChat.
     */
    private int payType = ZHIFUBAO_PAY;
    /**
     * Quantity being ordered. It starts from the launch extras, the plus and minus buttons keep it
     * in step with the shown count, and it is sent as num when ordering.
     */
    private int numbers;

    /**
     * Identifier of the item, sent as group_id both to fetch its details and to place the order.
     */
    private int group_Id;

    /**
     * Endpoint paths, each appended to the API base address when a request is built.
     */
    private final String API_SINGLE = "group/detail";
    private final String API_ADDRESS = "user/address/list";
    private final String API_DISCOUNT = "coupon/available";
    private final String API_ORDERADD = "order/add";
    /**
     * Request code for the address change screen; onActivityResult reloads the address only for
     * this code together with RESULT_OK.
     */
    private final int ADDRESS_REQUEST_CODE = 0;

    /**
     * Counts the finished startup loads (address and item details). Whichever finishes second sees
     * 2, closes the loading dialog and resets the count to 0. A failed or skipped load counts as
     * finished too.
     */
    private AtomicInteger nums = new AtomicInteger(0);

    /**
     * Item details from the server, null until the details reply parses. The plus, minus and
     * coupon buttons do nothing while it is null.
     */
    private SingleCuising mSingleCuising;
    /**
     * Address chosen for delivery. Its id is sent as address_id, and the pay button refuses to
     * order while it is null.
     */
    private Address address;
    /**
     * Coupon currently applied, or null. Its coupon_code_id is added to the order only when one is
     * set.
     */
    private Discount currentDiscount;

    private ConstraintLayout mDefaultAddress;
    private RelativeLayout mAddAddress;

    private TextView mName;
    private TextView mPhone;
    private TextView mAddress;
    private ImageView mFromImg;
    private TextView mFromTv;

    private ImageView mImage;
    private TextView mTitle;
    private TextView mNowMoney;
    private TextView mExtraMoney;

    private RelativeLayout mWeixin;
    private ImageView mWeixinImge;
    private RelativeLayout mZhifubao;
    private ImageView mZhifubaoImg;

    private TextView mMoney;
    private RelativeLayout mDiscountRv;
    private TextView mFreight;
    private TextView mFreight_02;
    private TextView mTotalNum;
    private TextView mTotalMoney;
    private TextView mShowOne;
    private TextView mMoneyDiscount;

    private ImageView mAdd;
    private TextView mNumbers;
    private ImageView mMinus;

    /**
     * Single worker thread for the blocking Alipay call, so that call stays off the main thread;
     * it is shut down in onDestroy.
     */
    private ExecutorService singleThreadExecutor;

    //微信支付结果广播接收者
    private WeiXinReceiver mWeixinReceiver;

    /**
     * Builds the launch intent carrying the item id and the starting quantity, which onCreate
     * reads back with the same keys.
     */
    public static Intent getIntents(Context context, int group_Id
            , int numbers) {
        Intent intent = new Intent(context, ConfirmActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_GROUP_ID, group_Id);
        bundle.putInt(KEY_NUMBERS, numbers);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Saves the item id and the current quantity, so a recreated screen keeps the count the user
     * had reached with the buttons.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_GROUP_ID, group_Id);
        outState.putInt(KEY_NUMBERS, numbers);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_confirm, null);
        setContentView(view);
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                group_Id = bundle.getInt(KEY_GROUP_ID);
                numbers = bundle.getInt(KEY_NUMBERS);
            }
        }
        // Saved state is read after the extras, so on recreation it overrides them: a launch with
        // 1 that the user raised to 3 comes back as 3.
        if (savedInstanceState != null) {
            group_Id = savedInstanceState.getInt(KEY_GROUP_ID);
            numbers = savedInstanceState.getInt(KEY_NUMBERS);
        }
        initView(view);
    }

    /**
     * Sets up the toolbar and binds the views and listeners. It then registers the payment
     * receiver, shows the loading dialog and starts both startup requests.
     */
    private void initView(View view) {
        //状态栏和ActionBar变色
        VectorBarTools.setToolStatusBarColor(ConfirmActivity.this, view
                , R.color.color_white, true);
        VectorBarTools.MIUISetStatusBarLightMode(this, true);
        VectorBarTools.FlymeSetStatusBarLightMode(getWindow(), true);
        Toolbar toolbar = findViewById(R.id.toolbar01);
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_white));
        TextView title = findViewById(R.id.toolbar01Title);
        title.setText("确认订单");
        title.setTextColor(getResources().getColor(R.color.black_87));
        toolbar.setNavigationIcon(R.mipmap.fanhui_heise);
        toolbar.setNavigationIcon(R.mipmap.fanhui_heise);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Created here and used only by the Alipay branch of the order reply.
        singleThreadExecutor = Executors.newSingleThreadExecutor();

        // Not cancelable, so the screen stays blocked until the startup loads report back through
        // nums.
        dialog = new LoadingDialog.Builder(this)
                .setCancelable(false)
                .setShowMessage(false)
                .create();
        mAddAddress = findViewById(R.id.addAddress);
        mDefaultAddress = findViewById(R.id.defaultAddress);
        mName = findViewById(R.id.name);
        mPhone = findViewById(R.id.phone);
        mAddress = findViewById(R.id.address);
        mFromImg = findViewById(R.id.image03);
        mFromTv = findViewById(R.id.from);
        mImage = findViewById(R.id.imageM);
        mTitle = findViewById(R.id.title);
        mNowMoney = findViewById(R.id.nowMoney);
        mExtraMoney = findViewById(R.id.extraMoney);
        // Draws this price text struck through.
        mExtraMoney.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        mWeixin = findViewById(R.id.wexin);
        mWeixinImge = findViewById(R.id.weixinImg);
        mZhifubao = findViewById(R.id.zhifubao);
        mZhifubaoImg = findViewById(R.id.zhifubaoImg);
        mMoney = findViewById(R.id.money);
        mPay = findViewById(R.id.pay);
        mDiscountRv = findViewById(R.id.discountRV);
        mFreight_02 = findViewById(R.id.freiht_02);
        // Shows the original freight struck through next to the actual freight that setMoney
        // writes. The anti-alias flag is passed too, because setFlags replaces all paint flags.
        mFreight_02.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        mFreight = findViewById(R.id.freight);
        mTotalNum = findViewById(R.id.totalNum);
        mTotalMoney = findViewById(R.id.totalMoney);
        mShowOne = findViewById(R.id.showOne);
        mMoneyDiscount = findViewById(R.id.moneyDiscount);
        mAdd = findViewById(R.id.add);
        mNumbers = findViewById(R.id.number);
        mMinus = findViewById(R.id.minus);

        mAddAddress.setOnClickListener(this);
        mDefaultAddress.setOnClickListener(this);
        mWeixin.setOnClickListener(this);
        mZhifubao.setOnClickListener(this);
        mPay.setOnClickListener(this);
        mDiscountRv.setOnClickListener(this);
        mAdd.setOnClickListener(this);
        mMinus.setOnClickListener(this);

        // Shows the starting quantity before the item details arrive.
        mNumbers.setText(numbers + "");
        //注册微信支付结果广播
        mWeixinReceiver = new WeiXinReceiver();
        IntentFilter filter = new IntentFilter("com.selmerix.cmarket.receiver.WEIXIN_BROADCAST");
        // Registered with the local broadcast manager for the WeChat payment result action, and
        // unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(mWeixinReceiver, filter);

        // Shown before the two requests start; whichever of them finishes second closes it.
        dialog.show();
        getDefaultAddress();
        setMessages();
    }

    /**
     * Dispatches clicks from the address panels, the payment options, the quantity buttons, the
     * coupon row, the pay button and the coupon sheet's confirm button.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addAddress:
                // With no address yet, the add panel opens RealApproveActivity and does not wait
                // for a result.
                Intent intent = new Intent(ConfirmActivity.this, RealApproveActivity.class);
                startActivity(intent);
                break;
            case R.id.defaultAddress:
                // The change screen opens only once an address is loaded; an OK result from it
                // triggers a fresh address load.
                if (address != null) {
                    intent = ChangeAddressActivity.getIntent(ConfirmActivity.this, address);
                    startActivityForResult(intent, ADDRESS_REQUEST_CODE);
                }
                break;
            case R.id.wexin:
                selectPayType(WEIXIN_PAY);
                break;
            case R.id.zhifubao:
                selectPayType(ZHIFUBAO_PAY);
                break;
            case R.id.add:
                // The shown text is the source of the current count and is parsed again on each
                // tap.
                String numberStr = mNumbers.getText().toString();
                int numbers = Integer.parseInt(numberStr);
                int numbErextra;
                // Nothing changes until the item details are loaded.
                if (mSingleCuising != null) {
                    // Free stock is total minus frozen inventory. The count is incremented only
                    // while the shown count is below it.
                    numbErextra = mSingleCuising.getTotal_inventory() - mSingleCuising.getFreeze_inventory();
                    // For example, a total of 10 with 3 frozen leaves 7 free: at a shown count of
                    // 6 the tap raises it to 7, and at 7 the tap is ignored.
                    if (numbErextra > numbers) {
                        mNumbers.setText((++numbers) + "");
                        this.numbers = numbers;
                        // Recomputes the total and clears the coupon, because the coupon list was
                        // fetched for an order total that depends on the count.
                        setMoney(mSingleCuising.getDiscount_price(), this.numbers, mSingleCuising.getActual_logistics_fee());
                        currentDiscount = null;
                        showCurrentDiscount(currentDiscount);
                    }
                }
                break;
            case R.id.minus:
                String numberStr1 = mNumbers.getText().toString();
                int numbers1 = Integer.parseInt(numberStr1);
                // The quantity never goes below 1, and changes only once the goods are loaded.
                if (numbers1 > 1 && mSingleCuising != null) {
                    mNumbers.setText((--numbers1) + "");
                    this.numbers = numbers1;
                    // Same total recompute and coupon reset as the plus button.
                    setMoney(mSingleCuising.getDiscount_price(), this.numbers, mSingleCuising.getActual_logistics_fee());
                    currentDiscount = null;
                    showCurrentDiscount(currentDiscount);
                }
                break;
            case R.id.discountRV:
                // The coupon request needs the item's category and price, so it is sent only after
                // the details have loaded.
                if (mSingleCuising != null)
                    getDiscounts(this.numbers);
                break;
            case R.id.pay:
                // Disabled at once so repeated taps cannot send several orders. It comes back on
                // each error path, here and in the order reply, and stays off once an order is
                // accepted or the login screen opens.
                mPay.setEnabled(false);
                if (address == null) {
                    ToastUtils.showLongToast(this, R.string.confirm_tanwei, Gravity.BOTTOM);
                    mPay.setEnabled(true);
                    return;
                }
                // Connectivity is checked before posting; without a connection the tap only shows
                // an error.
                if (NetworkStateUtils.isNetworkConnected(this))
                    placeAnOrder();
                else {
                    ToastUtils.showShortToast(this, R.string.networkErr, Gravity.BOTTOM);
                    mPay.setEnabled(true);
                }
                break;
            // Confirm button of the coupon sheet, wired to this listener in showDiscountRv. A
            // tapped coupon is already applied by then, so this only closes the sheet.
            case R.id.confirm:
                if (bottomDialog != null)
                    bottomDialog.dismiss();
                break;
        }
    }

    /**
     * Shows the check mark only on the chosen method and stores the type that placeAnOrder sends
     * as pay_type.
     */
    private void selectPayType(int type) {
        if (type == WEIXIN_PAY) {
            mWeixinImge.setVisibility(View.VISIBLE);
            mZhifubaoImg.setVisibility(View.GONE);
        } else {
            mWeixinImge.setVisibility(View.GONE);
            mZhifubaoImg.setVisibility(View.VISIBLE);
        }
        payType = type;
    }

    /**
     * Fills the address panel and keeps the address for ordering. The full address is the
     * province, city, area and detail joined with no separator.
     */
    private void setAddress(Address address) {
        mName.setText(address.getAddressee());
        mPhone.setText(address.getTel());
        mAddress.setText(address.getProvince() + address.getCity() + address.getArea()
                + address.getDetail());
        this.address = address;
    }

    /**
     * Shows the vendor, both images, the title and the unit price. Image paths in the reply are
     * relative and get the image host prefixed. The price is in hundredths, so 1990 shows as
     * 19.90元.
     */
    private void setSingleCuising(SingleCuising singleCuising) {
        mFromTv.setText(singleCuising.getVendor());
        Glide.with(this).load("https://pic.shop.example" + singleCuising.getVendor_avatar()).into(mFromImg);
        Glide.with(this).load("https://pic.shop.example" + singleCuising.getSmall_pic()).into(mImage);
        mTitle.setText(singleCuising.getTitle());
        mNowMoney.setText(String.format("%.2f", singleCuising.getDiscount_price() * 0.01) + "元");
    }

    /**
     * Receives raw reply bodies from the OkHttp callbacks as String obj values and applies them on
     * the looper it was created on. A what of 0 is the address, 1 the item details, 2 the coupons
     * and 3 the placed order.
     */
    private static class MyHandler extends Handler {
        /**
         * Weak reference, so queued replies do not keep a finished activity in memory.
         */
        private WeakReference<ConfirmActivity> mWeakReference;

        public MyHandler(ConfirmActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The activity may already be gone when the response arrives
            if (mWeakReference.get() == null) {
                return;
            }
            switch (msg.what) {
                case 0://返回默认地址
                    try {
                        String responseStr = (String) msg.obj;
                        JSONObject responseJSON = new JSONObject(responseStr);
                        int code = responseJSON.getInt("code");
                        String message = responseJSON.getString("msg");
                        // Codes 10009 and 10010 lead to the login screen: the message is shown,
                        // activities are closed through ActivityCollector.finishSome and the
                        // stored token is deleted. The coupon and order replies repeat the same
                        // handling.
                        if (code == 10009 || code == 10010) {
                            ToastUtils.showShortToast(mWeakReference.get(), message, Gravity.BOTTOM);
                            Intent intent = new Intent(mWeakReference.get(), LoginorRegisterActivity.class);
                            mWeakReference.get().startActivity(intent);
                            ActivityCollector.finishSome();
                            LocalStroage.deleteToken(mWeakReference.get());
                        } else if (code == 0) {
                            JSONArray data = responseJSON.getJSONArray("data");
                            // An empty list means there is no address to show, so the add-address
                            // panel is shown instead.
                            if (data.length() == 0) {
                                mWeakReference.get().selectDefaultAddress(1);
                            } else {
                                Address address = new Address();
                                // The request asks for one entry, and only the first entry is
                                // read, field by field.
                                JSONObject addressJSON = data.getJSONObject(0);
                                address.setId(addressJSON.getInt("id"));
                                address.setTag(addressJSON.getString("tag"));
                                address.setProvince(addressJSON.getString("province"));
                                address.setCity(addressJSON.getString("city"));
                                address.setArea(addressJSON.getString("area"));
                                address.setDetail(addressJSON.getString("detail"));
                                address.setTel(addressJSON.getString("tel"));
                                address.setDefault(addressJSON.getInt("default"));
                                address.setAddressee(addressJSON.getString("addressee"));
                                mWeakReference.get().setAddress(address);
                                mWeakReference.get().selectDefaultAddress(0);
                            }
                        }
                    } catch (JSONException e) {
                        e.getMessage();
                    }
                    // Counts this reply as one finished startup load whether parsing succeeded or
                    // not; the second load to finish closes the dialog.
                    int times = mWeakReference.get().nums.incrementAndGet();
                    if (times == 2) {
                        mWeakReference.get().dialog.dismiss();
                        mWeakReference.get().nums.set(0);
                    }
                    break;
                case 1://返回单个详情
                    try {
                        String responseStr = (String) msg.obj;
                        JSONObject responseJSON = new JSONObject(responseStr);
                        int code = responseJSON.getInt("code");
                        String message = responseJSON.getString("msg");
                        if (code == 0) {
                            String dataStr = responseJSON.getJSONObject("data").toString();
                            Gson g = new Gson();
                            // Gson maps the data object onto SingleCuising, and the totals are
                            // then drawn with the current quantity.
                            mWeakReference.get().mSingleCuising = g.fromJson(dataStr, SingleCuising.class);
                            mWeakReference.get().setSingleCuising(mWeakReference.get().mSingleCuising);
                            if (mWeakReference.get().mSingleCuising != null) {
                                mWeakReference.get().setMoney(mWeakReference.get().mSingleCuising.getDiscount_price()
                                        , mWeakReference.get().numbers, mWeakReference.get().mSingleCuising.getActual_logistics_fee());
                            }
                        } else {
                            ToastUtils.showShortToast(mWeakReference.get(), message, Gravity.BOTTOM);
                        }
                    } catch (JSONException e) {
                        e.getMessage();
                    }
                    // Same shared counter as the address reply.
                    int times1 = mWeakReference.get().nums.incrementAndGet();
                    if (times1 == 2) {
                        mWeakReference.get().dialog.dismiss();
                        mWeakReference.get().nums.set(0);
                    }
                    break;
                case 2://优惠券
                    try {
                        String responseStr = (String) msg.obj;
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
                            JSONArray data = responseJSON.getJSONArray("data");
                            // Each coupon object is mapped separately with Gson, keeping the
                            // server's order.
                            int len = data.length();
                            Gson g = new Gson();
                            List<Discount> discountList = new ArrayList<>();
                            for (int i = 0; i < len; i++) {
                                String discountStr = data.getJSONObject(i).toString();
                                Discount discount = g.fromJson(discountStr, Discount.class);
                                discountList.add(discount);
                            }
                            // Stores the list and opens the bottom sheet; an empty list still
                            // opens it.
                            mWeakReference.get().listDiscount = discountList;
                            mWeakReference.get().showDiscountRv();
                        } else {
                            ToastUtils.showShortToast(mWeakReference.get(), message, Gravity.BOTTOM);
                        }
                    } catch (JSONException e) {
                        e.getMessage();
                    }
                    // The coupon fetch is not one of the startup loads, so it closes the dialog
                    // directly and leaves nums alone.
                    mWeakReference.get().dialog.dismiss();
                    break;
                case 3://下单
                    try {
                        String responseStr = (String) msg.obj;
                        JSONObject responseJSON = new JSONObject(responseStr);
                        int code = responseJSON.getInt("code");
                        String message = responseJSON.getString("msg");
                        if (code == 10010 || code == 10009) {
                            ToastUtils.showShortToast(mWeakReference.get(), message, Gravity.BOTTOM);
                            Intent intent = new Intent(mWeakReference.get(), LoginorRegisterActivity.class);
                            mWeakReference.get().startActivity(intent);
                            ActivityCollector.finishSome();
                            LocalStroage.deleteToken(mWeakReference.get());
                            mWeakReference.get().dialog.dismiss();
                        } else if (code == 0) {
                            JSONObject data = responseJSON.getJSONObject("data");
                            // The branch follows the pay_type in the reply, not the local payType.
                            final int pay_type = data.getInt("pay_type");
                            final String order_no = data.getString("order_no");
                            if (pay_type == ZHIFUBAO_PAY) {//支付宝支付
                                // For Alipay, hash_result is a string that is passed unchanged to
                                // the SDK.
                                final String hash_result = data.getString("hash_result");

                                // payV2 blocks until the Alipay flow returns, so it runs on the
                                // worker thread and the outcome is handed back to the main thread.
                                mWeakReference.get().singleThreadExecutor.execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        PayTask aliPay = new PayTask(mWeakReference.get());
                                        Map<String, String> result = aliPay.payV2(hash_result, true);
                                        PayResult payResult = new PayResult(result);
                                        payResult.getResult();
                                        final String resultStatus = payResult.getResultStatus();
                                        mWeakReference.get().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Only the status 9000 reports success to the server
                                                // and opens the success page. Any other status opens
                                                // the order details screen for this order number.
                                                if (TextUtils.equals(resultStatus, "9000")) {
                                                    try {
                                                        String realPath = "https://api.shop.example/api/app/v1/pay/success";
                                                        JSONObject requestJSON = new JSONObject();
                                                        requestJSON.put("order_no", order_no);
                                                        String token = LocalStroage.getLocalToken(mWeakReference.get());
                                                        // This tells the server the payment succeeded. The reply
                                                        // is only closed, so the success page opens without
                                                        // waiting for it.
                                                        DataFromServices.postSendRequestByOkHttp(realPath, token, requestJSON, new okhttp3.Callback() {
                                                            @Override
                                                            public void onFailure(Call call, IOException e) {

                                                            }

                                                            @Override
                                                            public void onResponse(Call call, Response response) throws IOException {
                                                                response.close();
                                                            }
                                                        });
                                                    } catch (JSONException e) {
                                                        e.getMessage();
                                                    }
                                                    Intent intent = PaymentSuccessActivity.getIntent(mWeakReference.get(), order_no);
                                                    mWeakReference.get().startActivity(intent);
                                                } else {
                                                    Order order = new Order();
                                                    order.setOrder_no(order_no);
                                                    Intent intent = OrderDetailsActivity.setIntene(mWeakReference.get(), order_no, false);
                                                    mWeakReference.get().startActivity(intent);
                                                }
                                            }
                                        });
                                    }
                                });
                            } else if (pay_type == WEIXIN_PAY) {//微信支付
                                JSONObject hash_result = data.getJSONObject("hash_result");
                                String appid = hash_result.getString("appid");
                                // The app id is stored locally and the receiver gets the order
                                // number before the request is sent, so both are in place ahead of
                                // any result broadcast.
                                LocalStroage.setLocalWeiXinAPPID(mWeakReference.get(), appid);
                                mWeakReference.get().mWeixinReceiver.setOrder_no(order_no);
                                String partnerid = hash_result.getString("partnerid");
                                String timestamp = hash_result.getString("timestamp");
                                String noncestr = hash_result.getString("noncestr");
                                String prepayid = hash_result.getString("prepayid");
                                String packages = hash_result.getString("package");
                                String sign = hash_result.getString("sign");
                                // Creates the API with the app id from the reply and sends the
                                // request. This handler does not wait for the outcome.
                                IWXAPI api = WXAPIFactory.createWXAPI(mWeakReference.get(), appid);
                                PayReq request = new PayReq();
                                request.appId = appid;
                                request.partnerId = partnerid;
                                request.prepayId = prepayid;
                                request.packageValue = packages;
                                request.nonceStr = noncestr;
                                request.timeStamp = timestamp;
                                request.sign = sign;
                                api.sendReq(request);
                            }

                        } else {
                            // Any other code shows the server message and re-enables the pay
                            // button so the user can try again.
                            ToastUtils.showShortToast(mWeakReference.get(), message, Gravity.BOTTOM);
                            mWeakReference.get().mPay.setEnabled(true);
                        }
                    } catch (JSONException e) {
                        ToastUtils.showShortToast(mWeakReference.get(), R.string.networkErr, Gravity.BOTTOM);
                        mWeakReference.get().mPay.setEnabled(true);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    // Every order reply closes the loading dialog here, even while an Alipay task
                    // is still running on the worker.
                    mWeakReference.get().dialog.dismiss();
                    break;
            }
        }
    }

    /**
     * 0 shows the filled address panel; any other value shows the add-address panel.
     */
    private void selectDefaultAddress(int addressChoose) {
        if (addressChoose == 0) {
            mAddAddress.setVisibility(View.GONE);
            mDefaultAddress.setVisibility(View.VISIBLE);
        } else {
            mAddAddress.setVisibility(View.VISIBLE);
            mDefaultAddress.setVisibility(View.GONE);
        }

    }

    /**
     * Amounts are in hundredths: total = money × count + freight, shown with two decimals. For
     * example 1990, 3 and 500 give 59.70 + 5.00 = 64.70. The freight labels need the item details
     * and are left unchanged without them.
     */
    private void setMoney(int money, int count, int freight) {
        String moneyStr = String.format("%.2f", money * 0.01 * count + freight * 0.01);
        String moneyType = getString(R.string.money);
        mMoney.setText(moneyType + moneyStr + "元");
        String yunfeiStr;
        String yunfeireal;
        if (mSingleCuising != null) {
            yunfeiStr = String.format("%.2f", mSingleCuising.getLogistics_fee() * 0.01);
            // An actual freight of 0 shows the free-shipping text, with the original fee struck
            // through beside it.
            if (mSingleCuising.getActual_logistics_fee() == 0) {
                mFreight.setText("免运费");
                mFreight_02.setText(moneyType + yunfeiStr);
            } else {
                yunfeireal = String.format("%.2f", mSingleCuising.getActual_logistics_fee() * 0.01);
                mFreight.setText(moneyType + yunfeireal);
                mFreight_02.setText(moneyType + yunfeiStr);
            }
        }
        // The count line and the subtotal here ignore any coupon; showCurrentDiscount redraws the
        // totals when one is set.
        mTotalNum.setText("共" + count + "件商品，小计: ");
        mTotalMoney.setText(moneyType + moneyStr);
    }

    /**
     * Builds a new bottom sheet on each call, full screen width and 329dp high, listing
     * listDiscount with currentDiscount handed to the adapter.
     */
    private void showDiscountRv() {
        bottomDialog = new Dialog(this, R.style.dialog);
        bottomDialogView = LayoutInflater.from(this).inflate(R.layout.item_discount, null);
        bottomDialog.setContentView(bottomDialogView);
        bottomDialog.setCancelable(true);
        ViewGroup.LayoutParams layoutParams = bottomDialogView.getLayoutParams();
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        layoutParams.height = MeasureUtils.dip2px(this, 329);
        bottomDialogView.setLayoutParams(layoutParams);
        bottomDialog.getWindow().setGravity(Gravity.BOTTOM);
        bottomDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        RecyclerView mBottomRv = bottomDialogView.findViewById(R.id.rv);
        Button mBottomConfirm = bottomDialogView.findViewById(R.id.confirm);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mBottomRv.setLayoutManager(layoutManager);
        discountAdapter = new DiscountAdapter(listDiscount
                , currentDiscount, new DiscountAdapter.OnDiscountClick() {
            @Override
            public void onClick(Discount discount) {
                // Redraws the list and applies the tapped coupon at once, so the totals change
                // before the sheet is closed.
                discountAdapter.notifyDataSetChanged();
                showCurrentDiscount(discount);
            }
        });
        mBottomRv.setAdapter(discountAdapter);
        // Confirm goes to onClick, which only dismisses the sheet.
        mBottomConfirm.setOnClickListener(this);
        bottomDialog.show();
    }

    /**
     * Posts the order with the item, quantity, address, payment type and optional coupon; the
     * handler parses the reply as what 3.
     */
    private void placeAnOrder() {
        try {
            String realPath = "https://api.shop.example/api/app/v1/" + API_ORDERADD;
            String token = LocalStroage.getLocalToken(this);
            JSONObject requestJSON = new JSONObject();
            requestJSON.put("group_id", group_Id);
            requestJSON.put("num", numbers);
            requestJSON.put("address_id", address.getId());
            requestJSON.put("pay_channel", 1);
            requestJSON.put("pay_type", payType);
            if (currentDiscount != null)
                requestJSON.put("coupon_code_id", currentDiscount.getCoupon_code_id());
            // Shown just before posting; the failure callback or the end of the order reply closes
            // it.
            dialog.show();
            DataFromServices.postSendRequestByOkHttp(realPath
                    , token, requestJSON, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            // OkHttp calls back off the main thread, so the UI work is posted with
                            // runOnUiThread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    ToastUtils.showShortToast(ConfirmActivity.this, R.string.networkErr, Gravity.BOTTOM);
                                    mPay.setEnabled(true);
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            // The body is read on the callback thread, and only the string crosses
                            // to the handler.
                            String responseStr = response.body().string();
                            Message msg = new Message();
                            msg.what = 3;
                            msg.obj = responseStr;
                            mHandler.sendMessage(msg);
                        }
                    });
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Applies a coupon, or clears it with null, and redraws both totals. A type 1 coupon takes its
     * face value: 500 gives 5.00 off. A type 2 coupon takes a share of the goods: price 1990,
     * quantity 3 and discount 80 give 5970 × 20 × 0.0001 = 11.94 off.
     */
    private void showCurrentDiscount(Discount discount) {
        currentDiscount = discount;
        if (discount != null) {
            mShowOne.setVisibility(View.VISIBLE);
            mMoneyDiscount.setVisibility(View.VISIBLE);
            double value = 0;
            // Any other coupon type leaves the reduction at 0.
            if (discount.getCoupon_type() == 1)
                value = discount.getFace_value() * 0.01;
            else if (discount.getCoupon_type() == 2) {
                if (mSingleCuising != null)
                    value = mSingleCuising.getDiscount_price() * numbers
                            * (100 - discount.getDiscount()) * 0.01 * 0.01;
            }
            String valueStr = String.format("%.2f", value);
            mMoneyDiscount.setText("-￥" + valueStr);
            // Total = goods − reduction + actual freight. With the numbers above and a freight of
            // 500: 59.70 − 11.94 + 5.00 = 52.76.
            String moneyStr = String.format("%.2f", mSingleCuising.getDiscount_price() * numbers * 0.01
                    - value + mSingleCuising.getActual_logistics_fee() * 0.01);
            String moneyType = getString(R.string.money);
            mMoney.setText(moneyType + moneyStr + "元");
            mTotalMoney.setText(moneyType + moneyStr);
        } else {
            mShowOne.setVisibility(View.GONE);
            mMoneyDiscount.setVisibility(View.GONE);
            // Without a coupon the total is goods plus actual freight, the same sum that setMoney
            // computes.
            String moneyStr = String.format("%.2f", mSingleCuising.getDiscount_price() * numbers * 0.01
                    + mSingleCuising.getActual_logistics_fee() * 0.01);
            String moneyType = getString(R.string.money);
            mMoney.setText(moneyType + moneyStr + "元");
            mTotalMoney.setText(moneyType + moneyStr);
        }
        if (mSingleCuising != null)
            Glide.with(this).load("https://pic.shop.example" + mSingleCuising.getSmall_pic()).into(mImage);
    }

    /**
     * Fetches the address with the stored token, and the handler parses the reply as what 0. A
     * failure, or a missing connection, still counts toward nums, so the loading dialog can close.
     */
    private void getDefaultAddress() {
        if (NetworkStateUtils.isNetworkConnected(this)) {
            String token = LocalStroage.getLocalToken(this);
            StringBuilder builder = new StringBuilder("https://api.shop.example/api/app/v1/");
            // Query parameters ask for a single entry on the first page.
            builder.append(API_ADDRESS).append("?default=0&limit=1&page=1");
            String realPath = builder.toString();
            DataFromServices.getSendRequestByOkHttp(realPath
                    , token, new Callback() {
                        @Override
                        public void onFailure(Call call, IOException e) {
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (nums.incrementAndGet() == 2) {
                                        dialog.dismiss();
                                        nums.set(0);
                                    }
                                    ToastUtils.showShortToast(ConfirmActivity.this, R.string.getAddress, Gravity.BOTTOM);
                                    // A failed request shows the add-address panel.
                                    selectDefaultAddress(1);
                                }
                            });
                        }

                        @Override
                        public void onResponse(Call call, Response response) throws IOException {
                            String responseStr = response.body().string();
                            Message msg = new Message();
                            msg.what = 0;
                            msg.obj = responseStr;
                            mHandler.sendMessage(msg);
                        }
                    });
        } else {
            // Offline, the load counts as finished without changing either address panel.
            if (nums.incrementAndGet() == 2) {
                dialog.dismiss();
                nums.set(0);
            }
            ToastUtils.showShortToast(this, R.string.getAddress, Gravity.BOTTOM);
        }
    }

    /**
     * Posts the item id without a token to fetch the item details, and the handler parses the
     * reply as what 1. A failure or a missing connection still counts toward nums.
     */
    private void setMessages() {
        if (NetworkStateUtils.isNetworkConnected(this)) {
            try {
                String realPath = "https://api.shop.example/api/app/v1/" + API_SINGLE;
                JSONObject requestJSON = new JSONObject();
                requestJSON.put("group_id", group_Id);
                DataFromServices.postSendRequestByOkHttp(realPath
                        , null, requestJSON, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (nums.incrementAndGet() == 2) {
                                            dialog.dismiss();
                                            nums.set(0);
                                        }
                                        ToastUtils.showShortToast(ConfirmActivity.this, R.string.networkErr, Gravity.BOTTOM);
                                    }
                                });

                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                String responseStr = response.body().string();
                                Message msg = new Message();
                                msg.what = 1;
                                msg.obj = responseStr;
                                mHandler.sendMessage(msg);
                            }
                        });
            } catch (JSONException e) {
                e.getMessage();
                // If the request body cannot be built, the loading dialog is closed directly.
                dialog.dismiss();
            }
        } else {
            if (nums.incrementAndGet() == 2) {
                dialog.dismiss();
                nums.set(0);
            }
            ToastUtils.showShortToast(this, R.string.networkErr, Gravity.BOTTOM);
        }
    }

    /**
     * Fetches coupons for the item's category and an order total in hundredths: a price of 1990
     * and 3 items send 5970. The handler parses the reply as what 2.
     */
    private void getDiscounts(int number) {
        if (NetworkStateUtils.isNetworkConnected(this)) {
            String realPath = "https://api.shop.example/api/app/v1/" + API_DISCOUNT + "?category_id=" + mSingleCuising.getCategory_id()
                    + "&order_total=" + mSingleCuising.getDiscount_price() * number;
            String token = LocalStroage.getLocalToken(this);
            // Shown only when online; the handler or the failure callback closes it.
            dialog.show();
            DataFromServices.getSendRequestByOkHttp(realPath, token, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            dialog.dismiss();
                            ToastUtils.showShortToast(ConfirmActivity.this, R.string.networkErr, Gravity.BOTTOM);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseStr = response.body().string();
                    Message msg = new Message();
                    msg.what = 2;
                    msg.obj = responseStr;
                    mHandler.sendMessage(msg);
                }
            });
        } else
            ToastUtils.showShortToast(this, R.string.networkErr, Gravity.BOTTOM);
    }

    /**
     * Created when the activity is constructed, on the main thread, so its messages are handled on
     * the main looper.
     */
    private MyHandler mHandler = new MyHandler(this);

    /**
     * The toolbar's up arrow just finishes this screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the address change screen returns OK, the address is fetched again from the server
        // rather than read from the result intent.
        if (requestCode == ADDRESS_REQUEST_CODE && resultCode == RESULT_OK)
            getDefaultAddress();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Alipay worker from taking new tasks; a task already submitted still runs.
        singleThreadExecutor.shutdown();
        if (mWeixinReceiver != null) {
            // Unregistered here to match the registration in initView; the field is nulled so this
            // runs once.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mWeixinReceiver);
            mWeixinReceiver = null;
        }
        // Cancels an open coupon sheet and drops the references to it.
        if (bottomDialog != null)
            bottomDialog.cancel();
        bottomDialog = null;
        bottomDialogView = null;
    }
}
