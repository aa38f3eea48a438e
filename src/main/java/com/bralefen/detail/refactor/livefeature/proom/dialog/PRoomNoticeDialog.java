/*
 * Shows a bottom dialog holding a web page with notice content for a live room. The constructor
 * sizes the window and configures the web view. showNotice builds the page address from the live
 * id, the current user id, the author id and the network type, loads it with the web view hidden,
 * and shows the dialog, while the web client swaps the loading view for the page once it finishes.
 */
package com.bralefen.detail.refactor.livefeature.proom.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bralefen.R;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpUtils;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.views.common.ViewLoading;
import com.qihoo.webkit.SafeWebView;

public class PRoomNoticeDialog extends Dialog {

    private SafeWebView webView;
    private ViewLoading loadingView;

    /**
     * Chooses the test or production page by the test-environment flag when the class loads; the
     * field is public and static but not final.
     */
    public static String NOTICE_URL = HttpConstant.isTestEnv ? "https://activity.test.stream.example/web/share/banner/2019/publicRoomPK/notice.html" :
            "https://activity.stream.example/web/share/banner/2019/publicRoomPK/notice.html";

    public PRoomNoticeDialog(@NonNull Context context) {
        super(context, R.style.proomNotice_Dialog);
        setContentView(R.layout.dialog_proom_notice);
        initWindow();
        initWebView();
    }

    private void initWindow() {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        window.setGravity(Gravity.BOTTOM);
        attributes.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Full width, 400dp tall, anchored to the bottom of the screen.
        attributes.height = DisplayUtils.dpToPx(400f);
        window.setAttributes(attributes);
    }

    private void initWebView() {
        loadingView = (ViewLoading) findViewById(R.id.loading_view);
        webView = (SafeWebView) findViewById(R.id.notice_web_view);

        WebSettings settings = webView.getSettings();
        settings.setSavePassword(false);
        settings.setJavaScriptEnabled(true); // 支持js
        settings.setBlockNetworkImage(false);
        settings.setBlockNetworkLoads(false);
        settings.setDisplayZoomControls(false); // 隐藏控件
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true); // 设置可以访问文件
        settings.setDomStorageEnabled(true);

        // Mixed-content mode exists only from API 21, hence the version check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 允许加载混合内容
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loadingView.setVisibility(View.GONE);
                webView.setVisibility(View.VISIBLE);
            }

            // Any certificate error cancels the load, so such a page is never shown.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }
        });

        // Exposes this dialog object to page scripts under the name external.
        webView.addJavascriptInterface(this,  "external");
    }

    public void showNotice(String liveID, String liveAuthorID) {
        if (webView != null) {
            // Values are appended as given, without URL encoding; the view stays invisible until
            // onPageFinished makes it visible.
            String loadUrl = NOTICE_URL + "?liveId=" + liveID + "&userId=" + UserUtils.getUserId() + "&authorId=" + liveAuthorID +  "&network=" + HttpUtils.getNetworkType(getContext());
            webView.setVisibility(View.INVISIBLE);
            webView.loadUrl(loadUrl);
        }

        super.show();
    }
}
