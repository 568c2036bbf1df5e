/*
 * Shows the results of a keyword search fetched from a server, with three sort tabs (time, price,
 * progress) and a popup status filter. onCreate takes the keyword and filter from the launching
 * intent or the saved bundle, and initView wires the views and ends in searchCen. searchCen
 * updates the tab highlight, the arrow and the shared fields searchType, sortType and screenType,
 * then calls searchApiRefresh. Each request builder reads those fields into a JSON body and posts
 * the raw response to MyHandler, which parses it into Cuisine rows. What 0 replaces the adapter's
 * rows and what 1 appends a further page.
 */
package com.selmerix.cmarket.activity.home.nextlevel;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.selmerix.cmarket.R;
import com.selmerix.cmarket.activity.home.SearchActivity;
import com.selmerix.cmarket.activity.home.SingleActivity;
import com.selmerix.cmarket.adapter.mine.SearchItemAdapter;
import com.selmerix.cmarket.base.BaseActivity;
import com.selmerix.cmarket.bean.Cuisine;
import com.selmerix.cmarket.tools.DataFromServices;
import com.selmerix.cmarket.tools.LoadingDialog;
import com.selmerix.cmarket.tools.NetworkStateUtils;
import com.selmerix.cmarket.tools.ToastUtils;
import com.selmerix.cmarket.tools.VectorBarTools;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for the back button, the search bar and the four tab areas, and
 * dispatches them by view id in onClick.
 */
public class SearchItemActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Static factory for the launch intent that overloads the activity's own no-argument
     * getIntent(), which onCreate calls. Passing -1 as screenType makes onCreate keep the
     * SCREEN_PROCEED default.
     */
    public static Intent getIntent(Context context, String search, int screenType) {
        Intent intent = new Intent(context, SearchItemActivity.class);
        intent.putExtra(KEY, search);
        intent.putExtra(KEY_SCREEN, screenType);
        return intent;
    }

    //定义搜索接口
    private final String API_SEARCH = "search";
    /**
     * This page size must match the literal 10 in MyHandler's load-more checks.
     */
    private final int COUNTS = 10;

    /**
     * The View and layout fields are all assigned in initView and are non-null once onCreate has
     * returned.
     */
    private ImageView mFinish02;//返回的按钮
    private TextView mSearchET;//搜索框中的文字
    private TextView mSearch02;//搜索处中的文字
    private ImageView mDelete;//删除按钮
    private RelativeLayout mRv;//搜索的afterView
    private RelativeLayout mRvs;//重叠设置
    private TextView mTv01;//时间搜索
    private TextView mTv02;//价格排序
    private TextView mTv03;//进展排序
    private TextView mTv04;//状态筛选
    private RelativeLayout mRv01;//rv01
    private RelativeLayout mRv02;//rv02
    private RelativeLayout mRv03;//rv03
    private RelativeLayout mRv04;//rv04

    //定义选择title的弹出菜单栏
    private ListPopupWindow popupWindow;
    /**
     * Labels for the filter popup; only positions 0 and 1 map to a filter in the item click
     * listener.
     */
    private String[] strings;

    /**
     * Shown before a first-page request and dismissed by MyHandler after a what 0 response, or by
     * the failure and offline paths of searchApiRefresh.
     */
    private LoadingDialog dialog;

    private SmartRefreshLayout mRefresh;
    private RecyclerView mRecyclerView;
    private SearchItemAdapter adapter;
    private RelativeLayout mNomessages;
    /**
     * Created while the activity is being constructed on the main thread, so the handler uses the
     * main looper and handleMessage may touch views.
     */
    private MyHandler mHandle = new MyHandler(this);

    /**
     * The same keys name both the intent extras and the saved-state entries, so both paths fill
     * the same fields.
     */
    private static final String KEY = "SearchItem";
    private static final String KEY_TYPE = "SearchType";
    private static final String KEY_SORT = "SortType";
    private static final String KEY_SCREEN = "ScreenType";

    /**
     * The search keyword: sent as "keywords", shown in both search text views and handed back to
     * SearchActivity when the search bar is tapped.
     */
    private String message;
    //排序类型
    private static final int TYPE_TIME = 1;
    /**
     * Local tab codes that are only compared; the request builders map them to server sort keys. A
     * searchType of -1 means no tab has been chosen yet.
     */
    private static final int TYPE_PRICE = 3;
    private static final int TYPE_PROCESS = 5;
    //初始参数
    private int searchType = -1;

    // 默认排序时间为降序
    private static final int SORT_ASC = 6;
    /**
     * Only compared; the request builders turn them into "asc" or "desc".
     */
    private static final int SORT_DESC = 7;
    private int sortType = SORT_DESC;

    /**
     * Sent as the "status" condition of each request; popup position 0 selects SCREEN_PROCEED and
     * position 1 selects SCREEN_ON.
     */
    public static final int SCREEN_FINISHED = 0;
    public static final int SCREEN_ON = 2;
    public static final int SCREEN_PROCEED = 4;

    private int screenType = SCREEN_PROCEED;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_search_item,null);
        setContentView(view);

        Intent intent = getIntent();
        if (intent != null){
            message = intent.getStringExtra(KEY);
            // -1 marks an absent extra, so the SCREEN_PROCEED default survives.
            int screen = intent.getIntExtra(KEY_SCREEN,-1);
            if (screen != -1) screenType = screen;
        }

        // Saved state is read after the intent, so it wins, and before initView, which needs
        // searchType and sortType to rebuild the tab highlight. onSaveInstanceState always writes
        // all four keys.
        if (savedInstanceState != null){
            message= savedInstanceState.getString(KEY);
            searchType = savedInstanceState.getInt(KEY_TYPE);
            sortType = savedInstanceState.getInt(KEY_SORT);
            screenType = savedInstanceState.getInt(KEY_SCREEN);
        }

        // initView ends by calling searchCen, so the first request goes out from here.
        initView(view);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent == null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                finishAfterTransition();
            }else finish();
        }
        // The new keyword replaces the old one while the tab, sort and filter are kept, and the
        // list is refetched at page 1.
        message = intent.getStringExtra(KEY);
        mRv.setVisibility(View.VISIBLE);//初始化搜索的afterView
        searchApiRefresh();

        mSearchET.setText(message);
        mSearch02.setText(message);
    }

    private void initView(View view) {
        VectorBarTools.setToolStatusBarColor(SearchItemActivity.this,view,R.color.color_white,true);
        VectorBarTools.MIUISetStatusBarLightMode(SearchItemActivity.this,true);//修改状态栏字体颜色
        VectorBarTools.FlymeSetStatusBarLightMode(getWindow(),true);//修改状态栏字体颜色

        // Not cancelable, so the user cannot close it until the response or the failure path
        // dismisses it.
        dialog = new LoadingDialog.Builder(this)
                .setCancelable(false)
                .setShowMessage(false)
                .create();

        mFinish02 = findViewById(R.id.finish02);

        mSearchET = findViewById(R.id.search);//搜索框中的文字
        mSearch02 = findViewById(R.id.search02);//搜索处中的文字

        mSearchET.setText(message);
        mSearch02.setText(message);

        mRv = findViewById(R.id.rv);
        mRvs =  findViewById(R.id.rvs);
        mRv01 = findViewById(R.id.rv01);
        mTv01 = findViewById(R.id.tv01);
        mRv02 = findViewById(R.id.rv02);
        mTv02 = findViewById(R.id.tv02);
        mRv03 = findViewById(R.id.rv03);
        mTv03 = findViewById(R.id.tv03);
        mRv04 = findViewById(R.id.rv04);
        mTv04 = findViewById(R.id.tv04);

        //        实例化下拉刷新与上拉加载
        mRefresh = findViewById(R.id.refresh);
        mRecyclerView = findViewById(R.id.recyclerView);
        mNomessages = findViewById(R.id.nomessages);

        //设置时间排序图标
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Drawable nav_up = getResources().getDrawable(R.mipmap.xia,null);
            // setCompoundDrawables draws with the drawable's own bounds, so they must be set first
            // or the icon has no size.
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            mTv01.setCompoundDrawables(null, null, nav_up, null);
        }else {
            Drawable nav_up = getResources().getDrawable(R.mipmap.xia);
            nav_up.setBounds(0, 0, nav_up.getMinimumWidth(), nav_up.getMinimumHeight());
            mTv01.setCompoundDrawables(null, null, nav_up, null);
        }

        //设置布局管理器
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);

        // Starts empty; MyHandler swaps in a new list on refresh and appends to getLists() on load
        // more.
        adapter = new SearchItemAdapter(new ArrayList<Cuisine>(), new SearchItemAdapter.OnSearchItemClickListener() {
            @Override
            public void onWholeSelected(int group_id, String imagePath) {
                Intent intent = SingleActivity.getIntent(SearchItemActivity.this,group_id,imagePath);
                startActivity(intent);
            }
            @Override
            public void onItemSearch(int group_id) {
                // Opens ConfirmActivity for the tapped group id; the literal 1 is passed through
                // as given.
                Intent intent = ConfirmActivity.getIntents(SearchItemActivity.this,group_id,1);
                startActivity(intent);
            }

            @Override
            public void onTimeFinished() {
                // Reloads page 1 with the current tab, sort and filter.
                searchApiRefresh();
            }
        });

        mRecyclerView.setAdapter(adapter);

        strings = getResources().getStringArray(R.array.select_choose);
        popupWindow = new ListPopupWindow(this);
        popupWindow.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,strings));
        // Anchored under the filter area, full width and modal, so a tap outside dismisses it.
        popupWindow.setAnchorView(mRv04);
        popupWindow.setWidth(ListPopupWindow.MATCH_PARENT);
        popupWindow.setHeight(ListPopupWindow.WRAP_CONTENT);
        popupWindow.setModal(true);

        //监听弹出菜单的点击事件
        popupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking the filter that is already active only closes the popup and sends no
                // request. Otherwise searchCen receives the current searchType, so it takes its
                // same-tab branch and changes only screenType. For example, on the price tab with
                // SCREEN_PROCEED, position 1 sets screenType to SCREEN_ON and refreshes, with the
                // sort direction kept. Other positions just close the popup.
                if (position == 0){
                    if (screenType == SCREEN_PROCEED){
                        popupWindow.dismiss();
                        return;
                    }else {
                        searchCen(searchType, SCREEN_PROCEED);
                    }
                }else if (position == 1) {
                    if (screenType == SCREEN_ON){
                        popupWindow.dismiss();
                        return;
                    }else {
                        searchCen(searchType, SCREEN_ON);
                    }
                }
                popupWindow.dismiss();
            }
        });

        mRv.setOnClickListener(SearchItemActivity.this);
        mFinish02.setOnClickListener(SearchItemActivity.this);

        mRv01.setOnClickListener(SearchItemActivity.this);
        mRv02.setOnClickListener(SearchItemActivity.this);
        mRv03.setOnClickListener(SearchItemActivity.this);
        mRv04.setOnClickListener(SearchItemActivity.this);

        // Pull-down refresh is off; only the load-more footer is used, and MyHandler turns it on
        // or off after each response.
        mRefresh.setEnableRefresh(false);
        mRefresh.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                searchApiLoadMore();
            }
        });

        // A restored tab is highlighted again; its sort is flipped here because searchCen flips
        // it back (and sets the arrow) for the same tab and filter.
        if (searchType != -1) {
            // For example, a restored TYPE_PRICE with SORT_ASC is stored here as SORT_DESC;
            // searchCen(TYPE_PRICE, screenType) then flips it back to SORT_ASC and puts
            // R.mipmap.shang_dianji on mTv02.
            TextView tab = searchType == TYPE_PRICE ? mTv02 : searchType == TYPE_PROCESS ? mTv03 : mTv01;
            tab.setTextColor(getResources().getColor(R.color.color_theme));
            sortType = sortType == SORT_ASC ? SORT_DESC : SORT_ASC;
        }
        // On a first launch searchType is still -1, so searchCen takes its default branch and
        // selects the time tab.
        searchCen(searchType,screenType);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mRvs.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each case identifies the clicked view by id; ids not listed are ignored.
        switch (v.getId()){
            case R.id.finish02:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    finishAfterTransition();
                }else finish();

                break;
            case R.id.rv:
                // Returns to SearchActivity with the current keyword, using the tapped bar as the
                // shared element "shareSearch". Any exception from the transition falls back to a
                // plain start.
                Intent intent = SearchActivity.getIntent(SearchItemActivity.this,message);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    try {
                        startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(SearchItemActivity.this, v,"shareSearch").toBundle());
                    }catch (Exception e){
                        startActivity(intent);
                    }
                }else {
                    startActivity(intent);
                }
                break;
            case R.id.rv01:
                // The tabs pass the current screenType, so the filter stays unchanged: the active
                // tab flips its sort and another tab resets it to descending.
                searchCen(TYPE_TIME,screenType);
                break;
            case R.id.rv02:
                searchCen(TYPE_PRICE,screenType);
                break;
            case R.id.rv03:
                searchCen(TYPE_PROCESS,screenType);
                break;
            case R.id.rv04:
                popupWindow.show();
                break;
            default:
        }
    }

    /**
     * Chooses one of three cases from the current searchType and ends with a page-1 refresh in
     * each. For example, with time selected and descending, tapping price resets the time tab to
     * R.mipmap.xia and black_87, highlights price with R.mipmap.xia_dianji and sets SORT_DESC.
     * Tapping price again with the same status flips to SORT_ASC and shows R.mipmap.shang_dianji.
     */
    private void searchCen(int type,int status){

        // First call: both arguments are ignored, time is chosen and sortType keeps its current
        // value, which is SORT_DESC on a fresh start.
        if (searchType == -1){
            searchType = TYPE_TIME;
            mTv01.setTextColor(getResources().getColor(R.color.color_theme));
            Drawable image = getResources().getDrawable(R.mipmap.xia_dianji);
            image.setBounds(0,0,image.getIntrinsicWidth(),image.getIntrinsicHeight());
            mTv01.setCompoundDrawables(null,null,image,null);
        }else if (searchType == type){
            // 单一状态切换
            if (screenType != status){
                // 修改状态筛选
                screenType = status;
            }else {
                // 判断当前升降序
                Drawable image = null;
                // Flips the direction, then puts the arrow that matches the new direction on the
                // tab named by type.
                if (sortType == SORT_ASC) {
                    //升序排列
                    sortType = SORT_DESC;
                    image = getResources().getDrawable(R.mipmap.xia_dianji);
                    image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
                } else {
                    //降序排列
                    sortType = SORT_ASC;
                    image = getResources().getDrawable(R.mipmap.shang_dianji);
                    image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
                }
                switch (type) {
                    case TYPE_TIME:
                        mTv01.setCompoundDrawables(null,null, image,null);
                        break;
                    case TYPE_PRICE:
                        mTv02.setCompoundDrawables(null,null, image,null);
                        break;
                    case TYPE_PROCESS:
                        mTv03.setCompoundDrawables(null,null, image,null);
                        break;
                    default:
                        break;
                }
            }
        }else {
            // 二种状态改变
            Drawable image = getResources().getDrawable(R.mipmap.xia);
            image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
            switch (searchType) {
                case TYPE_TIME:
                    mTv01.setCompoundDrawables(null,null, image,null);
                    mTv01.setTextColor(getResources().getColor(R.color.black_87));
                    break;
                case TYPE_PRICE:
                    mTv02.setCompoundDrawables(null,null, image,null);
                    mTv02.setTextColor(getResources().getColor(R.color.black_87));
                    break;
                case TYPE_PROCESS:
                    mTv03.setCompoundDrawables(null,null, image,null);
                    mTv03.setTextColor(getResources().getColor(R.color.black_87));
                    break;
                default:
                    break;
            }
            image = getResources().getDrawable(R.mipmap.xia_dianji);
            image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
            switch (type) {
                case TYPE_TIME:
                    mTv01.setCompoundDrawables(null,null, image,null);
                    mTv01.setTextColor(getResources().getColor(R.color.color_theme));
                    break;
                case TYPE_PRICE:
                    mTv02.setCompoundDrawables(null,null, image,null);
                    mTv02.setTextColor(getResources().getColor(R.color.color_theme));
                    break;
                case TYPE_PROCESS:
                    mTv03.setCompoundDrawables(null,null, image,null);
                    mTv03.setTextColor(getResources().getColor(R.color.color_theme));
                    break;
                default:
                    break;
            }

            // Assigned only after the views are updated, because the switch above needs the old
            // tab in searchType.
            searchType = type;
            sortType = SORT_DESC;
        }

        searchApiRefresh();
    }

    /**
     * Builds the same page-1 body as searchApiRefresh and hands a successful response to MyHandler
     * as what 0.
     */
    private void searchApiRefreshForTimes(){

        //首先判断网络连接状态
        boolean connected = NetworkStateUtils.isNetworkConnected(this);
        try {
            if (connected) {
                String url = "https://api.market.example/api/shop/app/v1/"+API_SEARCH;
                JSONObject data = new JSONObject();
                data.put("page",1);
                data.put("limit",COUNTS);
                JSONObject cond = new JSONObject();
                JSONObject sort = new JSONObject();
                cond.put("keywords",message);
                cond.put("status",screenType+"");

                // 根据情况判断升降序
                String sort_value = "desc";
                switch (sortType) {
                    case SORT_ASC:
                        sort_value = "asc";
                        break;
                    case SORT_DESC:
                        sort_value = "desc";
                        break;
                }
                String sort_key = "update_time";

                // 根据情况判断升降序键
                switch (searchType) {
                    case TYPE_TIME:
                        sort_key = "update_time";
                        break;
                    case TYPE_PRICE:
                        sort_key = "group_product_price";
                        break;
                    case TYPE_PROCESS:
                        sort_key = "freeze_inventory";
                        break;
                    default:
                        break;
                }

                sort.put(sort_key, sort_value);

                data.put("cond", cond);
                data.put("sort",sort);

                dialog.show();
                DataFromServices.postSendRequestByOkHttp(url, null, data, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String msg = response.body().string();
                        Message message = new Message();
                        message.what = 0;
                        message.obj = msg;
                        mHandle.sendMessage(message);
                    }
                });
            }
        }catch (JSONException e) {
            e.getMessage();
        }

    }

    /**
     * Sends a page-1 request built from the shared fields. For example, price ascending with
     * SCREEN_ON gives page 1, limit 10, cond {keywords: message, status: "2"}, sort
     * {group_product_price: "asc"}. An unmatched searchType keeps update_time as the sort key.
     */
    private void searchApiRefresh(){

        //首先判断网络连接状态
        boolean connected = NetworkStateUtils.isNetworkConnected(this);
        // With no connection no request is sent: the dialog is dismissed, a toast is shown and the
        // current rows stay.
        if (connected) {
            try {
                String url = "https://api.market.example/api/shop/app/v1/"+API_SEARCH;
                JSONObject data = new JSONObject();
                data.put("page",1);
                data.put("limit",COUNTS);
                JSONObject cond = new JSONObject();
                JSONObject sort = new JSONObject();
                cond.put("keywords",message);
                cond.put("status",""+screenType);

                String sort_value = "desc";
                String sort_key = "update_time";

                // 根据情况判断升降序
                switch (sortType) {
                    case SORT_ASC:
                        sort_value = "asc";
                        break;
                    case SORT_DESC:
                        sort_value = "desc";
                        break;
                }

                // 根据情况判断升降序键
                switch (searchType) {
                    case TYPE_TIME:
                        sort_key = "update_time";
                        break;
                    case TYPE_PRICE:
                        sort_key = "group_product_price";
                        break;
                    case TYPE_PROCESS:
                        sort_key = "freeze_inventory";
                        break;
                    default:
                        break;
                }

                sort.put(sort_key,sort_value);

                data.put("cond",cond);
                data.put("sort",sort);

                dialog.show();
                DataFromServices.postSendRequestByOkHttp(url, null, data, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Wrapped in runOnUiThread so the dialog and the toast are handled from
                        // the UI thread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                dialog.dismiss();
                                ToastUtils.showLongToast(SearchItemActivity.this,R.string.networkErr,Gravity.BOTTOM);
                            }
                        });
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // The body is read here and the string is passed on, so parsing and view
                        // updates run in MyHandler.handleMessage on the main looper.
                        String msg = response.body().string();
                        Message message = new Message();
                        message.what = 0;
                        message.obj = msg;
                        mHandle.sendMessage(message);
                    }
                });
            }catch (JSONException e) {
                e.getMessage();
            }
        }else {
            dialog.dismiss();
            ToastUtils.showLongToast(SearchItemActivity.this,R.string.networkErr,Gravity.BOTTOM);
        }
    }

    /**
     * Requests the next page and appends it. No dialog is shown; each path ends with
     * finishLoadmore, either here or in MyHandler, to clear the footer's loading state.
     */
    private void searchApiLoadMore(){

        //首先判断网络连接状态
        boolean connected = NetworkStateUtils.isNetworkConnected(this);
        if (connected) {
            try {
                String url = "https://api.market.example/api/shop/app/v1/"+API_SEARCH;
                JSONObject data = new JSONObject();
                List<Cuisine> lists = adapter.getLists();
                // The next page number is derived from how many rows are already shown, assuming
                // every earlier page came back full with COUNTS rows. For example, 20 rows loaded
                // gives page 20 / 10 + 1 = 3, and 25 rows gives page 3 as well.
                data.put("page", lists.size() / COUNTS + 1);
                data.put("limit",COUNTS);
                JSONObject cond = new JSONObject();
                JSONObject sort = new JSONObject();
                cond.put("keywords",message);
                // Sort key and direction come from the same fields as the refresh, so the appended
                // page follows the current order.
                cond.put("status",screenType);

                String sort_value = "desc";
                String sort_key = "update_time";

                // 根据情况判断升降序
                switch (sortType) {
                    case SORT_ASC:
                        sort_value = "asc";
                        break;
                    case SORT_DESC:
                        sort_value = "desc";
                        break;
                }

                // 根据情况判断升降序键
                switch (searchType) {
                    case TYPE_TIME:
                        sort_key = "update_time";
                        break;
                    case TYPE_PRICE:
                        sort_key = "group_product_price";
                        break;
                    case TYPE_PROCESS:
                        sort_key = "freeze_inventory";
                        break;
                    default:
                        break;
                }

                sort.put(sort_key,sort_value);

                data.put("cond",cond);
                data.put("sort",sort);
                DataFromServices.postSendRequestByOkHttp(url, null, data, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mRefresh.finishLoadmore();
                                ToastUtils.showLongToast(SearchItemActivity.this,R.string.networkErr,Gravity.BOTTOM);
                            }
                        });
                    }
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // what 1 tells MyHandler to append rather than replace.
                        String msg = response.body().string();
                        Message message = new Message();
                        message.what = 1;
                        message.obj = msg;
                        mHandle.sendMessage(message);
                    }
                });
            }catch (JSONException e) {
                e.getMessage();
            }
        }else {
            mRefresh.finishLoadmore();
            ToastUtils.showLongToast(SearchItemActivity.this,R.string.networkErr,Gravity.BOTTOM);
        }
    }

    /**
     * Writes all four fields so that onCreate can restore the keyword, tab, sort and filter.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(KEY,message);
        outState.putInt(KEY_TYPE,searchType);
        outState.putInt(KEY_SORT,sortType);
        outState.putInt(KEY_SCREEN,screenType);
    }

    /**
     * A static nested class holds no implicit reference to the activity, and the WeakReference
     * lets the activity be collected while a response is still queued.
     */
    private static class MyHandler extends Handler{

        WeakReference<SearchItemActivity> mWeakReference;
        public MyHandler(SearchItemActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The activity may already be gone when the response arrives
            if (mWeakReference.get() == null) {
                return;
            }
            // The raw response body. A JSON object with "code", "msg" and, on success, a "data"
            // array is expected; a parse failure or a missing key ends in the JSONException toast.
            String responseStr = (String) msg.obj;
            JSONObject responseJSON;
            JSONObject cJSON;
            JSONArray data;
            String cStr;
            String message;
            int code;
            int len;
            switch (msg.what) {
                case 0://refresh
                    try {
                        responseJSON = new JSONObject(responseStr);
                        code = responseJSON.getInt("code");
                        message = responseJSON.getString("msg");
                        // Code 0 means success; any other code shows the server's "msg" text as a
                        // toast and leaves the rows unchanged.
                        if (code == 0){
                            data = responseJSON.getJSONArray("data");
                            Gson g = new Gson();
                            ArrayList<Cuisine> lists = new ArrayList<>();
                            len = data.length();
                            for (int i = 0; i < len; i++) {
                                cJSON = data.getJSONObject(i);
                                cStr = cJSON.toString();
                                // Each array element is turned back into a string and mapped to a
                                // Cuisine by Gson field names.
                                Cuisine c = g.fromJson(cStr, Cuisine.class);
                                lists.add(c);
                            }
                            // The parsed rows replace everything shown, so a refresh always starts
                            // again from page 1.
                            mWeakReference.get().adapter.setLists(lists);
                            mWeakReference.get().adapter.notifyDataSetChanged();
                            // The empty-state view is shown only when the first page has no rows.
                            if (lists.size() == 0){
                                mWeakReference.get().mNomessages.setVisibility(View.VISIBLE);
                            }else {
                                mWeakReference.get().mNomessages.setVisibility(View.GONE);
                            }

                            // A full page suggests more may follow: 10 rows gives 10 % 10 = 0 and
                            // enables load more, while 7 rows disables it. An empty page also
                            // gives 0.
                            if (lists.size() % 10 == 0){
                                mWeakReference.get().mRefresh.setEnableLoadmore(true);
                            }else {
                                mWeakReference.get().mRefresh.setEnableLoadmore(false);
                            }
                        }else {
                            ToastUtils.showLongToast(mWeakReference.get(),message,Gravity.BOTTOM);
                        }
                    } catch (JSONException e) {
                        ToastUtils.showLongToast(mWeakReference.get(),R.string.networkErr,Gravity.BOTTOM);
                    }
                    // Runs after success, a server error or a parse error, so the dialog shown by
                    // searchApiRefresh is closed in all three cases.
                    mWeakReference.get().dialog.dismiss();
                    break;
                case 1://loadMore
                    try {
                        responseJSON = new JSONObject(responseStr);
                        code = responseJSON.getInt("code");
                        message = responseJSON.getString("msg");
                        if (code == 0){
                            data = responseJSON.getJSONArray("data");
                            Gson g = new Gson();
                            List<Cuisine> lists = new ArrayList<>();
                            len = data.length();
                            for (int i = 0; i < len; i++) {
                                cJSON = data.getJSONObject(i);
                                cStr = cJSON.toString();
                                Cuisine c = g.fromJson(cStr, Cuisine.class);
                                lists.add(c);
                            }
                            // The new rows are added to the list that getLists() returns, and the
                            // adapter is then notified.
                            List<Cuisine> listAdapter = mWeakReference.get().adapter.getLists();
                            listAdapter.addAll(lists);
                            mWeakReference.get().adapter.notifyDataSetChanged();
                            mWeakReference.get().mNomessages.setVisibility(View.GONE);
                            // Tests the running total rather than the new page: 20 rows enable
                            // load more again, and 23 rows disable it.
                            if (listAdapter.size() % 10 == 0){
                                mWeakReference.get().mRefresh.setEnableLoadmore(true);
                            }else {
                                mWeakReference.get().mRefresh.setEnableLoadmore(false);
                            }
                        }else {
                            ToastUtils.showLongToast(mWeakReference.get(),message,Gravity.BOTTOM);
                        }
                    } catch (JSONException e) {
                        ToastUtils.showLongToast(mWeakReference.get(),R.string.networkErr,Gravity.BOTTOM);
                    }
                    // Ends the footer's loading state whatever the response held.
                    mWeakReference.get().mRefresh.finishLoadmore();
                    break;

            }
        }
    }

}
