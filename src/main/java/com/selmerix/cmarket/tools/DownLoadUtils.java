/*
 * Downloads a URL with the client shared from DataFromServices, blocking the calling thread until
 * done. It writes the body to a file in the cache directory while reporting percent progress. The
 * listener gets onDownloading after each chunk is written, then onDownloadFailed for a non-success
 * status or any IOException, or onDownloadSuccess otherwise.
 */
package com.selmerix.cmarket.tools;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads a file into the cache directory, on the caller's thread.
 */
public class DownLoadUtils {

    private static DownLoadUtils downLoadUtils;

    public static DownLoadUtils get() {
        if (downLoadUtils == null) {
            downLoadUtils = new DownLoadUtils();
        }
        return downLoadUtils;
    }

    //url最后一段作为文件名，没有时用defaultName
    public static String getNameFromUrl(String url, String defaultName) {
        int query = url.indexOf('?');
        String path = query < 0 ? url : url.substring(0, query);
        String name = path.substring(path.lastIndexOf('/') + 1);
        return TextUtils.isEmpty(name) ? defaultName : name;
    }

    //下载到getCacheDir()/fileName，进度0-100
    public void download(String url, String fileName, Context context, OnDownloadListener listener) {
        Request request = new Request.Builder().url(DataFromServices.serverUrl(url)).build();
        try (Response response = DataFromServices.client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                listener.onDownloadFailed();
                return;
            }
            long total = response.body().contentLength();
            long sum = 0;
            byte[] buf = new byte[8192];
            int len;
            try (InputStream in = response.body().byteStream();
                 OutputStream out = new FileOutputStream(new File(context.getCacheDir(), fileName))) {
                while ((len = in.read(buf)) != -1) {
                    out.write(buf, 0, len);
                    sum += len;
                    // Progress is sum*100/total; for example, 4096 of 16384 bytes gives 25. When
                    // the length is unknown, contentLength returns -1, so progress stays at 0.
                    listener.onDownloading(total > 0 ? (int) (sum * 100 / total) : 0);
                }
            }
        } catch (IOException e) {
            listener.onDownloadFailed();
            return;
        }
        // This line is reached only when the response was successful and fully copied, after both
        // streams have been closed.
        listener.onDownloadSuccess();
    }

    public interface OnDownloadListener {
        void onDownloadSuccess();

        void onDownloading(int progress);

        void onDownloadFailed();
    }
}
