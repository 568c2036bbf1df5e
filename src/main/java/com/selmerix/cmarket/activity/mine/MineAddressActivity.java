/*
 * Shows the signed-in user's delivery addresses in a pull-to-refresh list, ten per page. A refresh
 * fetches page 1 and replaces the adapter's list, while load-more works out the next page number
 * from how many rows are already loaded and appends to them. Both requests go through
 * DataFromServices with the locally stored token. Their OkHttp callbacks pass the raw body to
 * MyHandler with what 0 (refresh) or 1 (load more), so parsing and view updates happen on the main
 * thread. Tapping a row opens ChangeAddressActivity and the add button opens AddAddressActivity,
 * both for a result, and a RESULT_OK reloads page 1.
 */
package com.selmerix.cmarket.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadmoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.selmerix.cmarket.R;
import com.selmerix.cmarket.activity.login_and_register.LoginorRegisterActivity;
import com.selmerix.cmarket.activity.mine.lowerlevel.AddAddressActivity;
import com.selmerix.cmarket.activity.mine.lowerlevel.ChangeAddressActivity;
import com.selmerix.cmarket.adapter.Mine_MAVAdapter;
import com.selmerix.cmarket.base.ActivityCollector;
import com.selmerix.cmarket.base.BaseActivity;
import com.selmerix.cmarket.bean.Address;
import com.selmerix.cmarket.tools.DataFromServices;
import com.selmerix.cmarket.tools.LocalStroage;
import com.selmerix.cmarket.tools.NetworkStateUtils;
import com.selmerix.cmarket.tools.ToastUtils;
import com.selmerix.cmarket.tools.VectorBarTools;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的地址
 */

public class MineAddressActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Path appended to the API base URL by both fetch methods, followed by the limit and page
     * query.
     */
    private final String API_ADDRESS = "user/address/list";
    /**
     * The add screen and the change screen share this request code, so onActivityResult cannot
     * tell which one returned; either one reloads the list.
     */
    private final int REQUEST_CODE = 0;
    /**
     * Page size sent as limit and used to compute the next page number; MyHandler compares list
     * sizes against the literal 10, which matches this value.
     */
    private final int ACCOUNTS = 10;
    private ImageView mNoMessages;
    private SmartRefreshLayout smartRefreshLayout;
    private RelativeLayout mAddAddress;
    private RecyclerView mRecyclerView;
    private Mine_MAVAdapter adapter;

    /**
     * Created while the activity is constructed on the main thread, so the handler is bound to the
     * main Looper and handleMessage runs there even though sendMessage is called from OkHttp's
     * callback thread.
     */
    private MyHandler mHandler = new MyHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated with no parent so the root view can be handed to initView for status-bar
        // tinting.
        View view = LayoutInflater.from(this).inflate(R.layout.activity_my_address , null);

        setContentView(view);
        initView(view);

    }

    /**
     * 初始化
     * @param view 最外层
     */

    private void initView(View view) {
        VectorBarTools.setToolStatusBarColor(this, view, R.color.color_white ,true);
        VectorBarTools.MIUISetStatusBarLightMode(this, true);
        VectorBarTools.FlymeSetStatusBarLightMode(getWindow(), true);

        Toolbar toolbar = findViewById(R.id.toolbar01);
        TextView title = findViewById(R.id.toolbar01Title);

        toolbar.setBackgroundColor(getResources().getColor(R.color.color_white));
        title.setText(R.string.my_address);
        title.setTextColor(getResources().getColor(R.color.black_87));

        toolbar.setTitle("");
        toolbar.setNavigationIcon(R.mipmap.fanhui_heise);
        toolbar.setNavigationIcon(R.mipmap.fanhui_heise);
        setSupportActionBar(toolbar);
        // Enabling home-as-up makes the toolbar arrow arrive as android.R.id.home in
        // onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        smartRefreshLayout = findViewById(R.id.refresh);

        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                //刷新
                setRefershMessages();
            }
        });

        smartRefreshLayout.setOnLoadmoreListener(new OnLoadmoreListener() {
            @Override
            public void onLoadmore(RefreshLayout refreshlayout) {
                setLoadMoreMessages();
            }
        });

        mRecyclerView = findViewById(R.id.myAddRv);
        mNoMessages = findViewById(R.id.nomessages);
        mAddAddress = findViewById(R.id.addAddress);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(layoutManager);
        // Starts empty; MyHandler later replaces this list (refresh) or appends to it (load more).
        // A row click passes the tapped Address to ChangeAddressActivity.getIntent.
        adapter = new Mine_MAVAdapter(new ArrayList<Address>(), new Mine_MAVAdapter.OnClickListener() {
            @Override
            public void onClick(Address address) {
                Intent intent = ChangeAddressActivity.getIntent(MineAddressActivity.this, address);
                MineAddressActivity.this.startActivityForResult(intent, REQUEST_CODE);
            }
        });
        mRecyclerView.setAdapter(adapter);

        mAddAddress.setOnClickListener(this);

        // First load when the screen opens; no refresh animation is running yet, so the
        // isRefreshing guards below are skipped on failure.
        setRefershMessages();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addAddress:
                Intent intent = new Intent(this, AddAddressActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only page 1, so any extra pages already loaded are dropped and the list goes
        // back to its first ten entries.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            setRefershMessages();
        }
    }

    /**
     * Requests page 1 when a network is available. Offline or on request failure, it shows the
     * network-error toast and ends any running refresh animation; on a response, it posts message
     * 0 to MyHandler.
     */
    private void setRefershMessages() {
        if (NetworkStateUtils.isNetworkConnected(this)) {
            StringBuilder builder = new StringBuilder("https://api.market.example/api/cht/app/v1/");
            // Produces the query limit=10&page=1.
            builder.append(API_ADDRESS).append("?limit=").append(ACCOUNTS).append("&page=1");
            String realPath = builder.toString();

            String token = LocalStroage.getLocalToken(this);
            DataFromServices.getSendRequestByOkHttp(realPath, token, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // onFailure runs off the main thread, so the toast and the refresh layout are
                    // touched inside runOnUiThread.
                    MineAddressActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShortToast(MineAddressActivity.this, R.string.networkErr, Gravity.BOTTOM);
                            if (smartRefreshLayout.isRefreshing()) {
                                smartRefreshLayout.finishRefresh();
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                   // The body is only read to a string here; JSON parsing and all view changes are
                   // left to MyHandler on the main thread.
                   String responseStr = response.body().string();
                    Message msg = new Message();
                    // what 0 selects the branch that replaces the whole list.
                    msg.what = 0;
                    msg.obj = responseStr;
                    mHandler.sendMessage(msg);
                }
            });
        } else {
            ToastUtils.showShortToast(this, R.string.networkErr, Gravity.BOTTOM);
            // The guard matters because this method also runs from onCreate and onActivityResult,
            // when no pull-to-refresh is in progress.
            if (smartRefreshLayout.isRefreshing()) {
                smartRefreshLayout.finishRefresh();
            }
        }
    }

    /**
     * Same flow as setRefershMessages, but asks for the page after the rows already shown, posts
     * message 1 and ends the load-more animation instead of the refresh one.
     */
    private void setLoadMoreMessages() {
        if (NetworkStateUtils.isNetworkConnected(this)) {
            List<Address> lists = adapter.getListAdapter();
            int length = lists.size();
            // Integer division gives the next page: 10 rows give page 2 and 20 rows give page 3.
            // Load-more is only enabled when the count is a multiple of 10, so the division is
            // normally exact.
            int page = (length / ACCOUNTS) + 1;
            StringBuilder builder = new StringBuilder("https://api.market.example/api/cht/app/v1/");
            builder.append(API_ADDRESS).append("?limit=").append(ACCOUNTS).append("&page=").append(page);
            String realPath = builder.toString();

            String token = LocalStroage.getLocalToken(this);
            DataFromServices.getSendRequestByOkHttp(realPath, token, new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    MineAddressActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showShortToast(MineAddressActivity.this, R.string.networkErr, Gravity.BOTTOM);
                            if (smartRefreshLayout.isLoading()) {
                                smartRefreshLayout.finishLoadmore();
                            }
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String responseStr = response.body().string();
                    Message msg = new Message();
                    // what 1 selects the branch that appends to the existing list.
                    msg.what = 1;
                    msg.obj = responseStr;
                    mHandler.sendMessage(msg);
                }
            });
        } else {
            ToastUtils.showShortToast(this, R.string.networkErr, Gravity.BOTTOM);
            // Guarded for the same reason as the refresh path: only an animation that is actually
            // running is finished.
            if (smartRefreshLayout.isLoading()) {
                smartRefreshLayout.finishLoadmore();
            }
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar back arrow simply closes this screen.
                finish();
                return true;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * Static and holding only a weak reference, so a pending message does not keep the activity
     * reachable. If the activity has been collected, the message is ignored.
     */
    private static class MyHandler extends Handler {
        private WeakReference<MineAddressActivity> mWeakReference;

        public MyHandler(MineAddressActivity activity) {
            mWeakReference = new WeakReference<MineAddressActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Checked once here; the branches below call get() again many times and rely on this
            // check.
            if (mWeakReference.get() == null) {
                return;
            }
            // obj is always the String that one of the two onResponse callbacks put there.
            String responseStr = (String) msg.obj;
            switch (msg.what) {
                case 0:
                    try {
                        JSONObject responeJSON = new JSONObject(responseStr);
                        int code = responeJSON.getInt("code");
                        // data is read before code is checked, so a response with no data array
                        // lands in the catch and shows the network-error toast even for non-zero
                        // codes.
                        JSONArray data = responeJSON.getJSONArray("data");
                        String message = responeJSON.getString("msg");

                        // For these two codes it shows the server message, opens
                        // LoginorRegisterActivity, calls ActivityCollector.finishSome and then
                        // deletes the stored token.
                        if (code == 10009 || code == 10010) {
                            //token过期
                            ToastUtils.showShortToast(mWeakReference.get(), message, Gravity.BOTTOM);
                            Intent intent = new Intent(mWeakReference.get(), LoginorRegisterActivity.class);
                            mWeakReference.get().startActivity(intent);
                            ActivityCollector.finishSome();
                            LocalStroage.deleteToken(mWeakReference.get());
                        } else if (code == 0) {
                            int length = data.length();
                            // An empty first page shows the no-data toast and the empty-state
                            // image and clears the list; the load-more switch is left as it was.
                            if (length == 0) {
                                ToastUtils.showShortToast(mWeakReference.get(), "暂无数据", Gravity.BOTTOM);
                                mWeakReference.get().mNoMessages.setVisibility(View.VISIBLE);
                                mWeakReference.get().adapter.setListAdapter(new ArrayList<Address>());
                                mWeakReference.get().adapter.notifyDataSetChanged();
                            } else {
                                mWeakReference.get().mNoMessages.setVisibility(View.GONE);
                                List<Address> lists = new ArrayList<>();

                                // Each element is mapped key by key. A missing key throws
                                // JSONException, which abandons the whole page and leaves the
                                // current list untouched.
                                for (int i = 0; i < length; i++) {
                                    JSONObject jsons = data.getJSONObject(i);
                                    Address address = new Address();
                                    address.setId(jsons.getInt("id"));
                                    address.setTag(jsons.getString("tag"));
                                    address.setProvince(jsons.getString("province"));
                                    address.setCity(jsons.getString("city"));
                                    address.setArea(jsons.getString("area"));
                                    address.setDetail(jsons.getString("detail"));
                                    address.setTel(jsons.getString("tel"));
                                    address.setDefault(jsons.getInt("default"));
                                    address.setAddressee(jsons.getString("addressee"));
                                    lists.add(address);
                                }

                                // A full page keeps load-more on: 10 rows enable it, 7 rows
                                // disable it because the server returned fewer than requested.
                                // With exactly 10 addresses in total, one more pull returns an
                                // empty page.
                                if (lists.size() % 10 == 0) {
                                    mWeakReference.get().smartRefreshLayout.setEnableLoadmore(true);
                                } else {
                                    mWeakReference.get().smartRefreshLayout.setEnableLoadmore(false);
                                }

                                Mine_MAVAdapter adapter = mWeakReference.get().adapter;
                                // Refresh replaces the whole list rather than appending, so any
                                // rows loaded earlier are discarded.
                                adapter.setListAdapter(lists);
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            // Any other non-zero code shows the server's msg text and keeps the
                            // current list.
                            ToastUtils.showShortToast(mWeakReference.get(), message, Gravity.BOTTOM);
                        }

                    } catch (JSONException e) {
                        e.getMessage();
                        // Malformed JSON is reported to the user as a network error.
                        ToastUtils.showShortToast(mWeakReference.get(), R.string.networkErr, Gravity.BOTTOM);
                    }

                    // Runs after every outcome, including a caught exception, so the refresh
                    // spinner always stops.
                    if (mWeakReference.get().smartRefreshLayout.isRefreshing()) {
                        mWeakReference.get().smartRefreshLayout.finishRefresh();
                    }

                    break;

                case 1:
                    try {
                        JSONObject responeJSON = new JSONObject(responseStr);
                        int code = responeJSON.getInt("code");
                        JSONArray data = responeJSON.getJSONArray("data");
                        String message = responeJSON.getString("msg");

                        if (code == 10009 || code == 10010) {
                            //token过期
                            ToastUtils.showShortToast(mWeakReference.get(), message, Gravity.BOTTOM);
                            Intent intent = new Intent(mWeakReference.get(), LoginorRegisterActivity.class);
                            mWeakReference.get().startActivity(intent);
                            ActivityCollector.finishSome();
                            LocalStroage.deleteToken(mWeakReference.get());
                        } else if (code == 0) {
                            int length = data.length();
                            // An empty load-more page changes nothing: the list stays the same and
                            // load-more stays enabled, so the next pull asks for the same page
                            // number again.
                            if (length != 0) {

                                mWeakReference.get().mNoMessages.setVisibility(View.GONE);
                                List<Address> lists = new ArrayList<>();

                                for (int i = 0; i < length; i++) {
                                    JSONObject jsons = data.getJSONObject(i);
                                    Address address = new Address();
                                    address.setId(jsons.getInt("id"));
                                    address.setTag(jsons.getString("tag"));
                                    address.setProvince(jsons.getString("province"));
                                    address.setCity(jsons.getString("city"));
                                    address.setArea(jsons.getString("area"));
                                    address.setDetail(jsons.getString("detail"));
                                    address.setTel(jsons.getString("tel"));
                                    address.setDefault(jsons.getInt("default"));
                                    address.setAddressee(jsons.getString("addressee"));
                                    lists.add(address);
                                }

                                Mine_MAVAdapter adapter = mWeakReference.get().adapter;
                                List<Address> listAdapter = adapter.getListAdapter();
                                // New rows are appended to the list the adapter returns, followed
                                // by a full notifyDataSetChanged.
                                listAdapter.addAll(lists);
                                adapter.notifyDataSetChanged();

                                // This check uses the total size after appending: 20 rows keep
                                // load-more on, 23 rows turn it off.
                                if (listAdapter.size() % 10 == 0) {
                                    mWeakReference.get().smartRefreshLayout.setEnableLoadmore(true);
                                } else {
                                    mWeakReference.get().smartRefreshLayout.setEnableLoadmore(false);
                                }

                            }

                        } else {
                            ToastUtils.showShortToast(mWeakReference.get(), message, Gravity.BOTTOM);
                        }

                    } catch (JSONException e) {
                        e.getMessage();
                        ToastUtils.showShortToast(mWeakReference.get(), R.string.networkErr, Gravity.BOTTOM);
                    }
                    // Runs after every outcome, so the load-more spinner always stops.
                    if (mWeakReference.get().smartRefreshLayout.isLoading()) {
                        mWeakReference.get().smartRefreshLayout.finishLoadmore();
                    }

                    break;

                default:break;
            }
        }
    }
}
