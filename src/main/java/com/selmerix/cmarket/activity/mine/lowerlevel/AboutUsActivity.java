/*
 * Shows an online page in a WebView below a toolbar with its own title and back arrow. The page
 * address is a fixed web base plus API. A WebChromeClient moves the progress bar while the page
 * loads. The back key steps through the WebView's history first, and the toolbar's up arrow closes
 * the activity.
 */
package com.selmerix.cmarket.activity.mine.lowerlevel;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selmerix.cmarket.R;
import com.selmerix.cmarket.base.BaseActivity;
import com.selmerix.cmarket.tools.VectorBarTools;

/**
 * 关于我们，在线页面
 */
public class AboutUsActivity extends BaseActivity {

    /**
     * The whole string, query included, is appended to the web base address in onCreate.
     */
    private final String API = "licence?type=3";
    private ProgressBar mProgressBar;
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_use_deal);
        // Colors the status bar white, then applies light status-bar mode through the
        // vendor-specific helpers.
        VectorBarTools.setToolStatusBarColor(this, findViewById(android.R.id.content), R.color.color_white, true);
        VectorBarTools.MIUISetStatusBarLightMode(this, true);
        VectorBarTools.FlymeSetStatusBarLightMode(getWindow(), true);

        Toolbar toolbar = findViewById(R.id.toolbar01);
        TextView title = findViewById(R.id.toolbar01Title);
        title.setText("关于我们");
        toolbar.setNavigationIcon(R.mipmap.fanhui_heise);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        mProgressBar = findViewById(R.id.progressBar2);
        mWebView = findViewById(R.id.webView);
        // Without a WebViewClient, tapped links would open outside the app; with one they load
        // inside this WebView.
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // The bar hides at 100, and any lower value shows it again. For example, a reload
                // that reports 10 after 100 makes it visible.
                mProgressBar.setVisibility(newProgress == 100 ? View.GONE : View.VISIBLE);
                mProgressBar.setProgress(newProgress);
            }
        });
        mWebView.loadUrl("https://webview.market.example/" + API);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back goes to earlier pages in the WebView; only when there is no history does the
        // default handling run and close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
