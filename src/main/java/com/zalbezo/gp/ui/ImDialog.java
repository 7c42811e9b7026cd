/*
 * Shows a dialog that hosts a WebView, which loads a chat page. The player's game, server, role
 * and user ids and a token are packed into an AesCipher-processed query parameter. The
 * full-argument constructor, and open(), run setup() at once, which shows the dialog and starts
 * the load. Page script calls back through a bridge named "android" to hide the dialog, tear it
 * down or flag a new message for the floating widget. File uploads use a static callback pair: the
 * chrome client stores the callback and opens the image picker, and the host activity must forward
 * its result to handleActivityResult.
 */
package com.zalbezo.gp.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalbezo.gp.config.SdkConfig;
import com.zalbezo.gp.floats.FloatLayoutManager;
import com.zalbezo.gp.utils.AesCipher;
import com.zalbezo.gp.utils.Base64;
import com.zalbezo.gp.utils.LogUtil;
import com.zalbezo.gp.utils.MResource;
import com.zalbezo.gp.utils.PrefsUtil;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

public class ImDialog {
    /**
     * The array form is set by onShowFileChooser and the single form by the openFileChooser
     * overloads. Because they are static, a callback stored by one instance can be completed
     * through any instance.
     */
    private static ValueCallback<Uri> uriCallback;
    private static ValueCallback<Uri[]> urisCallback;
    private Activity activity;
    private String gameId;
    private String uid;
    private String roleId;
    private String token;
    private String serverId;
    private String ctext;
    private WebView webView;
    private Dialog dialog;

    /**
     * Does not call setup(), so dialog and webView stay null. Only the upload-result methods and
     * dismiss() are usable on such an instance.
     */
    public ImDialog(Activity activity) {
        this.activity = activity;
    }

    public ImDialog(Activity activity, String serverId, String roleId, String uid, String token, String ctext) {
        this.activity = activity;
        gameId = SdkConfig.getInstance(this.activity).gameId;
        this.uid = uid;
        this.roleId = roleId;
        this.serverId = serverId;
        this.ctext = ctext;
        this.token = token;
        setup();
    }

    public void setup() {
        dialog = new Dialog(activity, MResource.getIdByName(activity, "style", "custom_dialog"));
        dialog.getWindow().getAttributes().windowAnimations = MResource.getIdByName(activity, "style", "dialogAnim");
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(MResource.getIdByName(activity, "layout", "dialog_im"));
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // On key-up, back first tells the page setNotifyState('true') and then hides the
                // dialog. Returning false leaves the default back handling in place as well.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
                {
                    //支持使用返回键关闭IM
                    webView.loadUrl("javascript:setNotifyState('true')");
                    dismiss();
                }

                return false;
            }
        });
        dialog.show();

        webView = dialog.findViewById(MResource.getIdByName(activity, "id", "web_molpay"));
        // Remote WebView debugging is on only when the host app is built debuggable.
        WebView.setWebContentsDebuggingEnabled((activity.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        webView.setWebChromeClient(new ImChromeClient());
        WebSettings settings = webView.getSettings();
        settings.setAllowFileAccess(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        // LOAD_NO_CACHE makes every load fetch from the network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(true);
        settings.setJavaScriptEnabled(true);
        // Exposes ImJsBridge to page script as window.android.
        webView.addJavascriptInterface(new ImJsBridge(), "android");

        webView.setWebViewClient(new WebViewClient() {
            // Every navigation is loaded in this same WebView, so links stay inside the dialog.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }
        });

        String info = gameId + "&serverid=" + serverId + "&uid=" + uid + "&roleid=" + roleId + "&ctype=1&Ctext=" + ctext + "&OS=1";
        // Only the token goes through Base64.encode; the other values go into the JSON object as
        // given.
        HashMap<String, String> map = new HashMap<>();
        map.put("gameid", gameId);
        map.put("serverid", serverId);
        map.put("uid", uid);
        map.put("roleid", roleId);
        map.put("ctype", "1");
        map.put("Ctext", ctext);
        map.put("OS", "1");
        map.put("token", Base64.encode(token.getBytes()));
        JSONObject jsonObject = new JSONObject(map);
        LogUtil.d("secret:" + encrypt(jsonObject.toString().trim()));
        // The JSON text goes through encrypt() and is URL-encoded as the secret value. If
        // encryption throws, encrypt() returns an empty string and the page receives an empty
        // secret.
        final String url = "https://imserver.zalbezo.com/player/dist/index.html?secret=" + URLEncoder.encode(encrypt(jsonObject.toString()).trim());
        // The load is posted to the UI thread's queue rather than run inline.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                webView.loadUrl(url);
            }
        });
    }

    /**
     * Completes any pending upload callback with null and drops it. This tells the WebView the
     * pick was cancelled, so it can offer a chooser again later.
     */
    public static void clearCallbacks() {
        if (urisCallback != null) {
            urisCallback.onReceiveValue(null);
            urisCallback = null;
        }
        if (uriCallback != null) {
            uriCallback.onReceiveValue(null);
            uriCallback = null;
        }
    }


    /**
     * Request code 2 must match the value handleActivityResult checks.
     */
    public void pickImage() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        activity.startActivityForResult(intent, 2);
    }

    /**
     * Hands the uri to whichever callback is pending, preferring the array form, and clears it so
     * it is never called twice. With none pending, it only shows a toast.
     */
    public void deliverFileResult(Uri uri) {
        if (urisCallback != null) {
            Uri[] uris = new Uri[1];
            uris[0] = uri;
            urisCallback.onReceiveValue(uris);
            urisCallback = null;
        } else if (uriCallback != null) {
            uriCallback.onReceiveValue(uri);
            uriCallback = null;
        } else {
            Toast.makeText(activity, "无法获取数据", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Only request code 2 is handled. After a uri is delivered, clearCallbacks still runs and
     * cancels the other form if it was also set. When the intent is null, nothing is delivered and
     * clearCallbacks cancels the pending callback with null.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent intent) {

        LogUtil.d("onActivityResult" + requestCode + "resultCode" + resultCode);
        if (requestCode == 2) {
            if (intent != null) {
                Uri resultUri = intent.getData();
                if (resultUri != null) {
                    deliverFileResult(resultUri);
                } else {
                    Toast.makeText(activity, "获取数据为空", Toast.LENGTH_LONG).show();
                }
            }
            clearCallbacks();
        }
    }


    /**
     * Creates and shows the dialog at once. The new instance is not kept here, so after this only
     * its key listener and page bridge can close it.
     */
    public static void open(Activity activity, String serverId, String roleId, String uid, String token, String ctext) {
        new ImDialog(activity, serverId, roleId, uid, token, ctext);
    }

    /**
     * Unlike dismiss(), this destroys the WebView, so the dialog cannot be reused. The work is
     * posted to the UI thread because the bridge reaches it from a WebView background thread.
     */
    public void release() {
        LogUtil.d("点击了");
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (dialog != null && webView != null) {
                        webView.removeAllViews();
                        webView.destroy();
                        dialog.dismiss();
                    }
                }
            });

        }
    }


    /**
     * Only hides the dialog; the WebView and its loaded page stay alive.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    class ImChromeClient extends WebChromeClient {

        /**
         * Stores the single-uri callback and opens the image picker.
         */
        public void openFileChooser(ValueCallback<Uri> uploadMsg) {
            uriCallback = uploadMsg;
            pickImage();
        }

        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
            uriCallback = uploadMsg;
            pickImage();
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
            urisCallback = filePathCallback;
            pickImage();
            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            callback.invoke(origin, false, false);
            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }

        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }
    }

    /**
     * Bridge methods run on a WebView background thread, not the UI thread.
     */
    final class ImJsBridge {
        @JavascriptInterface
        public void closeJs() {
            dismiss();
        }

        @JavascriptInterface
        public void smsnotify() {
            // Sets the isnew preference and refreshes the floating layout on the UI thread, since
            // bridge calls arrive on another thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    PrefsUtil.put(activity, "isnew", Boolean.valueOf(true));
                    FloatLayoutManager.getInstance(activity).refreshFloat();
                }
            });
            LogUtil.d("收到新消息了");
        }

        @JavascriptInterface
        public void closeIM() {
            release();
        }
    }

    /**
     * Returns the trimmed AesCipher output, or an empty string if construction or encryption
     * throws.
     */
    private String encrypt(String text) {
        String data = "";
        try {
            AesCipher aesCipher = new AesCipher();
            data = aesCipher.encrypt(text).trim();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }
}
