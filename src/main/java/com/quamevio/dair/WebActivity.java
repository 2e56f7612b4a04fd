/*
 * Shows a web page. The title comes from the EXTRA_TITLE string extra and the address from the
 * launching intent's data URI. Both are read in initData.
 */
package com.quamevio.dair;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quamevio.dair.view.TextTitleBar;

/**
 * 网页界面：标题来自EXTRA_TITLE，加载intent的data地址
 */
public class WebActivity extends BaseActivity {

    /**
     * Callers must put the title under exactly this key, so they should use the constant rather
     * than retyping the string.
     */
    public static final String EXTRA_TITLE = "com.quamevio.aromalamp.EXTRA_TITLE";

    private TextTitleBar titleBar;
    private WebView webview;

    @Override
    protected void initView() {
        setContentView(R.layout.activity_web);
        titleBar = $(R.id.titlebar);
        webview = $(R.id.webview);
    }

    @Override
    protected void initData() {
        titleBar.setTitleText(getIntent().getStringExtra(EXTRA_TITLE));
        // The address is the intent's data string, not an extra.
        webview.loadUrl(getIntent().getDataString());
    }

    @Override
    protected void bindEvent() {
        // 链接在本界面内打开
        webview.setWebViewClient(new WebViewClient());
    }
}
