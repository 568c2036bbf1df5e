/*
 * Sends GET, JSON POST and multipart image-upload requests through one shared OkHttp client. Each
 * entry point rewrites its URL with serverUrl, then hands the builder to send. send adds a token
 * header when one is given and enqueues the call. It also wraps the caller's callback, so an
 * IOException thrown while the caller reads the response reaches the caller's onFailure instead.
 */
package com.selmerix.cmarket.tools;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Asynchronous requests to the server; callbacks come on OkHttp's threads.
 */
public class DataFromServices {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * This client is package-visible so that DownLoadUtils uses the same client, and with it the
     * same connection pool.
     */
    static final OkHttpClient client = new OkHttpClient();

    public static void getSendRequestByOkHttp(String url, String token, Callback callback) {
        send(new Request.Builder().url(serverUrl(url)), token, callback);
    }

    //json为null时发送空的JSON对象
    public static void postSendRequestByOkHttp(String url, String token, JSONObject json, Callback callback) {
        RequestBody body = RequestBody.create(JSON, json == null ? "{}" : json.toString());
        send(new Request.Builder().url(serverUrl(url)).post(body), token, callback);
    }

    //上传一张图片
    public static void postImageUpload(File file, String url, String token, Callback callback) {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                .build();
        send(new Request.Builder().url(serverUrl(url)).post(body), token, callback);
    }

    private static void send(Request.Builder builder, String token, final Callback callback) {
        if (token != null) {
            builder.header("token", token);
        }
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(call, e);
            }

            //读取响应体失败（如连接中断）按请求失败处理
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    callback.onResponse(call, response);
                } catch (IOException e) {
                    callback.onFailure(call, e);
                }
            }
        });
    }

    //设置了系统属性cmarket.server时，换掉url的协议和主机（保留路径和参数）
    static String serverUrl(String url) {
        String server = System.getProperty("cmarket.server");
        if (server == null) {
            return url;
        }
        int path = url.indexOf('/', url.indexOf("://") + 3);
        return path < 0 ? server : server + url.substring(path);
    }
}
