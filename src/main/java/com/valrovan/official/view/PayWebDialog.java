/*
 * Shows the web order's pay page in a full-screen dialog; for PayDialog its one role is to be
 * dismissed, which starts the payment check.
 */
package com.valrovan.official.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.valrovan.sdk.util.ResourcesUtil;

/**
 * The page that pays a web order (layout ln4_webview), full screen; the close button dismisses it.
 */
public class PayWebDialog extends Dialog {
    private final String mUrl;

    public PayWebDialog(Context context, String url) {
        // The full-screen theme given here has no title bar, so no requestWindowFeature call is
        // needed.
        super(context, android.R.style.Theme_NoTitleBar_Fullscreen);
        mUrl = url;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ResourcesUtil res = ResourcesUtil.get();
        setContentView(res.getLayout("ln4_webview"));
        WebView webView = (WebView) findViewById(res.getId("ln4_webview_webview"));
        // Scripts are turned on for the pay page.
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links and redirects inside this WebView instead of handing
        // them to a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(mUrl);
        findViewById(res.getId("ln4_webview_close_ibtn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing fires PayDialog's dismiss listener, which runs the paid check.
                dismiss();
            }
        });
    }
}
