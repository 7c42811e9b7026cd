package com.valrovan.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

/**
 * Notice shown before login or pay: a title and an HTML text (or a page when the content is a URL).
 * The caller goes on in OnNoticeListener.onClose, after the user confirms it.
 */
public class FusionNoticeDialogActivity extends BaseActivity {
    private static final String EXTRA_TITLE = "extra_title";
    private static final String EXTRA_CONTENT = "extra_content";
    private static OnNoticeListener sListener;

    public interface OnNoticeListener {
        void onClose();
    }

    public static void showNoticeDialog(Context ctx, String title, String content, OnNoticeListener listener) {
        sListener = listener;
        Intent intent = new Intent(ctx, FusionNoticeDialogActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_CONTENT, content);
        ctx.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout("lnfusion_notice_layout"));
        setFinishOnTouchOutside(false);
        String content = getIntent().getStringExtra(EXTRA_CONTENT);
        ((TextView) findViewById(id("ln_fusion_notice_title_txt"))).setText(getIntent().getStringExtra(EXTRA_TITLE));
        TextView contentTxt = (TextView) findViewById(id("ln_fusion_notice_content_txt"));
        WebView contentWeb = (WebView) findViewById(id("ln_fusion_notice_content_web"));
        if (content.startsWith("http://") || content.startsWith("https://")) {
            contentTxt.setVisibility(View.GONE);
            contentWeb.loadUrl(content);
        } else {
            contentWeb.setVisibility(View.GONE);
            contentTxt.setText(Html.fromHtml(content));
            contentTxt.setMovementMethod(LinkMovementMethod.getInstance());
        }
        Button ok = (Button) findViewById(id("ln_fusion_notice_ok_btn"));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                OnNoticeListener listener = sListener;
                sListener = null;
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        // the notice must be confirmed with the button
    }
}
