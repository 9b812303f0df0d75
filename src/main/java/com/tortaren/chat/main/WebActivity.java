/*
 * Displays a single web page whose URL and title come from the intent extras written by launch.
 * initView reads those extras, sets the title when one is given and configures the WebView
 * settings. It then installs the clients through setupWebView and loads the URL. Back, from the
 * title bar or the system key, steps through the WebView history before closing the activity.
 * onPause and onResume forward the lifecycle to the WebView, and the paused flag keeps each resume
 * paired with a preceding pause.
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

import com.tortaren.chat.R;
import com.tortaren.chat.widget.CompatWebView;
import com.tortaren.chat.widget.TitleBar;

import org.greenrobot.eventbus.EventBus;

import io.agora.rtc.IRtcEngineEventHandler;
import io.agora.rtm.RtmChannelMember;
import io.agora.rtm.RtmFileMessage;
import io.agora.rtm.RtmImageMessage;

import java.lang.reflect.Method;

public class WebActivity extends BaseActivity {
    private String url;
    private TitleBar titleBar;
    private String title;

    private CompatWebView webView;
    ProgressBar progressBar;

    /**
     * Starts true, so the very first onResume also resumes the WebView; it is set on each pause
     * and cleared after each resume.
     */
    private boolean paused = true;
    /**
     * The extra keys must match the ones initView reads; url is loaded exactly as given, and title
     * may be null.
     */
    public static void launch(Context context,String url,String title){
        Intent intent = new Intent(context,WebActivity.class);
        intent.putExtra("start_act_data",url);
        intent.putExtra("start_act_data_one",title);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.badhkjqupwbvvryacikisq;
    }


    @Override
    public String[] getNeededPermissions() {
        return new String[0];
    }

    @Override
    public void initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        Intent intent = getIntent();
        titleBar = findViewById(R.id.navigation_header_container);
        url = intent.getStringExtra("start_act_data");
        title = intent.getStringExtra("start_act_data_one");

        //设置标题
        if (title != null){
            // Without a title, the bar keeps whatever the layout gives it.
            titleBar.setTitle(title);
        }
        webView = findViewById(R.id.wv_view);
        progressBar = findViewById(R.id.pb);
        FrameLayout fl_layout = findViewById(R.id.fl_layout);
        WebSettings setting = webView.getSettings();
        setting.setDomStorageEnabled(true);
        setting.setUseWideViewPort(true);
        // File and content-provider URLs are refused by this WebView, while JavaScript, DOM
        // storage and databases are enabled further down.
        setting.setAllowFileAccess(false);
        setting.setSupportZoom(true);
        setting.setLoadWithOverviewMode(true);
        // LOAD_NO_CACHE sends every load to the network instead of the HTTP cache.
        setting.setCacheMode(WebSettings.LOAD_NO_CACHE);
        setting.setAppCacheEnabled(true);
        setting.setDomStorageEnabled(true);
        setting.setDatabaseEnabled(true);
        setting.supportMultipleWindows();
        setting.setAllowContentAccess(false);


        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        setting.setUseWideViewPort(true);
        setting.setLoadWithOverviewMode(true);
        setting.setSavePassword(true);
        setting.setSaveFormData(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setJavaScriptEnabled(true);
        setting.setLoadsImagesAutomatically(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets an https page load some http subresources, such as images,
            // that the strict default would block.
            setting.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        // Clients are installed before loadUrl, so the progress bar reacts to the very first page.
        setupWebView();
        webView.loadUrl(url);
    }

    @Override
    public void initData() {

    }

    @Override
    public void onFacePositionChanged(int count, int quality, IRtcEngineEventHandler.AgoraFacePositionInfo[] faces) {

    }

    @Override
    public void onPermissionsResult(int requestCode, boolean granted) {

    }

    @Override
    public void onWarning(String err) {

    }

    @Override
    public void widgetClick(View widget) {

    }

    @Override
    public void onRtcStats(IRtcEngineEventHandler.RtcStats stats) {

    }

    @Override
    public void onBackPressed() {
        // Same rule as the title-bar back button in setupWebView: page history first, then close.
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

    @Override
    public void onImageMessageReceived(RtmImageMessage rtmImageMessage, RtmChannelMember member) {

    }

    @Override
    public void onFileMessageReceived(RtmFileMessage rtmFileMessage, RtmChannelMember member) {

    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            if(null != webView)
            {
                // Looks up the public no-argument onPause by name on the WebView's runtime class.
                // Any exception is printed and swallowed, so the activity lifecycle still
                // completes.
                Class<?> aClass = webView.getClass();
                Method onPause = aClass.getMethod("onPause");
                onPause.invoke(webView);
                paused =true;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        try {


            // The local named onPause holds the onResume method. It runs only when a pause, or the
            // initial state, is pending, so repeated onResume calls do not resume twice.
            if (paused) {
                if (null != webView) {
                    Class<?> aClass = webView.getClass();
                    Method onPause = aClass.getMethod("onResume");
                    onPause.invoke(webView);
                }
                paused = false;
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    private void setupWebView(){
        titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //返回上一个页面
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }

            }
        });
        // 初始化网页加载
        WebViewClient myWebViewClient = new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The bar is hidden when a page finishes and shown again each time a page starts,
                // so every new page load brings it back.
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The default WebViewClient returns false here, so the WebView loads each
                // navigated URL itself instead of handing it to another app.
                return super.shouldOverrideUrlLoading(view, request);
            }
        };


        webView.setWebViewClient(myWebViewClient);
        WebChromeClient myWebChromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                // Values above 100 are ignored; otherwise the bar follows the page's load
                // percentage.
                if (newProgress <= 100) {
                    progressBar.setProgress(newProgress);

                }
            }
        };


        webView.setWebChromeClient(myWebChromeClient);

    }


}
