/*
 * Settings screen that shows the installed version and the cache size, and lets the user open
 * account safety, clear the cache, check for a newer version and log out. The logout and
 * version-check requests finish in OkHttp callbacks on a background thread. There, onResponse
 * reads the body and posts the text to MyHandler with what 0 for logout or 1 for version, so JSON
 * parsing and UI changes happen on the main thread. One LoadingDialog is shown before each request
 * and dismissed by the failure callback or by the handler. A version that differs from the
 * installed one offers a download, which versionUpdateToLocal fetches, checks with hasSameSigner
 * and hands to the system installer.
 */
package com.selmerix.cmarket.activity.mine;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selmerix.cmarket.R;
import com.selmerix.cmarket.activity.login_and_register.LoginorRegisterActivity;
import com.selmerix.cmarket.activity.mine.lowerlevel.AccountSafeActivity;
import com.selmerix.cmarket.base.ActivityCollector;
import com.selmerix.cmarket.base.BaseActivity;
import com.selmerix.cmarket.tools.DataCleanManager;
import com.selmerix.cmarket.tools.DataFromServices;
import com.selmerix.cmarket.tools.DownLoadUtils;
import com.selmerix.cmarket.tools.LoadingDialog;
import com.selmerix.cmarket.tools.LocalStroage;
import com.selmerix.cmarket.tools.MeasureUtils;
import com.selmerix.cmarket.tools.NetworkStateUtils;
import com.selmerix.cmarket.tools.ToastUtils;
import com.selmerix.cmarket.tools.VectorBarTools;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.Arrays;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

//设置
public class SettingActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Relative endpoint paths that the request methods append to the base address. The logout path
     * is sent as a POST with the token; the version path is sent as a GET with platform and
     * version query parameters added.
     */
    private static final String API_LOGINOUT = "user/logout";
    private final String API_UPDATE = "version/list";

    private RelativeLayout mAccountSafe;
    private RelativeLayout mClearFresh;
    private RelativeLayout mVersionUpdate;
    private View mView;
    private TextView mCache;
    /**
     * Disabled as soon as logout is confirmed and enabled again when the request fails, when the
     * network check fails, or after MyHandler finishes case 0, so a second tap cannot send a
     * second logout request while one is pending.
     */
    private Button mLoginOut;
    private TextView mCurrentVersion;

    /**
     * Non-cancelable spinner shared by the clear-cache, logout and version-check flows; MyHandler
     * reaches it through its weak reference to dismiss it after parsing.
     */
    private LoadingDialog dialog;

    /**
     * Download dialog and its views. versionUpdateToLocal creates new instances on every call and
     * overwrites these fields, and the download callbacks dismiss whichever dialog is current.
     */
    private Dialog versionDialog;
    /**
     * Built while the activity is constructed on the main thread, so it is bound to the main
     * looper. It holds only a weak reference, so queued messages do not keep a finished activity
     * alive.
     */
    private MyHandler mHandler = new MyHandler(this);
    private View diaLogView;
    private ProgressBar progressBar;
    private ViewGroup.LayoutParams layoutParams;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated root is kept because VectorBarTools needs the view in initView to color the
        // status bar area.
        mView = LayoutInflater.from(this).inflate(R.layout.activity_mine_setting, null);
        setContentView(mView);
        initView(mView);
    }


    /**
     * Sets up the white toolbar with a back arrow, creates the loading dialog, fills in the
     * version and cache labels, and registers this activity as the click listener for the four
     * rows handled in onClick.
     */
    private void initView(final View mView) {
        VectorBarTools.setToolStatusBarColor(this,mView,R.color.color_white,true);
        VectorBarTools.MIUISetStatusBarLightMode(this,true);
        VectorBarTools.FlymeSetStatusBarLightMode(getWindow(),true);
        Toolbar toolbar = findViewById(R.id.toolbar01);
        TextView title = findViewById(R.id.toolbar01Title);

        toolbar.setBackgroundColor(Color.WHITE);
        title.setText(R.string.mine_setting);
        toolbar.setNavigationIcon(R.mipmap.fanhui_heise);
        toolbar.setNavigationIcon(R.mipmap.fanhui_heise);
        title.setTextColor(getResources().getColor(R.color.black_87));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Shows the home arrow; its clicks arrive as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        dialog = new LoadingDialog.Builder(this).setCancelable(false).setShowMessage(false).create();


        mAccountSafe = findViewById(R.id.setting_accountSafe);
        mClearFresh = findViewById(R.id.setting_clearRefresh);
        mCache = findViewById(R.id.cache);
        mLoginOut = findViewById(R.id.login_out);
        mCurrentVersion = findViewById(R.id.setting_version);
        mVersionUpdate = findViewById(R.id.currentVersion);
        // Both labels share one try block. If reading the version throws, the cache size is never
        // read, and any label not yet set keeps its layout text.
        try {
            String versionName = MeasureUtils.getVersionName(SettingActivity.this);
            // For example, a version name of 1.2.0 is shown as "v 1.2.0".
            mCurrentVersion.setText("v " + versionName);

            String totalCacheSize = new DataCleanManager().getTotalCacheSize(SettingActivity.this);
            mCache.setText(totalCacheSize);
        } catch (Exception e) {
            e.getMessage();
        }

        mAccountSafe.setOnClickListener(this);
        mClearFresh.setOnClickListener(this);
        mVersionUpdate.setOnClickListener(this);
        mLoginOut.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.setting_accountSafe://账号安全
                Intent intentSafe = new Intent(SettingActivity.this, AccountSafeActivity.class);
                startActivity(intentSafe);
                break;

            case R.id.setting_clearRefresh://清除缓存
                // Cache clearing runs only from the positive button. The negative button has a
                // null listener, so it just closes the dialog.
                AlertDialog.Builder clearCacheBuilder = new AlertDialog.Builder(SettingActivity.this).setTitle(R.string.setting_clearCrash)
                        .setMessage(R.string.confrim_clear_cache).setCancelable(true)
                        .setPositiveButton(R.string.findback_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The outer reference is required here because the DialogInterface
                                // parameter, also named dialog, shadows the field.
                                SettingActivity.this.dialog.show();
                                try {
                                    // Clearing and re-measuring run synchronously on the main
                                    // thread. The label is refreshed with the size measured after
                                    // clearing, and the finally block dismisses the spinner on
                                    // both outcomes.
                                    new DataCleanManager().clearAllCache(SettingActivity.this);
                                    String totalCacheSize = new DataCleanManager().getTotalCacheSize(SettingActivity.this);
                                    mCache.setText(totalCacheSize);
                                    ToastUtils.showShortToast(SettingActivity.this,"\u6e05\u9664\u7f13\u5b58\u6210\u529f",Gravity.BOTTOM);
                                } catch(Exception e) {
                                    e.getMessage();
                                    // If clearing or measuring throws, this toast replaces the
                                    // success toast and the cache label keeps its previous value.
                                    ToastUtils.showShortToast(SettingActivity.this,"\u6e05\u9664\u7f13\u5b58\u5931\u8d25",Gravity.BOTTOM);
                                } finally {
                                    SettingActivity.this.dialog.dismiss();
                                }
                            }
                        }).setNegativeButton(R.string.cancel, null);
                clearCacheBuilder.show();
                break;

            case R.id.currentVersion://当前版本
                updateVersoin();
                break;

            case R.id.login_out://退出登录
                AlertDialog.Builder loginOutBuilder = new AlertDialog.Builder(SettingActivity.this).setTitle(R.string.setting_loginout)
                        .setMessage(R.string.setting_loginout_confirm).setCancelable(true)
                        .setPositiveButton(R.string.findback_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The button is disabled before the network check so that every
                                // branch below can re-enable it.
                                mLoginOut.setEnabled(false);
                                SettingActivity.this.dialog.show();
                                if(NetworkStateUtils.isNetworkConnected(SettingActivity.this)) {
                                    String ADDRESS = "https://api.shop.example/api/app/v1/";
                                    String path = ADDRESS + API_LOGINOUT;
                                    // The stored token is the only credential sent; the POST body
                                    // is null.
                                    String token = LocalStroage.getLocalToken(SettingActivity.this);

                                    DataFromServices.postSendRequestByOkHttp(path, token, null, new Callback() {
                                        @Override
                                        public void onFailure(Call call, final IOException e) {
                                            // OkHttp calls onFailure on a background thread, so
                                            // restoring the button and the spinner is posted to
                                            // the main thread.
                                            SettingActivity.this.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ToastUtils.showShortToast(SettingActivity.this,R.string.networkErr,Gravity.BOTTOM);
                                                    mLoginOut.setEnabled(true);
                                                    SettingActivity.this.dialog.dismiss();
                                                }
                                            });
                                        }

                                        @Override
                                        public void onResponse(Call call, final Response response) throws IOException {
                                            // The body is read here because string() does blocking
                                            // I/O and consumes the response. Only the text reaches
                                            // MyHandler, which parses it, then dismisses the
                                            // spinner and re-enables the button.
                                            Message msg = new Message();
                                            msg.what = 0;
                                            msg.obj = response.body().string();
                                            mHandler.sendMessage(msg);
                                        }
                                    });
                                } else {
                                    ToastUtils.showShortToast(SettingActivity.this,R.string.networkErr,Gravity.BOTTOM);
                                    mLoginOut.setEnabled(true);
                                    SettingActivity.this.dialog.dismiss();
                                }
                            }
                        }).setNegativeButton(R.string.cancel, null);
                loginOutBuilder.show();
                break;
        }
    }


    /**
     * Requests version info for platform 0 and the installed version name, then forwards the
     * response to MyHandler as what 1. Offline, nothing happens and no message is shown. For
     * example, version 1.2.0 produces a path ending in version/list?platform=0&version=1.2.0.
     */
    private void updateVersoin() {
        //为了判断当前网络是否可用
        if(NetworkStateUtils.isNetworkConnected(SettingActivity.this)) {
            try {
                // The version is read before the spinner is shown, so if this call throws, the
                // spinner never appears.
                String versionName = MeasureUtils.getVersionName(SettingActivity.this);
                dialog.show();
                String ADDRESS = "https://api.shop.example/api/app/v1/";
                String path = ADDRESS + API_UPDATE + "?platform=0&version=" + versionName;
                DataFromServices.getSendRequestByOkHttp(path,null,new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        SettingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // A failed request only closes the spinner; no toast is shown for
                                // it.
                                dialog.dismiss();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        String responseStr =  response.body().string();
                        Log.e("123", "onResponse: " + responseStr );
                        //传递信息给MyHandler
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = responseStr;
                        mHandler.sendMessage(msg);
                    }
                });
            } catch (Exception e) {
                e.getMessage();
            }
        }
    }


    /**
     * Opens a full-width, non-cancelable progress dialog, then downloads the package on a new
     * thread through DownLoadUtils. Only the success and failure callbacks close the dialog; on
     * success the file is handed to the system installer once its signature matches.
     */
    public void versionUpdateToLocal(final String url, String version_number) {
        /*
         @	设置Content视图
         */
        versionDialog = new Dialog(this, R.style.dialog);
        diaLogView = LayoutInflater.from(this).inflate(R.layout.item_version_update, null);
        versionDialog.setContentView(diaLogView);
        // Not cancelable, so the user cannot close the dialog while the download is running.
        versionDialog.setCancelable(false);

        /*
         @	使Dialog宽度铺满屏幕
         */
        layoutParams = diaLogView.getLayoutParams();
        // Setting the width to the screen width in pixels makes the dialog span the whole screen
        // regardless of its style.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        diaLogView.setLayoutParams(layoutParams);

        /*
         @	设置弹出位置以及弹出动画
         */
        versionDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        versionDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        progressBar = diaLogView.findViewById(R.id.progressBar);
        versionDialog.show();

        new Thread() {
            @Override
            public void run() {
                super.run();
                // The file name comes from DownLoadUtils, using the url and CMarket.apk. The
                // success callback resolves this name under the cache directory.
                final String path = DownLoadUtils.getNameFromUrl(url, "CMarket.apk");
                DownLoadUtils.get().download(url, path, SettingActivity.this, new DownLoadUtils.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess() {
                        SettingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Before anything is installed, the archive must be this app's
                                // package, signed like the installed copy. Otherwise the file is
                                // deleted, the failure toast is shown and the dialog closes.
                                File file = new File(getCacheDir().getPath(), path);
                                if (!hasSameSigner(file)) {
                                    file.delete();
                                    Toast.makeText(SettingActivity.this, "\u4e0b\u8f7d\u5931\u8d25,\u8bf7\u91cd\u65b0\u4e0b\u8f7d...", Toast.LENGTH_SHORT).show();
                                    versionDialog.dismiss();
                                    return;
                                }
                                // Before Android 7 a file Uri can be given to the installer. From
                                // Android 7 on, passing a file Uri to another app throws
                                // FileUriExposedException, so the other branch uses a FileProvider
                                // content Uri.
                                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                    // The installer reads the file by its path, so it must be
                                    // readable to other apps.
                                    file.setReadable(true, false);
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    // 执行的数据类型
                                    intent.setDataAndType(Uri.fromFile(file),
                                            "application/vnd.android.package-archive");
                                    SettingActivity.this.startActivity(intent);
                                } else {
                                    Uri apkUri =
                                            FileProvider.getUriForFile(SettingActivity.this, SettingActivity.this.getPackageName(), file);
                                    Intent install = new Intent(Intent.ACTION_VIEW);
                                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    // Without read permission on the content Uri, the installer
                                    // could not open the file.
                                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
                                    install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                                    SettingActivity.this.startActivity(install);
                                }
                                // Closes the progress dialog once the installer has been started,
                                // on either branch.
                                SettingActivity.this.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        //点击安装的时候，把更新的Dialog隐藏掉
                                        versionDialog.dismiss();
                                    }
                                });
                            }
                        });
                    }

                    @Override
                    public void onDownloading(int progress) {
                        // The progress value goes straight to the bar; its scale depends on
                        // DownLoadUtils and on the bar's maximum in the layout.
                        progressBar.setProgress(progress);
                    }

                    @Override
                    public void onDownloadFailed() {
                        // A failed download shows the same toast as a signature mismatch and
                        // closes the dialog; no file check happens on this path.
                        SettingActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(SettingActivity.this, "\u4e0b\u8f7d\u5931\u8d25,\u8bf7\u91cd\u65b0\u4e0b\u8f7d...", Toast.LENGTH_SHORT).show();
                                versionDialog.dismiss();
                            }
                        });
                    }
                });
            }
        }.start();
    }


    /**
     * Returns true only when the archive parses, reports signatures, carries this app's package
     * name, and has a signature array equal to the installed app's array, element by element and
     * in the same order. For example, one signature against two installed signatures gives false.
     * A failed lookup of the installed package also gives false.
     */
    private boolean hasSameSigner(File apk) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getPath(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /**
     * Runs on the main thread and dispatches on msg.what: 0 handles the logout response, 1 the
     * version response. Each case dismisses the loading dialog after parsing.
     */
    private static class MyHandler extends Handler {
        private WeakReference<SettingActivity> mWeakReference;
        public MyHandler(SettingActivity activity) {
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the activity has been collected, the message is dropped without touching any
            // view.
            if (mWeakReference.get() == null) {
                return;
            }
            String responseStr = (String) msg.obj;
            switch (msg.what) {
                case 0://退出登录
                    //解析json数据
                    try {
                        JSONObject responseJSON = new JSONObject(responseStr);
                        int code = responseJSON.getInt("code");
                        String message = responseJSON.getString("msg");
                        // Codes 0, 10009 and 10010 all log the user out the same way: the token is
                        // deleted, the login screen is started and ActivityCollector closes the
                        // other screens. Any other code keeps the user here. In both cases the
                        // server's msg text is shown as a toast.
                        if(code == 0 || code == 10009 || code == 10010) {
                            //退出成功或登录失效，跳转到登录页面
                            Intent intent = new Intent(mWeakReference.get(), LoginorRegisterActivity.class);
                            //移除本地token
                            LocalStroage.deleteToken(mWeakReference.get());
                            mWeakReference.get().startActivity(intent);
                            ActivityCollector.finishSome();
                        }
                        ToastUtils.showShortToast(mWeakReference.get(),message,Gravity.BOTTOM);
                    } catch (JSONException e) {
                        e.getMessage();
                        ToastUtils.showShortToast(mWeakReference.get(),R.string.networkErr,Gravity.BOTTOM);
                    }
                    // The spinner and the button are restored on every parsed or unparsed
                    // response, including after a successful logout.
                    mWeakReference.get().dialog.dismiss();
                    mWeakReference.get().mLoginOut.setEnabled(true);
                    break;

                case 1://版本更新
                    try {
                        JSONObject responseJSON = new JSONObject(responseStr);
                        int code = responseJSON.getInt("code");
                        // The msg and type values are thrown away, but if either is missing,
                        // getString or getInt still throws and the update dialog is skipped.
                        responseJSON.getString("msg");
                        if(code == 0) {
                            JSONObject data = responseJSON.getJSONObject("data");
                            data.getInt("type");
                            final String version_number = data.getString("version_number");
                            final String update_url = data.getString("update_url");
                            String desc = data.getString("desc");

                            try {
                                // The names are compared as exact strings. For example, 1.2.0
                                // against 1.2.0 shows the up-to-date dialog, while 1.2 against
                                // 1.2.0 counts as different and offers the update.
                                if(version_number.equals(MeasureUtils.getVersionName(mWeakReference.get()))) {
                                    new AlertDialog.Builder(mWeakReference.get()).setCancelable(true).setTitle("\u7248\u672c\u66f4\u65b0")
                                            .setMessage("\u5f53\u524d\u5df2\u662f\u6700\u65b0\u7248\u672c\uff01").setPositiveButton("\u786e\u5b9a",null).show();
                                } else {
                                    // The message has three lines: the installed version, the
                                    // server version, and the server's desc text.
                                    StringBuilder descBuilder = new StringBuilder("\u5f53\u524d\u7248\u672c: v");
                                    descBuilder.append(MeasureUtils.getVersionName(mWeakReference.get())).append("\n")
                                            .append("\u6700\u65b0\u7248\u672c: v").append(version_number).append("\n")
                                            .append("\u66f4\u65b0\u4fe1\u606f: ").append(desc);
                                    new AlertDialog.Builder(mWeakReference.get()).setCancelable(true).setTitle("\u7248\u672c\u66f4\u65b0")
                                            .setMessage(descBuilder.toString())
                                            .setPositiveButton("\u66f4\u65b0", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    // The download starts only from this button and goes
                                                    // through the weak reference to the activity that is
                                                    // current when it is tapped.
                                                    mWeakReference.get().versionUpdateToLocal(update_url,version_number);
                                                }
                                            }).setNegativeButton("\u53d6\u6d88",null).show();
                                }
                            } catch (Exception e) {
                                e.getMessage();
                            }

                        }
                    } catch (JSONException e) {
                        e.getMessage();
                    }
                    // A code other than 0 reaches here without showing any dialog, so the check
                    // ends silently apart from the spinner closing.
                    mWeakReference.get().dialog.dismiss();
                    break;
            }
        }
    }


    //工具栏返回按钮的点击事件
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar back arrow finishes only this screen.
            case android.R.id.home:
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
