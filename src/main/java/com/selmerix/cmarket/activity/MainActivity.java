/*
 * Hosts a two-tab bottom navigation and checks the server for a newer app version. A touch on a
 * tab swaps between HomeFragment and MineFragment by hiding both and showing one in one
 * transaction. currentFragment prevents repeating a switch, and preverFragment remembers a login
 * redirect made for the Mine tab. The version check runs on create and on each restart: the OkHttp
 * callback hands the raw JSON to MyHandler, which may show an update dialog. Accepting that dialog
 * calls versionUpdateToLocal, which downloads the package on a worker thread and launches the
 * system installer.
 */
package com.selmerix.cmarket.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PersistableBundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.selmerix.cmarket.R;
import com.selmerix.cmarket.activity.login_and_register.LoginorRegisterActivity;
import com.selmerix.cmarket.base.BaseActivity;
import com.selmerix.cmarket.base.BaseFragment;
import com.selmerix.cmarket.fragment.main.HomeFragment;
import com.selmerix.cmarket.fragment.main.MineFragment;
import com.selmerix.cmarket.tools.DataFromServices;
import com.selmerix.cmarket.tools.DownLoadUtils;
import com.selmerix.cmarket.tools.LoadingDialog;
import com.selmerix.cmarket.tools.LocalStroage;
import com.selmerix.cmarket.tools.MeasureUtils;
import com.selmerix.cmarket.tools.NetworkStateUtils;
import com.selmerix.cmarket.tools.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnTouchListener{

    //获取软件版本的API
    private final String API_UPDATE = "version/list";
    //获取底部导航布局
    private RelativeLayout mBottomRv01;
    private RelativeLayout mBottomRv03;
    //获取底部导航图片
    private ImageView mBottomImg01;
    private ImageView mBottomImg03;
    //获取底部导航文字
    private TextView mBottomTv01;
    private TextView mBottomTv03;


    //获取Fragment碎片
    private BaseFragment mHomeFragment;
    private BaseFragment mMineFragment;


    //Fragment标识
    private final static int TODAYEVENT_FRAGMENT  = 1;
    private final static int MINE_FRAGMENT = 3;


    //全局变量，用于双击退出应用
    private boolean finishAPP = false;

    private LoadingDialog dialog;



    //当前显示的Fragment,默认为 -1
    private int currentFragment = -1;
    //保存上次Fragment
    private int preverFragment = -1;

    //用于软件版本升级
    private MyHandler mHandler = new MyHandler(this);

    /**
     * Filled in by versionUpdateToLocal; the download callbacks read progressBar and
     * versionDialog, so they belong to the most recent download dialog.
     */
    private ProgressBar progressBar;
    private Dialog versionDialog;
    private View diaLogView;
    private ViewGroup.LayoutParams layoutParams;

    //执行请求操作
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        //注册加载提示框
        dialog = new LoadingDialog.Builder(this).setCancelable(false).setShowMessage(false).create();

        //升级软件
        updateVersoin();
        //初始化数据
        initView();

    }


    /**
     * Must run after setContentView, because every view it finds is in activity_main. Both tabs
     * share this activity as touch listener, and onTouch tells them apart by view id.
     */
    private void initView() {
        //获取底部导航
        mBottomRv01 = this.findViewById(R.id.btm_rv01);
        mBottomRv03 = this.findViewById(R.id.btm_rv03);
        //获取底部导航图片
        mBottomImg01 = this.findViewById(R.id.btm_img01);
        mBottomTv01 = this.findViewById(R.id.btm_tv01);
        //获取底部导航文字
        mBottomImg03 = this.findViewById(R.id.btm_img03);
        mBottomTv03 = this.findViewById(R.id.btm_tv03);

        //注册点击Listener响应事件
        mBottomRv01.setOnTouchListener(this);
        mBottomRv03.setOnTouchListener(this);


        //首次默认访问首页
        addTodayEventFragment();

    }

    /**
     * 判断是否有新版本
     *
     */
    private void updateVersoin() {
        //判断网络是否连接
        if(NetworkStateUtils.isNetworkConnected(this)) {
            // Without a network the check is skipped entirely. onRestart calls this again, so the
            // check is retried when the user returns to this screen.
            try {
                // The server receives the installed version name from MeasureUtils, so its answer
                // is relative to the running build.
                String realPath = "https://api.cmarket.example/api/app/v1/" + API_UPDATE + "?platform=0&version=" + MeasureUtils.getVersionName(this);
                //开始网络请求,请求服务端版本
                DataFromServices.getSendRequestByOkHttp(realPath, null, new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        //获取响应信息
                        final String responseStr = response.body().string();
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
     * Shows a non-cancelable progress dialog and downloads the package from url on a new thread.
     * On success it installs the cached file with one of two intents: below Android 7.0 it uses a
     * file Uri and makes the file world-readable; from 7.0 on it uses a FileProvider content Uri
     * with read permission granted. On failure it shows a toast and closes the dialog.
     */
    public  void versionUpdateToLocal(final String url) {

        //加载弹框对话框
        versionDialog = new Dialog(MainActivity.this, R.style.dialog);
        diaLogView = LayoutInflater.from(MainActivity.this).inflate(R.layout.item_version_update,null);
        versionDialog.setContentView(diaLogView);
        versionDialog.setCancelable(false);
        layoutParams = diaLogView.getLayoutParams();
        // Layout params exist here only because setContentView attached the inflated view; the
        // width is then set to the full screen width in pixels.
        layoutParams.width = getResources().getDisplayMetrics().widthPixels;
        diaLogView.setLayoutParams(layoutParams);
        versionDialog.getWindow().setGravity(Gravity.CENTER_VERTICAL);
        versionDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
        //获取进度条布局并改变进度条数值

        progressBar = diaLogView.findViewById(R.id.progressBar);
        versionDialog.show();


        //开启子线程下载安装包
        new Thread(){
            @Override
            public void run() {
                super.run();

                //获取文件名
                final String path = DownLoadUtils.getNameFromUrl(url, "CMarket.apk");

                DownLoadUtils.get().download(url, path, MainActivity.this, new DownLoadUtils.OnDownloadListener() {
                    @Override
                    public void onDownloadSuccess() {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                //安装新版本app
                                File file = new File(getCacheDir().getPath(), path);

                                //判断版本是否低于7.0
                                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                                    //安装程序按路径读取文件，须对其他应用可读
                                    file.setReadable(true, false);
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.fromFile(file)  , "application/vnd.android.package-archive");
                                    startActivity(intent);
                                }else {
                                    // The package name is passed as the FileProvider authority;
                                    // getUriForFile throws if no provider with that authority
                                    // covers the cache directory.
                                    Uri apkUri = FileProvider.getUriForFile(MainActivity.this, getPackageName(), file);
                                    Intent install = new Intent(Intent.ACTION_VIEW);
                                    // The installer runs as a new task, and the read grant lets it
                                    // open the content Uri that this app owns.
                                    install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                                    startActivity(install);
                                }

                                // Runs on the UI thread after the installer has been launched, so
                                // the progress dialog stays visible until that point.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        versionDialog.dismiss();
                                    }
                                });
                            }
                        });

                    }



                    @Override
                    public void onDownloading(int progress) {
                        // Each progress value reported by the download goes straight to the bar;
                        // the bar's maximum comes from the dialog layout.
                        progressBar.setProgress(progress);
                    }

                    @Override
                    public void onDownloadFailed() {
                        MainActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The dialog is closed so the user can trigger the check again;
                                // nothing retries the download automatically.
                                Toast.makeText(MainActivity.this, "下载失败,请重新下载...", Toast.LENGTH_SHORT).show();
                                versionDialog.dismiss();
                            }
                        });
                    }
                });
            }
        }.start();
    }


    /**
     * Returning true on ACTION_DOWN claims the gesture, so the matching UP or CANCEL event of the
     * same touch reaches this listener, and that event switches the tab. A cancelled touch also
     * switches. Every other action, and any other view, returns false.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int id = v.getId();
        int action = event.getAction();

        switch (id) {
            case R.id.btm_rv01 :
                switch (action) {
                    case  MotionEvent.ACTION_DOWN :
                        return true;
                    case MotionEvent.ACTION_CANCEL :
                    case MotionEvent.ACTION_UP :
                        addTodayEventFragment();
                        return false;

                }
                break;
            case R.id.btm_rv03 :
                switch (action){
                    case MotionEvent.ACTION_DOWN :
                        return true;
                    case MotionEvent.ACTION_CANCEL :
                    case MotionEvent.ACTION_UP :
                        addMineFragment();
                        return false;
                }
                break;
            default:
                break;
        }
        return false;
    }

    /**
     *  @description : 添加HomeFragment
     *  @methodName: addTodayEventFragment
     */
    public void addTodayEventFragment() {

        //防止同一界面重复加载Fragment
        if(currentFragment != TODAYEVENT_FRAGMENT)  {

            //调用getSupportFragmentManager() 方法必须导入为：android.support.v4.app.FragmentManager
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();

			if(mHomeFragment == null) {
                mHomeFragment = new HomeFragment();
                transaction.add(R.id.frame_fragments, mHomeFragment);
            }
			//隐藏所有的Fragment并显示首页
			hideAndShow(transaction, mHomeFragment, TODAYEVENT_FRAGMENT);

			//允许状态丢失的提交
            transaction.commitAllowingStateLoss();
            // Set only after commit, so repeated taps on the home tab stop at the check above.
            currentFragment = TODAYEVENT_FRAGMENT;

        }
    }

    /**
     *  @description : 添加MineFragment，未登录时跳转到登录界面
     *  @methodName: addMineFragment
     */
    private void addMineFragment(){

        //判断用户是否登录，未登录用户没有此权限
        String token = LocalStroage.getLocalToken(getApplicationContext());
        if(token == null) {

            //如果上次已跳转到登录界面
            if(preverFragment == MINE_FRAGMENT) {
                preverFragment = -1;
            }else {
                Intent intent = new Intent(MainActivity.this, LoginorRegisterActivity.class);
                startActivity(intent);
                preverFragment = MINE_FRAGMENT;
            }

        }else {
            preverFragment = -1;
            if(currentFragment != MINE_FRAGMENT) {
                FragmentManager fm = getSupportFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();

                if(mMineFragment == null) {
                    mMineFragment = MineFragment.setInstance();
                    transaction.add(R.id.frame_fragments, mMineFragment);
                }
                hideAndShow(transaction, mMineFragment, MINE_FRAGMENT);

                transaction.commitAllowingStateLoss();
                currentFragment = MINE_FRAGMENT;
            }
        }
    }

    /**
     * 只负责隐藏Fragment
     * @param transaction
     */
    private void hideAllFragments(FragmentTransaction transaction) {
        if(mHomeFragment != null) {
            transaction.hide(mHomeFragment);
        }

        if(mMineFragment != null) {
            transaction.hide(mMineFragment);
        }

    }

    /**
     * 先隐藏Fragment ，然后在显示fragment 更改底部导航图片
     * @param transaction
     * @param frag
     * @param tag
     */
    private void hideAndShow(FragmentTransaction transaction, BaseFragment frag, int tag) {
        hideAllFragments(transaction);
        transaction.show(frag);
        setBottomShow(tag);

    }


    /**
     *  @description : 改变底部图片显示
     *  @param tag
     *  @methodName: setBottomShow
     */
    private void setBottomShow(int tag) {
        if(tag == TODAYEVENT_FRAGMENT) {
            mBottomImg01.setImageResource(R.mipmap.shouye_dianji);
            mBottomImg03.setImageResource(R.mipmap.wode_weidianji);
            mBottomTv01.setTextColor(getResources().getColor(R.color.color_theme));
            mBottomTv03.setTextColor(getResources().getColor(R.color.black_87));
        }else if(tag == MINE_FRAGMENT) {
            mBottomImg01.setImageResource(R.mipmap.shouye_weidianji);
            mBottomImg03.setImageResource(R.mipmap.wode_dianji);
            mBottomTv01.setTextColor(getResources().getColor(R.color.black_87));
            mBottomTv03.setTextColor(getResources().getColor(R.color.color_theme));
        }
    }


    /**
     *  @description :保存状态
     *  @param outState
     *  @methodName: onSaveInstanceState
     */
    @Override
    public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {
        // Only delegates to the framework.
        super.onSaveInstanceState(outState, outPersistentState);
    }

    /**
     *  @description : 移除所有Fragment
     *  @methodName: removeAllFragments
     */
    private void removeAllFragments() {
        //引入android.support.v4.app.FragmentManager
        FragmentManager fm = getSupportFragmentManager();
        //开启事务
        FragmentTransaction transaction = fm.beginTransaction();
        if(mHomeFragment != null) {
            transaction.remove(mHomeFragment);
            mHomeFragment = null;
        }
        if(mMineFragment != null) {
            transaction.remove(mMineFragment);
            mMineFragment = null;
        }
        transaction.commitAllowingStateLoss();
    }



    /**
     *  @description :重新回到当前Acitivity
     *  @methodName: onRestart
     */
    @Override
    protected void onRestart() {
        // Runs when the user returns from another activity such as the login screen. A pending
        // preverFragment retries the Mine tab, then the version check runs again.
        super.onRestart();
        if(preverFragment == MINE_FRAGMENT) {
            addMineFragment();
        }

        updateVersoin();
    }

    /**
     *  @description : 活动被销毁时移除所有Fragment
     *  @methodName: onDestroy
     */
    @Override
    protected void onDestroy() {
        //移除所有Fragment
        removeAllFragments();

        super.onDestroy();
    }

    /**
     *  @description :监听用户退出应用操作
     *  @methodName: onBackPressed
     */
    @Override
    public void onBackPressed() {

        //双击退出应用
        if(finishAPP) {
            super.onBackPressed();
        }else {
            ToastUtils.showLongToast(MainActivity.this, "双击退出应用", Gravity.BOTTOM);
            finishAPP = true;
            //子线程延迟三秒后重置Flag
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The sleep runs on its own thread, so the UI thread is never blocked
                        // while waiting.
                        Thread.sleep(3000);
                    } catch (InterruptedException e) {
                       e.getMessage();
                    }
                    finishAPP = false;
                }
            }).start();
        }
    }



    /**
     *  @description :保存状态
     *  @param outState
     *  @methodName: onSaveInstanceState
     */
   @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only delegates to the framework.
        super.onSaveInstanceState(outState);
    }

    /**
     *  @description :利用弱引用保存当前Activity，防止出现Handler 警告 ：内存泄漏
     *  @methodName:
     */
    private static class MyHandler extends android.os.Handler {

        private WeakReference<MainActivity> mWeakReference;

        public MyHandler(MainActivity activity) {
            mWeakReference = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message is expected to carry the response body as a String in obj.
            String responseStr = (String) msg.obj;
                switch (msg.what) {
                    case 1:
                        try {
                            JSONObject responseJSON = new JSONObject(responseStr);

                            // Only code 0 goes on. Any other code, or a missing field, ends
                            // quietly through the JSONException catch below.
                            int code = responseJSON.getInt("code");

                            if (code == 0) {

                                JSONObject data = responseJSON.getJSONObject("data");
                                int type = data.getInt("type");
                                final String version_number = data.getString("version_number");

                                //将服务器版本和本地存储版本比较，防止用户不确定更新,如果不同，重新更新；强制更新(type 0)每次都提示
                                String localVersion = LocalStroage.getServerVersion(mWeakReference.get());
                                Log.e("123", "handleMessage: " + localVersion + "\t" +version_number);
                                // Example: for an optional update (type 1) with server version
                                // 2.1, a stored 2.1 skips everything, while a stored 2.0 or none
                                // stores 2.1 and goes on. Because the value is stored before the
                                // user answers, a declined optional update is not offered again
                                // until the server version changes; type 0 always goes on.
                                if(type == 0 || localVersion == null || !localVersion.equals(version_number)) {

                                    //将更新后版本保存到本地
                                    LocalStroage.setServerVersion(mWeakReference.get(), version_number);
                                    final String update_url = data.getString("update_url");
                                    String desc = data.getString("desc");

                                    //判断服务端版本与本地版本，如果不同，提示用户更新
                                    try {
                                        // A dialog appears only when the server version differs
                                        // from the installed version name, even though the server
                                        // version was already stored above.
                                        if (!version_number.equals(MeasureUtils.getVersionName(mWeakReference.get()))) {

                                            StringBuilder stringBuilder = new StringBuilder();
                                            stringBuilder.append("当前版本: v")
                                                    .append(MeasureUtils.getVersionName(mWeakReference.get())).append("\n")
                                                    .append("最新版本: v").append(version_number).append("\n")
                                                    .append("更新信息: ").append(desc);

                                            // Type 0 gives a dialog with no cancel option and only
                                            // the update button. Type 1 can be dismissed or
                                            // cancelled. Any other type shows nothing.
                                            if (type == 0) {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(mWeakReference.get())
                                                        .setCancelable(false)
                                                        .setTitle("版本更新")
                                                        .setMessage(stringBuilder.toString())

                                                          .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                                              @Override
                                                              public void onClick(DialogInterface dialog, int which) {
                                                                  // Starts the download with the URL taken from this
                                                                  // same response.
                                                                  mWeakReference.get().versionUpdateToLocal(update_url);
                                                              }
                                                          });
                                                builder.show();
                                            }else if (type == 1) {
                                                AlertDialog.Builder builder = new AlertDialog.Builder(mWeakReference.get())
                                                        .setCancelable(true)
                                                        .setTitle("版本更新")
                                                        .setMessage(stringBuilder.toString())
                                                        .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(DialogInterface dialog, int which) {
                                                                mWeakReference.get().versionUpdateToLocal(update_url);
                                                            }
                                                        })
                                                        .setNegativeButton("取消",null);

                                                builder.show();
                                            }

                                        }
                                    } catch (Exception e) {
                                        e.getMessage();
                                    }
                                }
                            }
                        } catch (JSONException e) {
                           e.getMessage();
                        }
                        break;
                }
        }
    }
}
