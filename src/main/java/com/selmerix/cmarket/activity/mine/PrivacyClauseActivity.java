/*
 * Shows the privacy terms as a web page inside a WebView, with a progress bar that follows page
 * loading. The URL is a fixed web host plus the API query, loaded with JavaScript enabled. The
 * hardware back key steps through web history before leaving the screen. The toolbar arrow clears
 * cookies and cache, detaches the clients and disables JavaScript before finishing.
 */
package com.selmerix.cmarket.activity.mine;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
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
import com.selmerix.cmarket.tools.VectorBarTools;

/**
 * 隐私条款
 */

public class PrivacyClauseActivity extends AppCompatActivity {

    /**
     * Query appended to the web host base to form the page URL.
     */
    private final String API = "licence?type=2";
    private ProgressBar mProgressBar;
    private WebView mWebView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.content_use_deal, null);

        setContentView(view);
        // showMessages needs the views found in initView, so the order of these two calls matters.
        initView(view);
        showMessages();

    }

    private void initView(View view) {
        VectorBarTools.setToolStatusBarColor(this, view, R.color.color_white ,true);
        VectorBarTools.MIUISetStatusBarLightMode(this, true);
        VectorBarTools.FlymeSetStatusBarLightMode(getWindow(), true);
        Toolbar toolbar = findViewById(R.id.toolbar01);
        toolbar.setBackgroundColor(getResources().getColor(R.color.color_white));
        TextView title = findViewById(R.id.toolbar01Title);
        title.setText("隐私条款");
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
        // 100 matches the 0 to 100 scale that WebChromeClient reports in onProgressChanged.
        mProgressBar.setMax(100);

        StringBuilder builder = new StringBuilder("https://webview.market.example/");
        builder.append(API);
        String realPath = builder.toString();
        // Logs the full URL at error level with the tag "123" every time the screen opens.
        Log.e("123", "showMessages: "+realPath);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Setting a plain WebViewClient keeps link navigation inside this WebView instead of
        // handing it to a browser.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // At 100 the bar is hidden; any lower value shows it again and updates it, so a
                // new page load brings it back.
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(newProgress);
                }
            }
        });
        mWebView.loadUrl(realPath);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back only navigates web history when there is some. Otherwise the default handling runs,
        // which leaves without the cookie and cache cleanup done by the toolbar arrow.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();// 返回前一个页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // createInstance must be called before CookieSyncManager.getInstance.
                // removeAllCookie clears every WebView cookie in the app, not just this page's.
                CookieSyncManager.createInstance(PrivacyClauseActivity.this);
                CookieManager cookieManager = CookieManager.getInstance();
                cookieManager.removeAllCookie();
                CookieSyncManager.getInstance().sync();

                // Detaching the clients stops progress callbacks from reaching mProgressBar while
                // the activity finishes.
                mWebView.setWebChromeClient(null);
                mWebView.setWebViewClient(null);
                mWebView.getSettings().setJavaScriptEnabled(false);
                mWebView.clearCache(true);

                finish();
                return true;

            default:
                break;
        }
        return super.onOptionsItemSelected(item);

    }


}
