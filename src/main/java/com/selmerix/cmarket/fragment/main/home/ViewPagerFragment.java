/*
 * Shows one tab of the home screen: a vertical list of cuisine entries fetched from the search
 * endpoint for a status value given at creation. The status comes from the fragment arguments, or
 * from the saved state after recreation, and is passed to the adapter. It also sets the request's
 * filter and sort key. The network callback posts the raw response to a static handler that holds
 * the fragment weakly. The handler parses the entries with Gson, replaces the adapter list and
 * toggles the empty image, while adapter click callbacks open detail, confirmation or search
 * screens.
 */
package com.selmerix.cmarket.fragment.main.home;

import android.app.ActivityOptions;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.selmerix.cmarket.R;
import com.selmerix.cmarket.activity.home.SingleActivity;
import com.selmerix.cmarket.activity.home.nextlevel.ConfirmActivity;
import com.selmerix.cmarket.activity.home.nextlevel.SearchItemActivity;
import com.selmerix.cmarket.adapter.HomeFragment_OnWayAdapter;
import com.selmerix.cmarket.base.BaseFragment;
import com.selmerix.cmarket.bean.Cuisine;
import com.selmerix.cmarket.tools.DataFromServices;
import com.selmerix.cmarket.tools.LocalStroage;
import com.selmerix.cmarket.tools.NetworkStateUtils;
import com.selmerix.cmarket.tools.ToastUtils;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ViewPagerFragment extends BaseFragment {

    /**
     * One bundle key serves both the creation argument and the saved instance state, so the status
     * survives recreation of the fragment.
     */
    private static final String ARGUEMENTS = "arguemens";

    /**
     * Page size sent as "limit"; searchCuisine always asks for page 1, so at most this many
     * entries are requested.
     */
    public static final int COUNTS = 15;

    private Context context;
    private RecyclerView mRecyclerView;
    private ImageView mNoImage;

    private final String API_SEARCH = "search";

    private HomeFragment_OnWayAdapter adapter;

    /**
     * Stays -1 until onCreateView reads the argument; init and the search request must run after
     * that read so they capture the real status.
     */
    private int arguments = -1;
    /**
     * The no-argument Handler constructor binds to the looper of the thread that builds the
     * fragment, normally the main thread, so handleMessage can touch views.
     */
    private MyHandler  mHandler = new MyHandler(this);
    private static final int FINISHED = 0x00;  //下载完成
    private static final int WAITING = 0x02;  //等待
    private static final int LOADING = 0X04;
    /**
     * Stores the position under ARGUEMENTS; it later becomes the status filter, e.g.
     * getInstance(2) sends "status":"2".
     */
    public static ViewPagerFragment getInstance(int position) {
        ViewPagerFragment fragment = new ViewPagerFragment();

        Bundle bundle = new Bundle();
        bundle.putInt(ARGUEMENTS, position);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_viewpager, container, false);

        Bundle bundle = getArguments();
        // Returning a null view here means init never runs, so adapter and views stay null.
        if (bundle == null) {
            ToastUtils.showLongToast(getActivity(), "ViewPagerFragment Need A Arguments", Gravity.CENTER);
            return null;
        }
        arguments = bundle.getInt(ARGUEMENTS);

        // After recreation the saved value replaces the one from the creation bundle.
        if (savedInstanceState != null){
            arguments = savedInstanceState.getInt(ARGUEMENTS);
        }


        // Must follow the argument reads above, because the adapter and the search request both
        // take the current status.
        init(view);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(ARGUEMENTS, arguments);
    }

    private void init(View view) {

        mRecyclerView = view.findViewById(R.id.recyclerView);
        mNoImage = view.findViewById(R.id.images);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(layoutManager);

        // Starts with an empty list; the handler fills it when the search response arrives.
        adapter = new HomeFragment_OnWayAdapter(new ArrayList<Cuisine>(), arguments, new HomeFragment_OnWayAdapter.OnHomeClickListener() {
            @Override
            public void onWholeSelect(int group_id, String imagePath) {
                Intent intent = SingleActivity.getIntent(getActivity(), group_id, imagePath);
                startActivity(intent);
            }

            @Override
            public void onItemClick(int group_id) {
                // The confirmation screen opens only when a stored login token exists; otherwise a
                // login prompt toast is shown.
                if (LocalStroage.getLocalToken(getActivity()) != null){
                    Intent intent = ConfirmActivity.getIntents(getActivity(), group_id, 1);
                    startActivity(intent);
                }else {
                    ToastUtils.showLongToast(getActivity(), R.string.login_first, Gravity.BOTTOM);
                }
            }

            @Override
            public void onSearchMore(View v) {
                // Opens search with empty keywords and the same status; from Lollipop on, the
                // tapped view animates as the shared element "shareSearch", a name the target
                // screen must also use.
                Intent intent = SearchItemActivity.getIntent(getActivity(), "", arguments);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    startActivity(intent, ActivityOptions.makeSceneTransitionAnimation(getActivity(), v, "shareSearch").toBundle());
                } else {
                    startActivity(intent);
                }
            }
        });

        // The footer is on before any data; the handler turns it off when a search returns no
        // entries.
        adapter.setFooterView(LayoutInflater.from(getActivity()).inflate(R.layout.item_homefooter, mRecyclerView, false));
        adapter.setUseFooter(true);
        mRecyclerView.setAdapter(adapter);

        // The initial load needs no completion action, so the listener is empty.
        searchCuisine(new SearchCuisineFinishedListener() {
            @Override
            public void searchLinstener() {

            }
        });
    }


    /**
     * Signals that a search attempt has ended, whether it succeeded, failed or was skipped for
     * lack of network.
     */
    public interface SearchCuisineFinishedListener{
        public void searchLinstener();
    }

    /**
     * Builds a body such as
     * {"cond":{"keywords":"","status":"3"},"sort":{"update_time":"desc"},"page":1,"limit":15},
     * with the status sent as a string.
     */
    public void searchCuisine(SearchCuisineFinishedListener listener) {
        if (NetworkStateUtils.isNetworkConnected(getActivity())){
            try {

                String realPAth = "https://api.market.example/api/cht/app/v1/search";

                JSONObject requestJSON = new JSONObject();
                JSONObject condJSON = new JSONObject();
                JSONObject sortJSON = new JSONObject();
                condJSON.put("keywords", "");
                condJSON.put("status", ""+arguments);
                // The SCREEN_PROCEED tab is sorted by freeze_inventory descending, every other tab
                // by update_time descending.
                if (arguments == SearchItemActivity.SCREEN_PROCEED){
                    sortJSON.put("freeze_inventory", "desc");
                }else {
                    sortJSON.put("update_time", "desc");
                }
                requestJSON.put("cond", condJSON);
                requestJSON.put("sort", sortJSON);
                requestJSON.put("page", 1);
                requestJSON.put("limit", COUNTS);

                DataFromServices.postSendRequestByOkHttp(realPAth, null, requestJSON, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        if (listener != null) {
                            listener.searchLinstener();
                        }

                        // getActivity is null once the fragment is detached, and then the view
                        // update is skipped; a failure keeps the current list and only toggles the
                        // empty image.
                        if (getActivity() != null)
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (adapter.getList().size() == 0)
                                        mNoImage.setVisibility(View.VISIBLE);
                                    else
                                        mNoImage.setVisibility(View.GONE);
                                }
                            });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        // Only the body string is handed over in the Message; the listener fires
                        // right after posting, so it may run before the list is updated.
                        String responseStr = response.body().string();

                        Message msg = new Message();
                        msg.what = FINISHED;
                        msg.obj = responseStr;
                        mHandler.sendMessage(msg);

                        if (listener != null) {
                            listener.searchLinstener();
                        }
                    }
                });
            } catch (JSONException e) {
                // If building the JSON throws, no request is sent and the listener is not called.
                e.getMessage();
            }
        }else {
            if (listener != null) {
                listener.searchLinstener();
            }
            // This branch touches views on the calling thread, so callers must be on the main
            // thread, as init is.
            if (adapter.getList().size() == 0)
                mNoImage.setVisibility(View.VISIBLE);
            else
                mNoImage.setVisibility(View.GONE);
        }
    }


    @Override
    public void onDestroy() {
        // The adapter is null if onCreateView returned early; its timers are cancelled before the
        // fragment goes away.
        if (adapter != null)
            adapter.cancelAllTimers();

        super.onDestroy();
    }

    /**
     * Static and holding only a WeakReference, so queued messages do not keep the fragment
     * strongly reachable.
     */
    private static class MyHandler extends Handler {
        WeakReference<ViewPagerFragment> mWeakReference;

        public MyHandler(ViewPagerFragment fragment) {
            mWeakReference = new WeakReference<ViewPagerFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            String responseStr = (String) msg.obj;
            JSONObject responseJSON;
            switch (msg.what) {
                case FINISHED:
                    //加载完成
                    try {

                        responseJSON = new JSONObject(responseStr);
                        // "data" is read before "code" is checked, so a response without that
                        // array goes straight to the catch, whatever its code.
                        JSONArray data = responseJSON.getJSONArray("data");

                        int code = responseJSON.getInt("code");
                        String msgs = responseJSON.getString("msg");
                        // Only code 0 replaces the list; any other code leaves the previous
                        // entries shown.
                        if (code == 0) {
                            Gson g = new Gson();
                            ArrayList<Cuisine> lists = new ArrayList<>();
                            int len = data.length();

                            for (int i = 0; i < len; i++) {
                                JSONObject cJSON = data.getJSONObject(i);
                                String cStr = cJSON.toString();
                                // Each array element is turned back into a string and mapped by
                                // Gson onto Cuisine.
                                Cuisine c = g.fromJson(cStr, Cuisine.class);
                                lists.add(c);
                            }
                            // The footer is shown only when at least one entry came back.
                            if (lists.size() == 0){
                                mWeakReference.get().adapter.setUseFooter(false);
                            }else {
                                mWeakReference.get().adapter.setUseFooter(true);
                            }
                            mWeakReference.get().adapter.setList(lists);
                            mWeakReference.get().adapter.notifyDataSetChanged();
                        }

                    } catch (JSONException e) {
                        e.getMessage();
                    }

                    // Runs after the try whatever the parse outcome, so the empty image always
                    // reflects the list the adapter currently holds.
                    if (mWeakReference.get().adapter.getList().size() == 0)
                        mWeakReference.get().mNoImage.setVisibility(View.VISIBLE);
                    else
                        mWeakReference.get().mNoImage.setVisibility(View.GONE);


                    break;
                case 1:
                    try {
                        Log.e("123", "handleMessage: "+responseStr);
                        responseJSON = new JSONObject(responseStr);
                        JSONArray data = responseJSON.getJSONArray("data");

                        int code = responseJSON.getInt("code");
                        String msgs = responseJSON.getString("msg");
                        if (code == 0){
                            Gson g = new Gson();
                            ArrayList<Cuisine> lists = new ArrayList<>();
                            int len = data.length();

                            for (int i = 0; i < len; i++){
                                JSONObject cJSON = data.getJSONObject(i);
                                String cStr = cJSON.toString();
                                Cuisine c = g.fromJson(cStr, Cuisine.class);
                                lists.add(c);
                            }
                        }

                    }catch (JSONException e){
                        e.getMessage();
                    }

                    if (mWeakReference.get().adapter.getList().size() == 0)
                        mWeakReference.get().mNoImage.setVisibility(View.VISIBLE);
                    else
                        mWeakReference.get().mNoImage.setVisibility(View.GONE);

                    break;
                default:
                    break;
            }

        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Holds the context only between attach and detach; it is null outside that window.
        this.context = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.context = null;
    }
}
