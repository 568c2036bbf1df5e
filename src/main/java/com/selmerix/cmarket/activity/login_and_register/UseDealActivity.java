/*
 * Shows the usage agreement in a WebView under a white toolbar. onCreate sets up the toolbar, and
 * then showMessages enables JavaScript, keeps navigation inside the WebView, ties a ProgressBar to
 * loading progress and loads the agreement page. The back key first walks back through the
 * WebView's history, while the toolbar's home icon clears cookies and cache and detaches the
 * clients before finishing.
 */
package com.selmerix.cmarket.activity.login_and_register;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmerix.cmarket.R;
import com.selmerix.cmarket.base.BaseLoginActivity;
import com.selmerix.cmarket.tools.VectorBarTools;

public class UseDealActivity extends BaseLoginActivity {

    private ProgressBar mProgressBar;
    private WebView mWebView;
    /**
     * Path and query of the agreement page, appended to the web base URL in showMessages.
     */
    private final String API = "licence?type=1";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.content_use_deal,null);
        setContentView(view);
        initView(view);
        showMessages();
    }

    private void initView(View view) {

        //设置状态栏颜色
        VectorBarTools.setToolStatusBarColor(this,view,R.color.color_white,true);
        //处理小米手机
        VectorBarTools.MIUISetStatusBarLightMode(this,true);
        //处理魅族手机
        VectorBarTools.FlymeSetStatusBarLightMode(getWindow(),true);
        //设置toolbar
        Toolbar toolbar = findViewById(R.id.toolbar01);
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_white));
        TextView title = findViewById(R.id.toolbar01Title);
        title.setText("使用协议");
        title.setTextColor(getResources().getColor(R.color.black_87));

        toolbar.setNavigationIcon(R.mipmap.fanhui_heise);
        toolbar.setNavigationIcon(R.mipmap.fanhui_heise);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mProgressBar = findViewById(R.id.progressBar2);
        mWebView = findViewById(R.id.webView);

    }

    private void showMessages() {

        //设置ProgressBar的最大值
        mProgressBar.setMax(100);

        StringBuilder builder = new StringBuilder("https://webview.shop.example/").append(API);
        String realPath = builder.toString();
        Log.e("123", "showMessages: "+realPath);
        //启用JavaScript
        mWebView.getSettings().setJavaScriptEnabled(true);
        //给加载的页面设置默认加载器
        mWebView.setWebViewClient(new WebViewClient());
        //通过WebChromeClient更新加载进度
        mWebView.setWebChromeClient(new WebChromeClient(){
            // Progress runs from 0 to 100, matching the bar's maximum set above. At 100 the bar is
            // hidden, and any other value shows it with that value, so it reappears whenever a new
            // page starts loading.
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if(newProgress==100){
                    mProgressBar.setVisibility(View.GONE);
                }else {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(newProgress);
                    }
                }
        });
        mWebView.loadUrl(realPath);


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed only while the WebView has pages to return to; otherwise the default
        // handling closes the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            // 返回键退回
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //对toolbar图标添加点击事件,点击时销毁此Activity
        switch (item.getItemId()) {
            case android.R.id.home:
                // Removes every WebView cookie, with CookieSyncManager created first and synced
                // after the removal.
                CookieSyncManager.createInstance(this);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                CookieSyncManager.getInstance().sync();
                // Detaches both clients and turns off JavaScript; clearCache(true) also deletes
                // the on-disk cache files before the activity finishes.
                mWebView.setWebChromeClient(null);
                mWebView.setWebViewClient(null);
                mWebView.getSettings().setJavaScriptEnabled(false); //禁用JS
                mWebView.clearCache(true);

                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
