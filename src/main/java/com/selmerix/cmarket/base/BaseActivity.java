/*
 * Base for the app's screens. onCreate and onDestroy keep each instance in
 * ActivityCollector.activities. getList makes a GET request with the token and returns to the UI
 * thread, where showList turns the JSON envelope into a typed list for an OnListListener. Codes
 * 10009 and 10010 open LoginorRegisterActivity, finish every registered screen and delete the
 * stored token.
 */
package com.selmerix.cmarket.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;

import com.google.gson.Gson;
import com.selmerix.cmarket.R;
import com.selmerix.cmarket.activity.login_and_register.LoginorRegisterActivity;
import com.selmerix.cmarket.tools.DataFromServices;
import com.selmerix.cmarket.tools.LocalStroage;
import com.selmerix.cmarket.tools.ToastUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the activity in ActivityCollector.activities from creation to destruction, so
 * ActivityCollector.finishSome() can close it.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityCollector.activities.add(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ActivityCollector.activities.remove(this);
    }

    /**
     * Callback for getList; it runs on the UI thread and only when code is 0.
     */
    public interface OnListListener<T> {
        void onList(List<T> list);
    }

    /**
     * GET of a list with the token. Failure: networkErr; 10009/10010: msg and login again;
     * 0: data[i] as type to the listener on the UI thread; other codes: msg.
     */
    protected <T> void getList(String realPath, final Class<T> type, final OnListListener<T> listener) {
        // OkHttp runs both callbacks on a background thread, so each one posts its UI work through
        // runOnUiThread.
        DataFromServices.getSendRequestByOkHttp(realPath, LocalStroage.getLocalToken(this), new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShortToast(BaseActivity.this, R.string.networkErr, Gravity.BOTTOM);
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read here, off the UI thread, because string() does network I/O and
                // can consume the body only once.
                final String responseStr = response.body().string();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showList(responseStr, type, listener);
                    }
                });
            }
        });
    }

    private <T> void showList(String responseStr, Class<T> type, OnListListener<T> listener) {
        // Both code and msg are read before any branch, so a response without msg ends here with
        // no toast and no listener call.
        try {
            JSONObject responseJSON = new JSONObject(responseStr);
            int code = responseJSON.getInt("code");
            String message = responseJSON.getString("msg");
            // The order of steps matters. The login screen starts before finishSome finishes every
            // BaseActivity, this one included. Because finish is not immediate, deleteToken still
            // runs.
            if (code == 10009 || code == 10010) {
                ToastUtils.showShortToast(this, message, Gravity.BOTTOM);
                startActivity(new Intent(this, LoginorRegisterActivity.class));
                ActivityCollector.finishSome();
                LocalStroage.deleteToken(this);
            } else if (code == 0) {
                JSONArray data = responseJSON.getJSONArray("data");
                Gson g = new Gson();
                List<T> list = new ArrayList<>();
                for (int i = 0; i < data.length(); i++) {
                    // Each element is turned back into text and parsed by Gson into type. An empty
                    // data array gives an empty list, and the listener is still called with it.
                    list.add(g.fromJson(data.getJSONObject(i).toString(), type));
                }
                listener.onList(list);
            } else {
                ToastUtils.showShortToast(this, message, Gravity.BOTTOM);
            }
        } catch (JSONException e) {
            e.getMessage();
        }
    }
}
