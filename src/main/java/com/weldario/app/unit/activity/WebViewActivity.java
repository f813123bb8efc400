package com.weldario.app.unit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.weldario.mark.app.R;
import com.weldario.mark.app.controller.WebViewController;
import com.weldario.mark.common.base.BaseFragmentActivity;

/**
 * Shows the page of the extra "dataUrl". With the extra "channel" "CommonShare", or as the target
 * of a text shared to the app (ACTION_SEND, the text is the page), its Save button stores the page
 * as a saved link.
 */
public class WebViewActivity extends BaseFragmentActivity {
    public String channel;
    public TextView tv_save;
    public WebView webview_container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_web_view);
        String extra = getIntent().getStringExtra("channel");
        channel = extra == null ? "" : extra;
        tv_save = (TextView) findViewById(R.id.tv_save);
        webview_container = (WebView) findViewById(R.id.webview_container);
        webview_container.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("dataUrl");
        // a page shared to the app: its text is the page, and Save is offered
        if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
            url = getIntent().getStringExtra(Intent.EXTRA_TEXT);
            channel = "CommonShare";
        }
        if (url != null) {
            webview_container.loadUrl(url);
        }
        baseController = new WebViewController(this);
    }
}
