/*
 * Shows a payment page in a WebView inside a dialog and reports a finished payment to the caller's
 * OnCallBackListener. getInstance keeps one shared instance. The constructor runs setup() to build
 * the dialog and start the load, but show() must still be called to display it.
 * shouldOverrideUrlLoading hands app-scheme and sms links to other apps and keeps web links in the
 * view. Page script closes the dialog or signals success through PayJsBridge, and both paths end
 * in destroy(), which also clears the shared instance.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalbezo.gp.config.SdkConfig;
import com.zalbezo.gp.listener.OnCallBackListener;
import com.zalbezo.gp.utils.Base64;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class PayDialog {

    /**
     * Its host is the only one isPayPage accepts for success signals.
     */
    private static final String PAY_URL = "https://sdk-web.zalbezo.com/pay/indonesia";
    private static PayDialog instance = null;
    /**
     * Written on the UI thread in onPageStarted and read from the bridge thread in isPayPage,
     * hence volatile.
     */
    private volatile String pageUrl;
    private Dialog dialog;
    private Activity activity;
    private WebView webView;
    private WebSettings webSettings;
    private String gameId;
    private String uid;
    private String roleId;
    private String serverId;
    private String ctext;
    private OnCallBackListener listener;

    /**
     * A new instance replaces the shared one when it is missing, belongs to another activity or
     * has a hidden dialog. Otherwise the existing one is returned and the new arguments, listener
     * included, are ignored. The constructor does not show the dialog, so a second call before
     * show() builds another instance.
     */
    public static PayDialog getInstance(Activity activity, String serverId, String roleId, String uid, String ctext, OnCallBackListener listener) {
        if (instance == null || instance.activity != activity || !instance.dialog.isShowing()) {
            synchronized (PayDialog.class) {
                if (instance == null || instance.activity != activity || !instance.dialog.isShowing()) {
                    instance = new PayDialog(activity, serverId, roleId, uid, ctext, listener);
                }
            }
        }
        return instance;
    }

    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }

    public PayDialog(Activity activity, String serverId, String roleId, String uid, String ctext, OnCallBackListener listener) {
        this.listener = listener;
        this.activity = activity;
        gameId = SdkConfig.getInstance(this.activity).gameId;
        this.uid = uid;
        this.roleId = roleId;
        this.serverId = serverId;
        this.ctext = ctext;
        setup();
    }

    public void setup() {
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "custom_dialog"));
        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_morepay"));
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                //监听返回键
                if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
                    if (webView != null && webView.canGoBack()) {
                        webView.goBack();
                        return true;
                    } else if (event.getAction() == KeyEvent.ACTION_UP) {
                        LogUtil.d("postCountPayTask");
                        destroy();
                    }
                }

                return false;
            }
        });

        webView = dialog.findViewById(MResource.getIdByName(activity, "id", "web_molpay"));
        // Below KitKat, images are held back until onPageFinished turns automatic loading on, so
        // the page text appears first.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            webView.getSettings().setLoadsImagesAutomatically(true);
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }
        webView.requestFocusFromTouch();

        webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        //增加接口方法,让js代码调用安卓代码
        webView.addJavascriptInterface(new PayJsBridge(), "android");
        webSettings.setBuiltInZoomControls(true);
        webView.setBackgroundColor(Color.TRANSPARENT);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // From API 21, MIXED_CONTENT_NEVER_ALLOW blocks http resources on https pages.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }


        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Toast.makeText(activity, MResource.getIdByName(activity, "string", "loading_error"), Toast.LENGTH_SHORT).show();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Records each page start so that isPayPage checks the URL now loading.
                pageUrl = url;
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //处理微信支付的URL
                if (url.startsWith("weixin:") || url.startsWith("alipayqr:") || url.startsWith("alipays:")) {
                    //尝试启动微信或者支付宝客户端
                    try {
                        LogUtil.d("启动微信客户端-------");
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(activity, "请检查是否安装客户端", Toast.LENGTH_SHORT).show();
                        destroy();
                    }
                } else if (url.startsWith("sms:")) {
                    sendSms(url);
                } else if (url.startsWith("http:")) {
                    LogUtil.d("---->url:" + url.replace("http:", "https:"));
                    view.loadUrl(url.replace("http:", "https:"));
                } else {
                    view.loadUrl(url);
                }

                // Always returns true, since every branch either hands the URL off or loads it
                // explicitly.
                return true;
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {

            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }
        });

        // The query string is built unescaped, passed through Base64.encode and appended as secret
        // without URL encoding.
        String info = "gameid=" + gameId + "&serverid=" + serverId + "&uid=" + uid + "&roleid=" + roleId + "&ctype=2&Ctext=" + ctext;
        String secret = Base64.encode(info.getBytes());
        String url = PAY_URL + "?secret=" + secret;
        LogUtil.d(url);
        // A fixed desktop-browser user agent is sent with every request from this view.
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_12_4) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/73.0.3683.103 Safari/537.36");
        webView.loadUrl(url);
    }


    private boolean isPayPage() {
        String current = pageUrl;
        if (current == null) {
            return false;
        }
        Uri uri = Uri.parse(current);
        String payHost = Uri.parse(PAY_URL).getHost();
        return "https".equalsIgnoreCase(uri.getScheme()) && payHost != null && payHost.equalsIgnoreCase(uri.getHost());
    }

    /**
     * Posted to the UI thread because the bridge thread also calls it. dialog is nulled so a
     * second call skips the teardown. instance is cleared unconditionally, so the next getInstance
     * builds afresh.
     */
    public void destroy() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    webView.reload();
                    webView.removeAllViews();
                    webView.destroy();
                    dialog.dismiss();
                    dialog = null;
                }
                instance = null;
            }
        });
    }

    protected void sendSms(String url) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // Splitting on ':' or '?' with limit -1 keeps empty parts, so index 1 exists for any sms:
        // URL. sms:12345?body=Hi%20there gives [sms, 12345, body=Hi%20there] and the number 12345.
        // sms: alone gives an empty number and a bare smsto: target.
        String smsNumber = url.split("[:?]", -1)[1];
        if (!TextUtils.isEmpty(smsNumber)) {
            intent.setData(Uri.parse("smsto:" + smsNumber));  // This ensures only SMS apps respond
        } else {
            intent.setData(Uri.parse("smsto:"));  // This ensures only SMS apps respond
        }
        if (url.contains("body=")) {
            // Takes the text after the first body= up to any later body= and URL-decodes it, so
            // Hi%20there becomes Hi there. Later query parameters stay in the body: body=Hi&x=1
            // yields Hi&x=1.
            String smsBody = url.split("body=", -1)[1];
            try {
                smsBody = URLDecoder.decode(smsBody, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            if (!TextUtils.isEmpty(smsBody)) {
                intent.putExtra("sms_body", smsBody);
            }
        }
        // resolveActivity guards startActivity, which would throw ActivityNotFoundException if no
        // SMS app exists.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, "No SMS app found.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Bridge methods run on a WebView background thread, and both route teardown through
     * destroy(), which posts to the UI thread.
     */
    final class PayJsBridge {
        @JavascriptInterface
        public void closeJs() {
            LogUtil.d("closeJs");
            destroy();
        }

        @JavascriptInterface
        public void googlepay() {
            if (!isPayPage()) {
                return;
            }
            if (listener != null) {
                listener.onSuccess();
            }
            destroy();
        }

    }
}
