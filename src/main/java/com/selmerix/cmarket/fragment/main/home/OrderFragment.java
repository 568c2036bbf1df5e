/*
 * Loads a paged list of orders, filtered by a status value taken from the fragment arguments, and
 * starts payment for an order the user picks. Each network call runs through DataFromServices with
 * an OkHttp callback. The callback reads the response body on the OkHttp thread and posts it to a
 * static Handler as a message whose what is 0 (first page), 1 (next page) or 2 (payment). The
 * handler parses the JSON on the thread that created the fragment and updates the adapter, the
 * refresh layout, the empty-list image and the loading dialog. Payment then goes either to an
 * Alipay PayTask on a single-thread executor or to a WeChat PayReq. Codes 10009 and 10010 in any
 * response send the user to the login screen.
 */
package com.selmerix.cmarket.fragment.main.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.selmerix.cmarket.R;
import com.selmerix.cmarket.activity.home.nextlevel.PaymentSuccessActivity;
import com.selmerix.cmarket.activity.login_and_register.LoginorRegisterActivity;
import com.selmerix.cmarket.activity.mine.MineOrderActivity;
import com.selmerix.cmarket.activity.mine.lowerlevel.LogisticsMessagesActivity;
import com.selmerix.cmarket.activity.mine.lowerlevel.OrderDetailsActivity;
import com.selmerix.cmarket.adapter.OrderRvAdapter;
import com.selmerix.cmarket.base.ActivityCollector;
import com.selmerix.cmarket.base.BaseFragment;
import com.selmerix.cmarket.bean.Order;
import com.selmerix.cmarket.pay.PayResult;
import com.selmerix.cmarket.receiver.WeiXinReceiver;
import com.selmerix.cmarket.tools.DataFromServices;
import com.selmerix.cmarket.tools.LoadingDialog;
import com.selmerix.cmarket.tools.LocalStroage;
import com.selmerix.cmarket.tools.NetworkStateUtils;
import com.selmerix.cmarket.tools.ToastUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A list page hosted inside MineOrderActivity; initView casts the host to that class, so any other
 * host throws ClassCastException.
 */
public class OrderFragment  extends BaseFragment {

    /**
     * Relative API paths; each request URL is built by appending them to the shared backend base
     * string.
     */
    private final String API_LIST = "order/list";
    private final String API_ORDERADD = "order/pay";
    /**
     * Page size sent as the limit parameter and used to work out the next page number. The
     * handler's load-more checks use the literal 8, so a change here must be made there as well.
     */
    private final int COUNTS = 8;

    /**
     * Used both as the argument key in getInstance and as the saved-state key, so both places
     * store the same int.
     */
    private static final String KEY = "OrderFragment";

    /**
     * The status filter, not a page number. 0 means no filter, and any other value is sent as
     * consumer_status. The page number itself is always computed per request.
     */
    private int page;

    //将选择的“我的”中表头的位置传入Fragment，用于区分查询条件
    public static OrderFragment getInstance(int page){
        OrderFragment fragment = new OrderFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(KEY,page);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Expects the arguments Bundle set by getInstance. A value saved by onSaveInstanceState
        // replaces it below when the fragment is recreated.
        page = getArguments().getInt(KEY);
        if (savedInstanceState != null){
            page = savedInstanceState.getInt(KEY);
        }

    }


    /**
     * The no-argument Handler constructor binds to the Looper of the thread that builds the
     * fragment. That is why the OkHttp callbacks can hand their results here and have them
     * processed on that thread.
     */
    private MyHandler mHandler = new MyHandler(this);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_order, container, false);

        initView(view);
        return view;
    }

    //视图销毁时关闭initView创建的线程池，正在进行的支付仍会完成
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        singleThreadExecutor.shutdown();
    }

    private SmartRefreshLayout mResfesh;
    private RecyclerView mRecyclerView;
    private OrderRvAdapter adapter;
    private ImageView mNoMessages;
    /**
     * Request code for the detail screen of orders with consumer_status 1. Only that result
     * triggers a reload.
     */
    private final int REQUESTCODE_1 = 1;
    /**
     * Created anew in each initView and shut down in onDestroyView. It runs only the blocking
     * Alipay payV2 calls, one at a time.
     */
    private ExecutorService singleThreadExecutor;
    /**
     * pay_type values returned by the order/pay endpoint; the handler picks the payment branch by
     * comparing against them.
     */
    private static final int WEIXIN_PAY = 1;
    private static final int ZHIFUBAO_PAY = 2;
    //微信支付结果要根据订单号来获取状态，所以要访问微信的广播接收器
    private WeiXinReceiver mWeixinReceiver;
    /**
     * Non-cancelable, so the user cannot dismiss it while a payment request is in flight. It is
     * shown in placeAnOrder and dismissed on failure or when the handler finishes message 2.
     */
    private LoadingDialog dialog;

    private void initView(View view){
        mResfesh = view.findViewById(R.id.refresh);
        mRecyclerView = view.findViewById(R.id.recyclerView);
        mNoMessages = view.findViewById(R.id.nomessages);
        // The dialog is built without a message, so only the progress indicator is shown.
        dialog = new LoadingDialog.Builder(getActivity())
                .setCancelable(false)
                .setShowMessage(false)
                .create();
        singleThreadExecutor = Executors.newSingleThreadExecutor();

        // The receiver is owned by the activity and shared with this fragment. Handing it the
        // order number lets it look up the WeChat payment result for that order.
        mWeixinReceiver = ((MineOrderActivity)getActivity()).mWeixinReceiver;

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);


        // The adapter starts with an empty list that the handler later replaces or extends. It
        // also receives the status filter, and its three callbacks route taps back into this
        // fragment.
        adapter = new OrderRvAdapter(new ArrayList<Order>(), page, new OrderRvAdapter.OrderClickListener() {
            @Override
            public void onPayNowListener(Order order) {
                placeAnOrder(order);
            }

            @Override
            public void onShowDetailsListener(Order order) {
                Intent intent = OrderDetailsActivity.setIntene(getActivity(),order.getOrder_no(),true);
                // Only orders with consumer_status 1 are opened for a result, so returning from
                // their detail screen with RESULT_OK reloads the list through onActivityResult.
                if(order.getConsumer_status() == 1){
                    startActivityForResult(intent,REQUESTCODE_1);
                }else {
                    startActivity(intent);
                }
            }

            @Override
            public void onShowLogistics(Order order) {
                //跳转到物流信息页面
                Intent intent = LogisticsMessagesActivity.setIntent(getActivity(),order);
                startActivity(intent);
            }
        });
        mRecyclerView.setAdapter(adapter);

        // With the network down, both listeners show a toast and still call
        // showImageAndFinishRefresh, so the pull or load animation stops instead of spinning.
        mResfesh.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                if(NetworkStateUtils.isNetworkConnected(getActivity())){
                    getMessagesForRefresh();
                }else {
                    ToastUtils.showShortToast(getActivity(),R.string.networkErr, Gravity.BOTTOM);
                    showImageAndFinishRefresh();
                }
            }
        }).setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                if(NetworkStateUtils.isNetworkConnected(getActivity())){
                    getMessagesForLoadMore();
                }else {
                    ToastUtils.showShortToast(getActivity(),R.string.networkErr, Gravity.BOTTOM);
                    showImageAndFinishRefresh();
                }
            }
        });


        // The first load follows the same path as a pull-to-refresh, so the list starts at page 1
        // with the current filter.
        if(NetworkStateUtils.isNetworkConnected(getActivity())){
            getMessagesForRefresh();
        }else {
            ToastUtils.showShortToast(getActivity(),R.string.networkErr, Gravity.BOTTOM);
            showImageAndFinishRefresh();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A reload goes back to page 1 and replaces the whole list, instead of patching the one
        // order that changed.
        if (requestCode == REQUESTCODE_1 && resultCode == Activity.RESULT_OK){
            getMessagesForRefresh();
        }
    }

    /**
     * Posts the order number to the pay endpoint. A response is handed to the handler as message
     * 2, which decides how to pay. A network failure only dismisses the dialog and shows a toast.
     */
    private void placeAnOrder(Order order){
        if(NetworkStateUtils.isNetworkConnected(getActivity())){
            try {
                String realPath = "https://backend.example/api/cht/app/v1/" + API_ORDERADD;
                String token = LocalStroage.getLocalToken(getActivity());
                JSONObject requestJSON = new JSONObject();
                requestJSON.put("order_no",order.getOrder_no());
                // The dialog is shown only after the request JSON is built, so a JSONException
                // from put leaves no dialog open.
                dialog.show();
                DataFromServices.postSendRequestByOkHttp(realPath, token, requestJSON, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {

                        try {
                            // This runs on an OkHttp thread. The try block catches the exception
                            // thrown when the fragment is detached and getActivity() returns null.
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    dialog.dismiss();
                                    ToastUtils.showShortToast(getActivity(),R.string.networkErr, Gravity.BOTTOM);
                                }
                            });
                        }catch (Exception es){
                            es.getMessage();
                        }

                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // string() reads the body on this background thread. Only the resulting
                        // String is passed to the handler, where parsing and view updates happen.
                        String responseStr = response.body().string();
                        Message msg = new Message();
                        msg.what = 2;
                        msg.obj = responseStr;
                        mHandler.sendMessage(msg);

                    }
                });


            }catch (Exception e){
                e.getMessage();
            }
        }else {
            try {
                ToastUtils.showLongToast(getActivity(),R.string.networkErr, Gravity.BOTTOM);
            }catch (Exception e){
                e.getMessage();
            }
        }
    }

    //首次获取数据和重新刷新时调用
    public void getMessagesForRefresh(){
        Log.e("123", "getMessagesForRefresh: 你好"+page );
        StringBuilder builder = new StringBuilder("https://backend.example/api/cht/app/v1/").append(API_LIST)
                .append("?page=").append(1).append("&limit=").append(COUNTS);
        if(page != 0){
            builder.append("&consumer_status=").append(page);
        }
        String realPath = builder.toString();
        Log.e("123", "getMessagesForRefresh: "+realPath );
        // The token comes from local storage on each call. If the server rejects it, the handler
        // deletes it and opens the login screen.
        DataFromServices.getSendRequestByOkHttp(realPath, LocalStroage.getLocalToken(getActivity()), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShortToast(getActivity(),R.string.networkErr, Gravity.BOTTOM);
                            showImageAndFinishRefresh();
                        }
                    });
                }catch (Exception e1){
                    e.getMessage();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                Message msg = new Message();
                // what 0 makes the handler replace the adapter's list rather than append to it.
                msg.what = 0;
                msg.obj = responseStr;
                mHandler.sendMessage(msg);
            }
        });
    }

    //上拉加载更多数据时调用
    private void getMessagesForLoadMore(){
        int size = adapter.getList().size();
        // With 16 orders loaded, 16/8+1 gives 3. Load more is disabled whenever the count is not a
        // multiple of 8, so a partial page such as 12 never asks for page 2 again.
        int page = size/COUNTS + 1;
        StringBuilder builder = new StringBuilder("https://backend.example/api/cht/app/v1/").append(API_LIST)
                .append("?page=").append(page).append("&limit=").append(COUNTS);
        if(this.page != 0){
            builder.append("&consumer_status=").append(this.page);
        }
        String realPath = builder.toString();
        DataFromServices.getSendRequestByOkHttp(realPath, LocalStroage.getLocalToken(getActivity()), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                try {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShortToast(getActivity(),R.string.networkErr, Gravity.BOTTOM);
                            showImageAndFinishRefresh();
                        }
                    });
                }catch (Exception e1){
                    e.getMessage();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String responseStr = response.body().string();
                Message msg = new Message();
                // what 1 makes the handler append the results to the existing list.
                msg.what = 1;
                msg.obj = responseStr;
                mHandler.sendMessage(msg);
            }
        });
    }

    //有关Rv的刷新动画，图片状态，都在该方法
    public void showImageAndFinishRefresh(){
        // The empty-list image shows when the adapter holds no orders, and hides as soon as one is
        // loaded.
        if(adapter.getList() == null || adapter.getList().size() == 0){
            mNoMessages.setVisibility(View.VISIBLE);
        }else {
            mNoMessages.setVisibility(View.GONE);
        }

        // Each finish call is guarded, so only the animation that is actually running is ended.
        if(mResfesh.isRefreshing()){
            mResfesh.finishRefresh();
        }
        if(mResfesh.isLoading()){
            mResfesh.finishLoadmore();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the filter across recreation; onCreate reads it back from the saved state in
        // preference to the arguments.
        outState.putInt(KEY,page);
    }

    /**
     * Static, so it holds no implicit reference to the fragment. Every access to fragment state
     * goes through the weak reference.
     */
    private static class MyHandler extends Handler{

        WeakReference<OrderFragment> mWeakReference;
        public MyHandler(OrderFragment fragment){
            mWeakReference  = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // For all three message kinds, obj is the raw response body as a String.
            String responseStr = (String) msg.obj;
            switch (msg.what){
                case 0:try {
                    JSONObject responseJSON = new JSONObject(responseStr);
                    int code = responseJSON.getInt("code");
                    String message = responseJSON.getString("msg");
                    switch (code){
                        // Each array element is turned back into a JSON string and mapped to Order
                        // by Gson, so field names must match Order's fields.
                        case 0: JSONArray data = responseJSON.getJSONArray("data");
                            int len = data.length();
                            List<Order> list = new ArrayList<>();
                            Gson g = new Gson();
                            for (int i = 0;i < len;i ++){
                                JSONObject dataEach = data.getJSONObject(i);
                                Order order = g.fromJson(dataEach.toString(),Order.class);
                                list.add(order);
                            }
                            // The parsed page replaces the adapter's list outright; any previously
                            // loaded orders are dropped.
                            mWeakReference.get().adapter.setList(list);
                            mWeakReference.get().adapter.notifyDataSetChanged();
                            // A full page suggests more may follow. For example, 8 orders enables
                            // load more and 5 disables it. An empty result gives 0 % 8 == 0, so
                            // load more stays enabled.
                            if(list.size() % 8 == 0){
                                mWeakReference.get().mResfesh.setEnableLoadmore(true);

                            }else {
                                mWeakReference.get().mResfesh.setEnableLoadmore(false);
                            }
                            break;
                        //登录失效
                        case 10010:
                        // Both codes are handled the same way. The server message is shown, the
                        // login screen is started, activities are finished through
                        // ActivityCollector, and then the stored token is removed.
                        case 10009:
                            ToastUtils.showShortToast(mWeakReference.get().getActivity(), message, Gravity.BOTTOM);
                            Intent intent = new Intent(mWeakReference.get().getActivity(), LoginorRegisterActivity.class);
                            mWeakReference.get().startActivity(intent);
                            ActivityCollector.finishSome();
                            LocalStroage.deleteToken(mWeakReference.get().getActivity());
                            break;
                    }

                }catch (JSONException e){
                    e.getMessage();
                }

                    // Runs after every code, including codes with no case and JSON errors, so the
                    // spinner always stops and the empty image is updated.
                    mWeakReference.get().showImageAndFinishRefresh();
                    break;
                case 1:
                    try {
                        JSONObject responseJSON = new JSONObject(responseStr);
                        int code = responseJSON.getInt("code");
                        String message = responseJSON.getString("msg");
                        switch (code){
                            case 0: JSONArray data = responseJSON.getJSONArray("data");
                                int len = data.length();
                                List<Order> list = new ArrayList<>();
                                Gson g = new Gson();
                                for (int i = 0;i < len;i ++){
                                    JSONObject dataEach = data.getJSONObject(i);
                                    Order order = g.fromJson(dataEach.toString(),Order.class);
                                    list.add(order);
                                }
                                // The new orders are appended to the list the adapter already
                                // holds; that list is changed in place, not copied.
                                List<Order> listAdapter = mWeakReference.get().adapter.getList();
                                listAdapter.addAll(list);
                                mWeakReference.get().adapter.notifyDataSetChanged();
                                // The check uses the total count. For example, 16 loaded plus 3
                                // new gives 19, which disables further loading.
                                if(listAdapter.size() % 8 == 0){
                                    mWeakReference.get().mResfesh.setEnableLoadmore(true);
                                }else {
                                    mWeakReference.get().mResfesh.setEnableLoadmore(false);
                                }
                                break;
                            case 10010:
                            case 10009:
                                ToastUtils.showShortToast(mWeakReference.get().getActivity(), message, Gravity.BOTTOM);
                                Intent intent = new Intent(mWeakReference.get().getActivity(), LoginorRegisterActivity.class);
                                mWeakReference.get().startActivity(intent);
                                ActivityCollector.finishSome();
                                LocalStroage.deleteToken(mWeakReference.get().getActivity());
                                break;
                        }

                    }catch (JSONException e){
                        e.getMessage();
                    }
                    mWeakReference.get().showImageAndFinishRefresh();
                    break;

                case 2:
                    try {
                        responseStr = (String) msg.obj;
                        JSONObject responseJSON = new JSONObject(responseStr);
                        // The pay response sets the flow: 10009 and 10010 lead to login, 0 starts
                        // a payment, and any other code shows the server message.
                        int code = responseJSON.getInt("code");
                        String message = responseJSON.getString("msg");
                        switch (code) {
                            case 10010:
                            case 10009:
                                ToastUtils.showShortToast(mWeakReference.get().getActivity(), message, Gravity.BOTTOM);
                                Intent intent = new Intent(mWeakReference.get().getActivity(), LoginorRegisterActivity.class);
                                mWeakReference.get().startActivity(intent);
                                ActivityCollector.finishSome();
                                LocalStroage.deleteToken(mWeakReference.get().getActivity());
                                mWeakReference.get().dialog.dismiss();
                                break;
                            case 0:
                                // data carries pay_type, order_no and hash_result. The type of
                                // hash_result depends on pay_type: a string for Alipay, an object
                                // for WeChat.
                                JSONObject data = responseJSON.getJSONObject("data");
                                int pay_type = data.getInt("pay_type");
                                final String order_no = data.getString("order_no");

                                if (pay_type == ZHIFUBAO_PAY) {
                                    // The order string is passed unchanged to the Alipay SDK.
                                    final String hash_result =data.getString("hash_result");
                                    //起线程，实现支付宝支付
                                    mWeakReference.get().singleThreadExecutor.execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            PayTask aliPay = new PayTask(mWeakReference.get().getActivity());
                                            // The second argument asks the SDK to show its own
                                            // loading indicator while it works.
                                            Map<String,String> result = aliPay.payV2(hash_result,true);
                                            PayResult payResult = new PayResult(result);
                                            payResult.getResult();
                                            // Only the status code is used; it decides between the
                                            // success page and the order details.
                                            final String resultStatus = payResult.getResultStatus();

                                            mWeakReference.get().getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // resultStatus 为9000则代表支付成功
                                                    if (TextUtils.equals(resultStatus, "9000")) {
                                                        try {
                                                            // This POST tells the server the payment succeeded.
                                                            // Its response is only closed, and the success page
                                                            // opens without waiting for it.
                                                            String realPath = "https://backend.example/api/cht/app/v1/pay/success";

                                                            JSONObject requestJSON = new JSONObject();
                                                            requestJSON.put("order_no", order_no);
                                                            String token = LocalStroage.getLocalToken(mWeakReference.get().getActivity());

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

                                                        Intent intent = PaymentSuccessActivity.getIntent(mWeakReference.get().getActivity(), order_no);
                                                        mWeakReference.get().startActivity(intent);

                                                    } else {
                                                        // Any status other than success opens the order
                                                        // details with false as the third argument, whereas
                                                        // the list's own detail tap passes true.
                                                        Intent intent = OrderDetailsActivity.setIntene(mWeakReference.get().getActivity(), order_no,false);
                                                        mWeakReference.get().startActivity(intent);
                                                    }
                                                }
                                            });
                                        }
                                    });

                                } else if (pay_type == WEIXIN_PAY) {
                                    // In the WeChat case hash_result is a JSON object, and its
                                    // fields map one to one onto PayReq.
                                    JSONObject hash_result = data.getJSONObject("hash_result");
                                    String appid = hash_result.getString("appid");
                                    //将微信appId写入本地
                                    LocalStroage.setLocalWeiXinAPPID(mWeakReference.get().getActivity(),appid);
                                    //将order_no传给微信支付的广播接收器
                                    mWeakReference.get().mWeixinReceiver.setOrder_no(order_no);
                                    String partnerid = hash_result.getString("partnerid");
                                    String timestamp = hash_result.getString("timestamp");
                                    String noncestr = hash_result.getString("noncestr");
                                    String prepayid = hash_result.getString("prepayid");
                                    // The JSON key is "package", a reserved word in Java, so it is
                                    // stored as packages and assigned to packageValue.
                                    String packages = hash_result.getString("package");
                                    String sign = hash_result.getString("sign");

                                    //调起微信支付
                                    IWXAPI api = WXAPIFactory.createWXAPI(mWeakReference.get().getActivity(), appid);
                                    PayReq request = new PayReq();

                                    request.appId = appid;
                                    request.partnerId = partnerid;
                                    request.prepayId = prepayid;
                                    request.packageValue = packages;
                                    request.nonceStr = noncestr;
                                    request.timeStamp = timestamp;
                                    request.sign = sign;
                                    // sendReq only hands the request to WeChat. The payment result
                                    // arrives through the activity's receiver, not through this
                                    // handler, and the dialog is dismissed straight after.
                                    api.sendReq(request);
                                }

                                break;
                            // Any other code shows the server's message and starts no payment.
                            default: ToastUtils.showShortToast(mWeakReference.get().getActivity(), message, Gravity.BOTTOM);
                            break;

                        }

                    }catch (JSONException e){
                        e.getMessage();
                    }catch (Exception e){
                        e.getMessage();
                    }

                    // Runs after every payment response, including the JSON and other exceptions
                    // caught above, so the loading dialog never stays open once the handler has
                    // run.
                    mWeakReference.get().dialog.dismiss();
                    break;

                    // Messages with any other what value are ignored.
                    default:
            }
        }
    }
}
