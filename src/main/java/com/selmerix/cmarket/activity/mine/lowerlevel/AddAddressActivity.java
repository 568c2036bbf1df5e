/*
 * Collects a new delivery address and posts it to the server as JSON: recipient name, phone, a
 * province/city/district chosen in a wheel dialog, a detail line and a default choice. The picker
 * callback stores the three region names in fields, and the save handler reads them later, so the
 * request carries whatever was picked last. Saving shows a non-cancelable loading dialog and
 * disables the save button. The OkHttp callback then either restores both on the UI thread after a
 * failure, or hands the response body to MyHandler, which parses it, acts on the result code and
 * restores them. Code 0 sets RESULT_OK and closes the screen.
 */
package com.selmerix.cmarket.activity.mine.lowerlevel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.style.citypickerview.CityPickerView;
import com.selmerix.cmarket.R;
import com.selmerix.cmarket.activity.login_and_register.LoginorRegisterActivity;
import com.selmerix.cmarket.base.ActivityCollector;
import com.selmerix.cmarket.base.BaseActivity;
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

public class AddAddressActivity extends BaseActivity implements View.OnClickListener {

    /**
     * This relative endpoint is appended to the base URL when the save request is built.
     */
    private final String API_ADD = "user/address/add";

    private EditText mName;
    private EditText mPhone;
    private RelativeLayout mRv03;
    private TextView mAddressShort;
    private EditText mRealAddress;
    private RadioGroup mRadioGroup;
    private Button mSave;

    private LoadingDialog dialog;

    /**
     * These three fields are set only by the picker callback, and each stays null until that level
     * has been confirmed at least once.
     */
    private String province = null;
    private String city = null;
    private String area = null;

    /**
     * The field initializer runs while the activity is being constructed, so this Handler is bound
     * to that thread's looper. It holds the activity only through a weak reference.
     */
    private MyHandler mHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_add_address, null);
        setContentView(view);
        initView(view);
    }

    private void initView(View view) {
        VectorBarTools.setToolStatusBarColor(this, view, R.color.color_white, true);
        VectorBarTools.MIUISetStatusBarLightMode(this, true);
        VectorBarTools.FlymeSetStatusBarLightMode(getWindow(), true);

        //主标题设置
        Toolbar toolbar = findViewById(R.id.toolbar01);
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_white));
        TextView title = findViewById(R.id.toolbar01Title);
        title.setText(R.string.add_address);
        title.setTextColor(getResources().getColor(R.color.black_87));
        toolbar.setNavigationIcon(R.mipmap.fanhui_heise);
        toolbar.setNavigationIcon(R.mipmap.fanhui_heise);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //加载进度条
        dialog = new LoadingDialog.Builder(this)
                .setCancelable(false)
                .setShowMessage(false)
                .create();

        mName = findViewById(R.id.name);
        mPhone = findViewById(R.id.phone);
        mRv03 = findViewById(R.id.RV03);
        mAddressShort = findViewById(R.id.addressShort);
        mRealAddress = findViewById(R.id.realAddress);
        mRadioGroup = findViewById(R.id.radioGroup);
        mSave = findViewById(R.id.save);

        mRv03.setOnClickListener(this);
        mSave.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.RV03:
                // The tag is joined with "城市" further down to form the picker title.
                String tag = "选择";
                int titleSize = 18;
                String titleCorlor = "#585858";
                String titleBackgroundColor = "#E9E9E9";
                String confirmTextColor = "#585858";
                String confirmText = "确定";
                int confirmTextSize = 16;
                String cancelTextColor = "#585858";
                String cancelText = "取消";
                int cancelTextSize = 16;
                CityConfig cityConfig = new CityConfig.Builder(this)
                        .title(tag + "城市")//标题
                        .titleTextSize(titleSize)//标题字体大小
                        .titleTextColor(titleCorlor)//标题字体颜色
                        .titleBackgroundColor(titleBackgroundColor)//标题背景颜色
                        .confirTextColor(confirmTextColor)//确定按钮文字颜色
                        .confirmText(confirmText)//确定按钮文字
                        .confirmTextSize(confirmTextSize)//确定按钮文字大小
                        .cancelTextColor(cancelTextColor)//取消按钮文字颜色
                        .cancelText(cancelText)//取消按钮文字
                        .cancelTextSize(cancelTextSize)//取消按钮文字大小
                        .setCityWheelType(CityConfig.WheelType.PRO_CITY_DIS)//显示类，只显示省份一级，显示省市两级还是显示省市区三级
                        .showBackground(true)//是否显示半透明背景
                        .visibleItemsCount(7)//显示item的数量
                        .province("江西省")//默认显示的省份
                        .city("南昌市")//默认显示省份下面的城市
                        .district("青山湖区")//默认显示省市下面的区县数据
                        .provinceCyclic(true)//省份滚轮是否可以循环滚动
                        .cityCyclic(true)//城市滚轮是否可以循环滚动
                        .districtCyclic(true)//区县滚轮是否可以循环滚动
                        .setCustomItemLayout(R.layout.item_city)//自定义item的布局
                        .setCustomItemTextViewId(R.id.item_city_name_tv)//自定义item布局里面的textViewid
                        .build();
                // CityPickerView is a shared instance, so its config and listener are replaced on
                // every tap. That way the listener always writes into this activity.
                CityPickerView.getInstance().setConfig(cityConfig);
                CityPickerView.getInstance().setOnCityItemClickListener(new OnCityItemClickListener() {
                    @Override
                    public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                        // Each non-null level is saved to its field and appended with no
                        // separator. For example, confirming the defaults shows "江西省南昌市青山湖区". A
                        // null level leaves its field holding the earlier pick.
                        StringBuilder sb = new StringBuilder();
                        if (null != province) {
                            AddAddressActivity.this.province = province.getName();

                            sb.append(province.getName());
                        }
                        if (null != city) {
                            AddAddressActivity.this.city = city.getName();
                            sb.append(city.getName());
                        }
                        if (null != district) {
                            AddAddressActivity.this.area = district.getName();
                            sb.append(district.getName());
                        }
                        mAddressShort.setText(sb.toString());
                    }

                    @Override
                    public void onCancel() {
                    }
                });
                CityPickerView.getInstance().showCityPicker(AddAddressActivity.this);
                break;
            case R.id.save:
                // The connectivity check comes first. When offline, only a toast is shown and no
                // input is validated.
                if (NetworkStateUtils.isNetworkConnected(this)){
                    //获得信息
                    String name = mName.getText().toString();
                    String phone = mPhone.getText().toString();
                    String addressShort = mAddressShort.getText().toString();

                    String addressDetail = mRealAddress.getText().toString();
                    int selected = mRadioGroup.getCheckedRadioButtonId();
                    // This value of 1 is kept when no radio button is checked at all.
                    int defaults = 1;

                    //对收货人电话和收货地址进行判定
                    //判断手机号格式
                    if (TextUtils.isEmpty(phone)) {
                        ToastUtils.showShortToast(this, R.string.nullPhone, Gravity.BOTTOM);
                        return;
                    }else if (!phone.matches("^[1][34578]\\d{9}$")) {
                        ToastUtils.showShortToast(this, R.string.wrongTypePhone, Gravity.BOTTOM);
                        return;
                    }

                    //判断收货地址是否为null
                    if (TextUtils.isEmpty(addressShort)){
                        ToastUtils.showShortToast(this, "收货地址不能为空", Gravity.BOTTOM);
                        return;
                    }
                    //判断是否做了默认地址的选择
                    if (selected == R.id.is){
                        defaults = 0;
                    } else if (selected == R.id.no){
                        defaults = 1;
                    }

                    try {
                        //发送添加地址事件
                        dialog.show();
                        mSave.setEnabled(false);
                        String realPath = "https://api.shop.example/api/cht/app/v1/" + API_ADD;
                        String token = LocalStroage.getLocalToken(this);

                        //将添加任务组装成JSON
                        JSONObject requestJSON = new JSONObject();
                        // In org.json, put with a null value removes the key, so any region level
                        // never picked is left out of the request.
                        requestJSON.put("province", province);
                        requestJSON.put("city", city);
                        requestJSON.put("area", area);
                        requestJSON.put("detail", addressDetail);
                        requestJSON.put("addressee", name);
                        requestJSON.put("tel", phone);
                        requestJSON.put("default", defaults);
                        // The tag is always sent as an empty string.
                        requestJSON.put("tag", "");

                        Callback callback = new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                //网络请求堵塞或失败处理。
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        ToastUtils.showShortToast(AddAddressActivity.this, R.string.networkErr, Gravity.BOTTOM);
                                        dialog.dismiss();
                                        mSave.setEnabled(true);
                                    }
                                });
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                //当得到响应消息后做的响应
                                String responseStr = response.body().string();

                                Message msg = new Message();
                                msg.what = 0;
                                msg.obj = responseStr;
                                mHandler.sendMessage(msg);
                            }
                        };

                        DataFromServices.postSendRequestByOkHttp(realPath, token, requestJSON, callback);
                    } catch (JSONException e){
                        e.getMessage();
                    }

                } else {
                    ToastUtils.showShortToast(this, R.string.networkErr, Gravity.BOTTOM);
                }

                break;
            default:
        }
    }

    //设置标题栏按钮回调事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * The class is static and holds the activity only weakly, so queued messages do not keep a
     * closed screen reachable.
     */
    private static class MyHandler extends Handler {
        private WeakReference<AddAddressActivity> mWeakReference;

        public MyHandler(AddAddressActivity activity){
            this.mWeakReference = new WeakReference<AddAddressActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            //页面已销毁则不再处理
            if (mWeakReference.get() == null) {
                return;
            }
            String responseStr = (String) msg.obj;
            switch (msg.what) {
                case 0:
                    try{
                        JSONObject responseJSON = new JSONObject(responseStr);
                        // getInt and getString throw JSONException when a key is missing or
                        // unparsable. The catch below then shows the network-error toast instead.
                        int code = responseJSON.getInt("code");
                        String message = responseJSON.getString("msg");
                        ToastUtils.showShortToast(mWeakReference.get(), message, Gravity.BOTTOM);
                        // The server's msg is shown as a toast for every parsed response. Code
                        // 10009 or 10010 opens the login screen, calls
                        // ActivityCollector.finishSome and deletes the stored token.
                        if (code == 10009 || code == 10010) {
                            Intent intent = new Intent(mWeakReference.get(), LoginorRegisterActivity.class);
                            mWeakReference.get().startActivity(intent);
                            ActivityCollector.finishSome();
                            LocalStroage.deleteToken(mWeakReference.get());
                        } else if (code == 0){
                            // Only code 0 reports RESULT_OK and finishes the screen. Any other
                            // code leaves it open for another try.
                            mWeakReference.get().setResult(RESULT_OK);
                            mWeakReference.get().finish();
                        }
                    }catch (JSONException e) {
                        e.getMessage();
                        ToastUtils.showShortToast(mWeakReference.get(), R.string.networkErr, Gravity.BOTTOM);
                    }

                    // This runs after every response, even after finish(), so the button is
                    // re-enabled whenever the screen stays open.
                    mWeakReference.get().dialog.dismiss();
                    mWeakReference.get().mSave.setEnabled(true);
                    break;
                default:
            }
        }
    }
}
