package com.valrovan.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * In-game web page (user center, bind phone) with back, close, title and a loading bar.
 */
public class FloatWebViewActivity extends BaseActivity {
    private static final String EXTRA_URL = "extra_url";
    private WebView mWebView;

    public static void start(Activity activity, String url) {
        Intent intent = new Intent(activity, FloatWebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout("ln_floatmenu_webview_layout"));
        final TextView title = (TextView) findViewById(id("ln_fusion_floatmenu_title"));
        final ProgressBar progress = (ProgressBar) findViewById(id("ln_fusion_floatmenu_webview_pb"));
        mWebView = (WebView) findViewById(id("ln_fusion_floatmenu_webView"));
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(new WebViewClient());
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress.setProgress(newProgress);
                progress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onReceivedTitle(WebView view, String text) {
                title.setText(text);
            }
        });
        findViewById(id("ln_fusion_floatmenu_back_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(id("ln_fusion_floatmenu_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mWebView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }
}
