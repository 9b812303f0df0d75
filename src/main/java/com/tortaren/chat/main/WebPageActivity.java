/*
 * Shows a web page in a full-screen WebView and, when it closes, announces the close and can open
 * a payment result page. start() passes the URL and an optional order id as extras; initView reads
 * them, configures the WebView, attaches the clients from setupWebView and loads the URL. Back
 * presses, the header back button and the close button step back through WebView history or
 * finish. finish posts a WebPageClosedEvent and opens PayResultActivity when an order id was
 * given, while onPause and onResume pause and resume the WebView, tracked by webPaused.
 */
package com.tortaren.chat.main;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import app.ui.BaseActivity;
import app.chat.core.event.WebPageClosedEvent;

import com.tortaren.chat.R;
import com.tortaren.chat.widget.CompatWebView;
import com.tortaren.chat.widget.TitleBar;

import org.greenrobot.eventbus.EventBus;

import io.agora.rtc.IRtcEngineEventHandler;

/**
 *
 * web 界面
 *
 */
public class WebPageActivity extends BaseActivity {

    /**
     * Opened through start(); the "start_act_data" extra is the URL that gets loaded, "start_act_data_one" the order
     * whose result page opens when this page closes.
     */
    public CompatWebView webView;
    public TitleBar navHeader;
    public ProgressBar loadingBar;
    public ProgressBar progressBar;
    /**
     * Read from the start extras in initView; orderId may be null or empty, in which case no
     * result page opens.
     */
    public String url;
    public String orderId;

    /**
     * data becomes the URL that is loaded and dataone the order id; either may be null.
     */
    public static void start(Context context, String data, String dataone) {
        Intent intent = new Intent(context, WebPageActivity.class);
        intent.putExtra("start_act_data", data);
        intent.putExtra("start_act_data_one", dataone);
        context.startActivity(intent);
    }


    @Override
    public void onWarning(String warn) {}
    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {}
    @Override
    public void onPermissionsResult(int requestCode, boolean granted) {}

    @Override
    public void onFacePositionChanged(int imageWidth, int imageHeight, IRtcEngineEventHandler.AgoraFacePositionInfo[] faces) {}

    @Override
    public String[] getNeededPermissions() {
        return new String[0];
    }

    @Override
    public void initData() {}

    @Override
    public int getLayoutId() {
        return R.layout.bgstpikad;
    }
    /**
     * Every call posts a WebPageClosedEvent and, with a non-empty order id, also opens
     * PayResultActivity with it, so each route that closes the page behaves the same.
     */
    @Override
    public void finish() {
        super.finish();
        EventBus.getDefault().post(new WebPageClosedEvent());
        if (orderId != null && orderId.length() > 0) {
            startActivity(new Intent(this, PayResultActivity.class).putExtra("orderId", orderId));
        }
    }
    @Override
    public void initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            this.getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
        Intent intent = getIntent();
        navHeader = findViewById(R.id.navigation_header_container);
        url = intent.getStringExtra("start_act_data");
        orderId = intent.getStringExtra("start_act_data_one");
        webView = findViewById(R.id.wv_view);
        loadingBar = findViewById(R.id.pb);
        progressBar = findViewById(R.id.phngzpppocvymqinael);
        FrameLayout frameLayout = findViewById(R.id.fl_layout);
        // JavaScript, DOM storage and databases are enabled, file access is off and content access
        // on; pages are not served from the HTTP cache.
        WebSettings settings = webView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setUseWideViewPort(true);
        settings.setAllowFileAccess(false);
        settings.setSupportZoom(true);
        settings.setLoadWithOverviewMode(true);
        settings.setCacheMode(android.webkit.WebSettings.LOAD_NO_CACHE);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.supportMultipleWindows();
        settings.setAllowContentAccess(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSavePassword(true);
        settings.setSaveFormData(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setJavaScriptEnabled(true);
        settings.setLoadsImagesAutomatically(true);
        // On Lollipop and later, compatibility mode lets an HTTPS page load some HTTP content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // Clients are set before loadUrl so the first page's start, progress and finish events
        // reach them.
        setupWebView();
        findView(R.id.img_close).setOnClickListener(this);
        // 加载 URL 链接
        webView.loadUrl(url);
    }

    @Override
    public void onBackPressed() {
        // Back first walks the WebView history and closes the activity only when there is nothing
        // to go back to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    /**
     * Starts true so the first onResume also resumes the WebView; set again on each pause.
     */
    public boolean webPaused = true;
    @Override
    public void onPause() {
        super.onPause();
        // Reflection failures are printed and ignored, so a lifecycle call never crashes the
        // activity.
        try {
            if (webView != null) {
                // 通过反射调用 WebView 的 onPause
                webView.getClass()
                        .getMethod("onPause").invoke(webView, (Object[]) null);
                webPaused = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Resumes only after a recorded pause, then clears the flag so a repeated onResume
            // does nothing.
            if (webPaused) {
                if (webView != null) {
                    // 通过反射调用 WebView 的 onResume
                    webView.getClass()
                            .getMethod("onResume").invoke(webView, (Object[]) null);
                }
                webPaused = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public final void setupWebView() {

        // 这里的返回不是 WebView 的返回，而是顶部返回头的返回事件
        navHeader.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same history-first rule as onBackPressed.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });


        // WebViewClient 主要帮助 WebView 处理各种通知、请求事件
        WebViewClient webViewClient = new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // 跳转到 www.google.com 时直接关闭页面
                if (url.contains("www.google.com")) {
                    finish();
                } else {
                    // Both bars show on each page start and hide again in onPageFinished.
                    loadingBar.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }


            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                loadingBar.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning the default leaves links to load inside this WebView.
                return super.shouldOverrideUrlLoading(view, request);
            }

        };

        webView.setWebViewClient(webViewClient);

        // WebChromeClient 用于更新网页加载进度
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // loadingBar tracks the 0 to 100 progress; progressBar is only shown and hidden by
                // the page events.
                if (newProgress <= 100) {
                    loadingBar.setProgress(newProgress);
                }
            }
        });
    }

    @Override
    public void widgetClick(View v) {

        // Only the close button is handled; it finishes directly without stepping back through
        // history.
        switch (v.getId()) {
            case R.id.img_close:
                finish();
                break ;

            default:
                break;
        }
    }
}
