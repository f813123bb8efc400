/*
 * Loads the page named by the "dataUrl" extra into a WebView and hands the screen's remaining work
 * to CodeScanPreviewController, which is created only after every view field has been set.
 */
package com.weldario.mark.app.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldario.mark.app.R;
import com.weldario.mark.app.controller.CodeScanPreviewController;
import com.weldario.mark.common.base.BaseActivity;

/**
 * Shows the page of a scanned code (extra "dataUrl") with Save and Cancel.
 */
public class CodeScanPreviewActivity extends BaseActivity implements View.OnClickListener {
    public TextView tv_title, tv_save, tv_cancel;
    public ImageView iv_back;
    public WebView webview_container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_code_scan_preview);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_save = (TextView) findViewById(R.id.tv_save);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setOnClickListener(this);
        webview_container = (WebView) findViewById(R.id.webview_container);
        // A WebViewClient of its own keeps links followed inside the page in this WebView instead
        // of handing them to another app.
        webview_container.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra("dataUrl");
        // Without the extra the WebView stays empty; nothing else reacts to the missing URL.
        if (url != null) {
            webview_container.loadUrl(url);
        }
        baseController = new CodeScanPreviewController(this);
    }

    /**
     * Every click on a view that has this activity as its listener goes back; in this class only
     * iv_back is given it.
     */
    @Override
    public void onClick(View v) {
        onBackPressed();
    }
}
