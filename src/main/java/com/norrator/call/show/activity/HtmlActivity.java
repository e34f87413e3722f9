/*
 * Shows a web page in a WebView under a title bar, with both the URL and the title taken from the
 * launching intent. startWeb packs them as extras. initView reads them and finds the views.
 * initBusiness needs those fields: it sets up the WebView, keeps every navigation inside this
 * view, and loads the page. JavaScript is enabled only in onResume and disabled in onStop. The
 * back key walks the page history before leaving.
 */
package com.norrator.call.show.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.norrator.call.show.R;

public class HtmlActivity extends CallShowBaseActivity {
    private String htmlUrl;
    private String title;
    protected WebView webView;
    protected TextView titleName;
    private WebSettings webSettings;

    /**
     * 启动WebView加载网页
     *
     * @param htmlUrl  需要加载的网页地址
     * @param title    标题
     */
    public static void startWeb(Activity activity, String htmlUrl, String title) {
        // The extra keys "htmlUrl" and "titleName" must match the keys read in initView.
        Intent intent = new Intent(activity, HtmlActivity.class);
        intent.putExtra("htmlUrl", htmlUrl);
        intent.putExtra("titleName", title);
        activity.startActivity(intent);
    }

    @Override
    protected void onStop() {
        super.onStop();
        webSettings.setJavaScriptEnabled(false);
    }

    @Override
    public int bindLayout() {
        setStatusBarColor(R.color.white);
        setStatusBarTextColor(true);
        return R.layout.activity_web;
    }

    @Override
    public void initView(View savedInstanceState) {
        htmlUrl = getIntent().getStringExtra("htmlUrl");
        title = getIntent().getStringExtra("titleName");
        webView = $(R.id.webView);
        titleName = $(R.id.titleName);
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    @Override
    public void initBusiness(Context mContext) {
        titleName.setText(title);
        // The settings are kept in a field because onStop and onResume toggle JavaScript on them
        // later.
        webSettings = webView.getSettings();
        //支持viewport宽度
        webSettings.setUseWideViewPort(true);
        //按概览模式缩放内容以适应屏幕
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        //支持缩放
        webSettings.setSupportZoom(true);
        //页面支持缩放
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        // Every load skips the cache, so pages are fetched fresh each time.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);
        //允许JS自动打开窗口
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //支持自动加载图片
        webSettings.setLoadsImagesAutomatically(true);
        //设置编码格式
        webSettings.setDefaultTextEncodingName("utf-8");
        //支持dom storage
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Navigating to this exit URL closes the screen instead of loading anything, which
                // lets the page itself close the activity.
                if (url.equals("http://localhost/exit")) {
                    finish();
                } else {
                    view.loadUrl(url);
                }
                // Returning true marks the load as handled here, because any other URL was already
                // loaded into this same view.
                return true;
            }
        });
        webView.loadUrl(htmlUrl);
    }

    @Override
    public void initClick(View view) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The settings are null until initBusiness assigns them; a resume before that changes
        // nothing.
        if (webSettings != null) {
            webSettings.setJavaScriptEnabled(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first returns to the previous page, and only with no history left does default
        // handling close the activity.
        if ((keyCode == KeyEvent.KEYCODE_BACK)
                && webView.canGoBack()) {
            webView.goBack();// 返回前一个页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
