/*
 * Opens a web page inside the app. initData turns on JavaScript, keeps link navigation inside this
 * WebView through a plain WebViewClient, and loads UrlAPI's host joined with its WEB_URL path. The
 * back image, which has the activity as its click listener, finishes the screen.
 */
package com.evnoto.broadband;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.evnoto.broadband.api.UrlAPI;
import com.evnoto.broadband.base.BaseActivity;

/**
 * 用户使用说明：在WebView中打开主机上的WEB_URL页面
 */
public class WebActivity extends BaseActivity {
    private ImageView back;
    private WebView webView;

    @Override
    protected void setContentView() {
        setContentView(R.layout.activity_web);
    }

    @Override
    protected void initViews() {
        back = findViewById(R.id.web_back_iv);
        webView = findViewById(R.id.web_wv);
    }

    @Override
    protected void initData() {
        webView.getSettings().setJavaScriptEnabled(true);
        // 链接在本WebView中打开
        webView.setWebViewClient(new WebViewClient());
        // The URL is a plain string join, so any slash between the host and the path has to come
        // from one of the two strings.
        webView.loadUrl(UrlAPI.getInstance().getHost() + UrlAPI.getInstance().WEB_URL);
    }

    @Override
    protected void initEvents() {
        back.setOnClickListener(this);
    }

    @Override
    protected void processClick(View v) {
        switch (v.getId()) {
            case R.id.web_back_iv:
                finish();
                break;
        }
    }
}
