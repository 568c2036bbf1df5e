/*
 * Builds the user's "mine" page, with a profile header (name, phone, avatar, order-count badges)
 * and rows that open order, discount, address, settings and other screens. The cached User from
 * LocalStroage is drawn first. The profile is then fetched from the user/list endpoint with the
 * stored token, and the OkHttp reply is passed through MyHandler to the main thread. There the
 * JSON is parsed, the views are updated and the User is cached again, or an expired-token code
 * sends the user to login. The fetch runs on pull-to-refresh, when the fragment is shown again,
 * and after any started activity returns. The customer-service row asks for CALL_PHONE before
 * dialling.
 */
package com.selmerix.cmarket.fragment.main;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.constraint.ConstraintLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.selmerix.cmarket.R;
import com.selmerix.cmarket.activity.login_and_register.LoginorRegisterActivity;
import com.selmerix.cmarket.activity.mine.AccountMessagesActivity;
import com.selmerix.cmarket.activity.mine.MineAddressActivity;
import com.selmerix.cmarket.activity.mine.MineOrderActivity;
import com.selmerix.cmarket.activity.mine.SettingActivity;
import com.selmerix.cmarket.activity.mine.StallManagerActivity;
import com.selmerix.cmarket.activity.mine.lowerlevel.AboutUsActivity;
import com.selmerix.cmarket.activity.mine.lowerlevel.MineDiscountActivity;
import com.selmerix.cmarket.activity.mine.lowerlevel.MineMessagesActivity;
import com.selmerix.cmarket.base.ActivityCollector;
import com.selmerix.cmarket.base.BaseFragment;
import com.selmerix.cmarket.bean.User;
import com.selmerix.cmarket.tools.DataFromServices;
import com.selmerix.cmarket.tools.LocalStroage;
import com.selmerix.cmarket.tools.NetworkStateUtils;
import com.selmerix.cmarket.tools.ToastUtils;
import com.selmerix.cmarket.tools.VectorBarTools;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A single click listener serves the toolbar message icon and every row; onClick tells them apart
 * by view id.
 */
public class MineFragment extends BaseFragment implements View.OnClickListener{

    private View mView;
    private SmartRefreshLayout mSmartRefrshLayout;
    private ConstraintLayout mMineView;
    private CircleImageView mCircleImage;
    private TextView mUsername;
    private TextView mUserPhone;
    private RelativeLayout mMineOrder;
    private RelativeLayout mNoClouds;
    private RelativeLayout mWaitForReceive;
    private RelativeLayout mShipped;
    private RelativeLayout mReceived;
    private TextView mNumberDaifukuan;
    private TextView mNumberPingDanzhong;
    private TextView mNumberDaishouhuo;
    private RelativeLayout mMineDiscount;
    private RelativeLayout mRealYou;
    private RelativeLayout mReceiveAddress;
    private RelativeLayout mContactCustomerService;
    private RelativeLayout mSetting;
    private RelativeLayout mAboutUs;

    //API_开启
    private final String API_USERMESSAGES = "user/list";

    /**
     * Used only for the account screen; an OK result from it reloads the profile from the local
     * cache.
     */
    private final int REQUEST_CODE = 0;
    /**
     * Request code for the direct-call intent; its result lands in onActivityResult like any
     * other.
     */
    private final int CALLPHONE_REQUEST = 1;
    /**
     * Permission request code; onRequestPermissionsResult matches it before dialling.
     */
    private final int CALLPHONE_REQUESTCODE = 2;
    /**
     * Shared by all other launched screens; their result code is not checked.
     */
    private final static int OTHER_REQUEST = 3;
    /**
     * Created along with the fragment. It keeps the fragment only through a weak reference, so
     * replies can still arrive after the view is gone.
     */
    private MyHandler mHandler = new MyHandler(this);

    /**
     * Plain factory; the fragment takes no arguments.
     */
    public static MineFragment setInstance()
    {
        MineFragment fragment = new MineFragment();
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflated with a null parent, so the root's layout params from XML are not resolved
        // against the container.
        mView = inflater.inflate(R.layout.fragment_mine, null);
        initView(mView);
        return mView;
    }

    private void initView(View view)
    {

        //设置toolbar
        Toolbar mToolbar = view.findViewById(R.id.toolbar01);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
        {
            // getColor with a Theme argument exists only from API 23; older devices use the
            // one-argument form.
            mToolbar.setBackgroundColor(getResources().getColor(R.color.color_theme,null));
        }else
        {
            mToolbar.setBackgroundColor(getResources().getColor(R.color.color_theme));
        }
        TextView mTextView =view.findViewById(R.id.toolbar01Title);
        ImageView mMessageImg = view.findViewById(R.id.toolbar01Mess);

        mMessageImg.setImageResource(R.mipmap.xiaoxi_wode);
        mTextView.setText(R.string.mine);
        mTextView.setTextColor(Color.WHITE);
        mMessageImg.setOnClickListener(this);

        //刷新组件
        mSmartRefrshLayout = view.findViewById(R.id.smartRefreshLayout);
        //我的信息
        mMineView = view.findViewById(R.id.mine_view);
        mCircleImage = view.findViewById(R.id.mine_image);
        mUsername = view.findViewById(R.id.mine_name);
        mUserPhone = view.findViewById(R.id.mine_phone);
        //订单
        mMineOrder = view.findViewById(R.id.mine_order);
        mNoClouds = view.findViewById(R.id.no_clouds);
        mWaitForReceive = view.findViewById(R.id.wait_for_receive);
        mShipped = view.findViewById(R.id.shipped);
        mReceived = view.findViewById(R.id.received);
        //阶段订单数目
        mNumberDaifukuan = view.findViewById(R.id.number_daifukuan);
        mNumberPingDanzhong = view.findViewById(R.id.number_pingdanzhong);
        mNumberDaishouhuo = view.findViewById(R.id.number_daishouhuo);
        //我的优惠
        mMineDiscount = view.findViewById(R.id.mine_discount);
        //您的认可
        mRealYou =view.findViewById(R.id.real_you);
        //收获地址
        mReceiveAddress = view.findViewById(R.id.reveive_address);
        //联系客服
        mContactCustomerService = view.findViewById(R.id.contact_customer_service);
        //设置
        mSetting = view.findViewById(R.id.setting);
        //关于我们
        mAboutUs = view.findViewById(R.id.aboutus);

        //设置监听
        mMineView.setOnClickListener(this);
        mMineOrder.setOnClickListener(this);
        mNoClouds.setOnClickListener(this);
        mWaitForReceive.setOnClickListener(this);
        mShipped.setOnClickListener(this);
        mReceived.setOnClickListener(this);
        mMineDiscount.setOnClickListener(this);
        mRealYou.setOnClickListener(this);
        mReceiveAddress.setOnClickListener(this);
        mContactCustomerService.setOnClickListener(this);
        mSetting.setOnClickListener(this);
        mAboutUs.setOnClickListener(this);

        //开启刷新
        mSmartRefrshLayout.setOnRefreshListener(new OnRefreshListener()
        {
            @Override
            public void onRefresh(RefreshLayout refreshlayout)
            {
                // Pull-to-refresh uses the reporting variant, which shows a toast and stops the
                // spinner when offline or when the request fails.
                searchUserMessages();
            }
        });
        // Only pull-down refresh is enabled; there is no load-more.
        mSmartRefrshLayout.setEnableLoadmore(false);

        //加载用户信息
        User u = LocalStroage.getLocalUser(getActivity());
        // The cached profile is shown right away, so the page has content before the network
        // reply. The refresh call below then replaces it.
        showMessages(u);
        //开启刷新
        searchUserMessages();

    }


    //查询用户信息
    private void searchUserMessages()
    {
        //判断网络状况
        if(NetworkStateUtils.isNetworkConnected(getActivity()))
        {
            // The endpoint is the fixed base plus API_USERMESSAGES.
            String realPath = "https://api.market.example/app/v1/"+API_USERMESSAGES;

            // The stored token goes with the request; the server's verdict on it comes back as the
            // code handled in MyHandler.
            String token = LocalStroage.getLocalToken(getActivity());

            DataFromServices.getSendRequestByOkHttp(realPath,token, new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e)
                {
                    // OkHttp calls onFailure on a background thread, so the toast and the refresh
                    // stop are posted to the UI thread, unless the fragment has left its activity.
                    final Activity activity = getActivity();
                    if(activity == null)
                    {
                        return;
                    }
                    activity.runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ToastUtils.showShortToast(activity,R.string.networkErr,Gravity.BOTTOM);
                            //停止刷新
                            if(mSmartRefrshLayout.isRefreshing())
                            {
                                mSmartRefrshLayout.finishRefresh();
                            }
                        }
                    });

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException
                {
                    // This runs on an OkHttp worker thread. The body is read here in full,
                    // whatever the HTTP status, and passed to the main thread as message what 0.
                    String responseStr = response.body().string();
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = responseStr;
                    mHandler.sendMessage(msg);
                }
            });
        }else
        {
            // Offline: nothing is sent. The user sees a toast, and a running pull-to-refresh is
            // ended here because no reply will arrive to end it.
            ToastUtils.showShortToast(getActivity(),R.string.networkErr,Gravity.BOTTOM);
            //停止刷新
            if(mSmartRefrshLayout.isRefreshing())
            {
                mSmartRefrshLayout.finishRefresh();
            }
        }
    }

    //第二次及以上次的请求数据
    private void searchUserMessagesForOtherTimes()
    {
        //判断网络状况,网络状况不能提示的话
        if(NetworkStateUtils.isNetworkConnected(getActivity()))
        {
            String realPath = "https://api.market.example/app/v1/"+API_USERMESSAGES;

            String token = LocalStroage.getLocalToken(getActivity());

            // Same request as searchUserMessages but silent. Offline or a failed call produces no
            // toast and does nothing to the refresh spinner.
            DataFromServices.getSendRequestByOkHttp(realPath,token, new Callback()
            {
                @Override
                public void onFailure(Call call, IOException e)
                {
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException
                {
                    String responseStr = response.body().string();
                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = responseStr;
                    mHandler.sendMessage(msg);
                }
            });

        }
    }

    //显示个人信息
    private void showMessages(User u)
    {
        // A null user, such as an empty cache, leaves every view as it was.
        if(u != null)
        {
            mUsername.setText(u.getNick_name());
            mUserPhone.setText(u.getTel());

            try
            {
                //显示头像
                Glide.with(getActivity()).load("https://pic.market.example" + u.getAvatar()).into(mCircleImage);

                //根据后台的数据看是显示还是不显示
                int daifukuan = u.getOrder_num().getNo_pay();
                // These counts come from getOrder_num(). If that is null, the exception is caught
                // below after the name and phone are already set, so only the avatar and badges
                // are skipped.
                int pingdanzhong = u.getOrder_num().getHas_pay();
                int daishouhuo = u.getOrder_num().getNo_delivery();
                int comment = u.getOrder_num().getOver();

                //待付款
                if (daifukuan != 0)
                {
                    mNumberDaifukuan.setVisibility(View.VISIBLE);
                    // A badge shows the exact count below 100 and "99+" from 100 up; zero hides
                    // it. For example, 7 shows "7" and 150 shows "99+".
                    if (daifukuan < 100)
                    {
                        mNumberDaifukuan.setText(String.valueOf(daifukuan));
                    } else
                    {
                        mNumberDaifukuan.setText("99+");
                    }
                } else
                {
                    mNumberDaifukuan.setVisibility(View.GONE);
                }
                //配单中
                if (pingdanzhong != 0)
                {
                    mNumberPingDanzhong.setVisibility(View.VISIBLE);
                    if (pingdanzhong < 100)
                    {
                        mNumberPingDanzhong.setText(String.valueOf(pingdanzhong));
                    } else
                    {
                        mNumberPingDanzhong.setText("99+");
                    }
                } else
                {
                    mNumberPingDanzhong.setVisibility(View.GONE);
                }
                //待收货
                if (daishouhuo != 0)
                {
                    mNumberDaishouhuo.setVisibility(View.VISIBLE);
                    if (daishouhuo < 100)
                    {
                        mNumberDaishouhuo.setText(String.valueOf(daishouhuo));
                    } else
                    {
                        mNumberDaishouhuo.setText("99+");
                    }
                } else
                {
                    mNumberDaishouhuo.setVisibility(View.GONE);
                }

            } catch (NullPointerException e)
            {
                // Exceptions are swallowed. Any failure here leaves the later badges in their
                // previous state without telling the user.
                e.getMessage();
            } catch (Exception e)
            {
                e.getMessage();
            }
        }
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.toolbar01Mess:
                // The message icon is ignored while a refresh is running, and the same rule
                // applies to the discount row below.
                if(mSmartRefrshLayout != null && mSmartRefrshLayout.isRefreshing())
                {
                    break;
                }else
                {
                    //判断网络状况
                    if(NetworkStateUtils.isNetworkConnected(getActivity()))
                    {
                        // Opened only when online; otherwise the user gets the network-error
                        // toast.
                        Intent intent = MineMessagesActivity.getIntent(getActivity(),1);
                        startActivityForResult(intent,OTHER_REQUEST);
                    }else
                    {
                        ToastUtils.showShortToast(getActivity(),R.string.networkErr, Gravity.BOTTOM);
                    }
                    break;
                }
            case R.id.mine_view:
                // Started with REQUEST_CODE, so returning RESULT_OK triggers a reload from the
                // local cache.
                Intent intent = new Intent(getActivity(),AccountMessagesActivity.class);
                startActivityForResult(intent,REQUEST_CODE);
                break;
            case R.id.mine_order:
                // The five order rows open the same screen and differ only in the index they pass:
                // 0 for this row, and 1 to 4 for the status rows below.
                intent = MineOrderActivity.getIntent(getActivity(),0);
                startActivityForResult(intent,OTHER_REQUEST);
                break;
            case R.id.no_clouds:
                intent = MineOrderActivity.getIntent(getActivity(),1);
                startActivityForResult(intent,OTHER_REQUEST);
                break;
            case R.id.wait_for_receive:
                intent = MineOrderActivity.getIntent(getActivity(),2);
                startActivityForResult(intent,OTHER_REQUEST);
                break;
            case R.id.shipped:
                intent = MineOrderActivity.getIntent(getActivity(),3);
                startActivityForResult(intent,OTHER_REQUEST);
                break;
            case R.id.received:
                intent = MineOrderActivity.getIntent(getActivity(),4);
                startActivityForResult(intent,OTHER_REQUEST);
                break;
            case R.id.mine_discount:
                if(mSmartRefrshLayout != null && mSmartRefrshLayout.isRefreshing())
                {
                    break;
                }else
                {
                    if(NetworkStateUtils.isNetworkConnected(getActivity()))
                    {
                        intent = new Intent(getActivity(), MineDiscountActivity.class);
                        startActivityForResult(intent,OTHER_REQUEST);
                    }else
                    {
                        ToastUtils.showShortToast(getActivity(),R.string.networkErr,Gravity.BOTTOM);
                    }
                    break;
                }
            case R.id.real_you:
                intent = new Intent(getActivity(),StallManagerActivity.class);
                startActivityForResult(intent,OTHER_REQUEST);
                break;
            case R.id.reveive_address:
                intent = new Intent(getActivity(),MineAddressActivity.class);
                startActivityForResult(intent,OTHER_REQUEST);
                break;
            case R.id.contact_customer_service:
                User u = LocalStroage.getLocalUser(getActivity());
                // With no cached user there is no number to show.
                if(u == null)
                {
                    break;
                }

                // The dialog shows the cached customer-service number. The positive button goes
                // through callPhone, which checks the permission before dialling.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                        .setMessage(u.getCustomer_service_tel())
                        .setCancelable(true)
                        .setPositiveButton(R.string.call_phone, new DialogInterface.OnClickListener()
                        {//确定按钮
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                callPhone();
                            }
                        })
                        .setNegativeButton(R.string.cancel,null);
                builder.show();
                break;
            case R.id.setting:
                intent = new Intent(getActivity(), SettingActivity.class);
                startActivityForResult(intent,OTHER_REQUEST);

                break;
            case R.id.aboutus:
                if(NetworkStateUtils.isNetworkConnected(getActivity()))
                {
                    intent = new Intent(getActivity(), AboutUsActivity.class);
                    startActivityForResult(intent,OTHER_REQUEST);
                }else
                {
                    ToastUtils.showShortToast(getActivity(),R.string.networkErr,Gravity.BOTTOM);
                }
                break;
            default:
                break;
        }
    }



    private void callPhone()
    {
        //判断是否拥有拨打电话的权限
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
        {
            // Runtime permission checks apply only from API 23; earlier versions grant CALL_PHONE
            // at install and dial straight away.
            int permi_call = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);
            if(permi_call != PackageManager.PERMISSION_GRANTED)
            {
                // The fragment's own requestPermissions is used, so the answer comes back to this
                // fragment's onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.CALL_PHONE},CALLPHONE_REQUESTCODE);
            }else
            {
                ring();
            }
        }else
        {
            ring();
        }

    }

    //开始通话
    private void ring()
    {
        // The number is read again from the cache instead of being carried over from the dialog.
        User u = LocalStroage.getLocalUser(getActivity());
        String phone = u.getCustomer_service_tel();
        //判断并替换
        if(phone.contains("-"))
        {
            // Dashes are removed before building the URI; for example "010-1234" becomes
            // "0101234".
            phone = phone.replace("-","");
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_CALL);
        // ACTION_CALL with a tel: URI places the call directly instead of opening the dialler,
        // which is why CALL_PHONE is needed.
        intent.setData(Uri.parse("tel:"+phone));
        // Because this uses startActivityForResult, returning from the call also reaches
        // onActivityResult and starts a silent refresh.
        startActivityForResult(intent,CALLPHONE_REQUEST);
        return;
    }

    //结果回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch(requestCode)
        {
            case CALLPHONE_REQUESTCODE:
                // An empty result array, which happens when the request is interrupted, counts as
                // denied.
                if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    ring();
                }else
                {
                    Toast.makeText(getActivity(),"请确认拨打权限",Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Only an OK result from the account screen reloads from the cache. Every result, whatever
        // its code and even when cancelled, then refreshes from the server.
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQUEST_CODE)
        {
            if(resultCode == Activity.RESULT_OK)
            {
                //重新加载个人信息
                User u = LocalStroage.getLocalUser(getActivity());
                showMessages(u);
            }
        }
        //再次请求信息
        searchUserMessagesForOtherTimes();
    }

    @Override
    public void onHiddenChanged(boolean hidden)
    {
        // mView is null until onCreateView has run, so visibility changes that come earlier skip
        // the insets handling.
        if(mView != null)
        {
            // The hidden fragment stops fitting system windows and the shown one fits them again.
            // requestApplyInsets (API 20 and later) makes the views re-apply the insets.
            if(hidden)
            {
                mView.setFitsSystemWindows(false);
            }else
            {
                mView.setFitsSystemWindows(true);
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH)
            {
                mView.requestApplyInsets();
            }
        }
        if(!hidden)
        {
            //方式实现Toolbar的沉浸式效果
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            {
                View decorView = getActivity().getWindow().getDecorView();
                // The layout extends behind the status bar, and the bar is then tinted with the
                // theme colour. This gives the toolbar the immersive look noted above.
                int option = View.SYSTEM_UI_FLAG_LAYOUT_STABLE |View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                decorView.setSystemUiVisibility(option);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.color_theme,null));
                }else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                {
                    getActivity().getWindow().setStatusBarColor(getResources().getColor(R.color.color_theme));
                }
            }
            // Both helpers are called with true each time the fragment is shown; VectorBarTools
            // decides what each one does.
            VectorBarTools.MIUISetStatusBarLightMode(getActivity(),true);
            VectorBarTools.FlymeSetStatusBarLightMode(getActivity().getWindow(),true);

            //加载数据
            searchUserMessagesForOtherTimes();
        }
        // Called after the fragment's own work, so any base-class handling runs last.
        super.onHiddenChanged(hidden);
    }


    /**
     * Static, and holding only a weak reference, so pending messages cannot keep a finished
     * fragment alive.
     */
    private static class MyHandler extends Handler
    {
        private WeakReference<MineFragment> mWeakReference;
        public MyHandler(MineFragment fragment)
        {
            mWeakReference = new WeakReference<MineFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            // A reply that arrives after the fragment was collected or left its activity is
            // dropped.
            if(mWeakReference.get() == null || mWeakReference.get().getActivity() == null)
            {
                return;
            }
            // obj is always the raw body string from one of the two onResponse callbacks.
            final String responseStr = (String)msg.obj;

            switch(msg.what)
            {
                case 0:
                    try
                    {
                        JSONObject responseJSON = new JSONObject(responseStr);
                        Log.e("123", "handleMessage: "+responseStr);
                        // A missing code or msg throws JSONException, which is caught below, so
                        // the spinner is still stopped. Codes other than 0, 10009 and 10010 change
                        // nothing else.
                        int code = responseJSON.getInt("code");
                        final String message = responseJSON.getString("msg");
                        //token过期
                        if(code == 10009 || code == 10010)
                        {
                            // On an expired token: show the server's message, start login, close
                            // the activities ActivityCollector.finishSome selects, then delete the
                            // stored token.
                            ToastUtils.showShortToast(mWeakReference.get().getActivity(),message, Gravity.BOTTOM);
                            //token过期
                            Intent intent = new Intent(mWeakReference.get().getActivity(),LoginorRegisterActivity.class);
                            mWeakReference.get().startActivityForResult(intent,OTHER_REQUEST);
                            //销毁主页面活动
                            ActivityCollector.finishSome();
                            //删除token
                            LocalStroage.deleteToken(mWeakReference.get().getActivity());
                        }else if(code == 0)
                        {
                            //token有效
                            JSONObject data = responseJSON.getJSONObject("data");
                            // The data object is turned back into text so Gson can map it onto
                            // User. It is shown first and then cached, so later cache reads see
                            // it.
                            String dataStr = data.toString();
                            Gson g = new Gson();
                            User u = g.fromJson(dataStr,User.class);
                            //加载个人信息
                            mWeakReference.get().showMessages(u);

                            //存储到本地
                            LocalStroage.setLocalUser(mWeakReference.get().getActivity(),u);
                        }

                    } catch (JSONException e) {
                        e.getMessage();
                    }
                    //刷新停止
                    if(mWeakReference.get().mSmartRefrshLayout.isRefreshing())
                    {
                        // Runs for every reply, even after a JSON error, so a pull-to-refresh
                        // spinner started by either request always ends here.
                        mWeakReference.get().mSmartRefrshLayout.finishRefresh();
                    }
                    break;
            }
        }
    }
}
