/*
 * Shows the user agreement page in a WebView, with a chrome client that holds this activity, and
 * closes the screen from backListener.
 */
package com.bralefen.user;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.bralefen.ActivityBase;
import com.bralefen.R;

public class ActivityUserAgreement extends ActivityBase {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_agreement);
        webView = (WebView) findViewById(R.id.user_agreen_webview);
        // The WebView takes no focus, the page opens in overview mode and file access is on.
        webView.setFocusable(false);
        WebSettings settings = webView.getSettings();
        settings.setLoadWithOverviewMode(true);
        settings.setAllowFileAccess(true);
        webView.setWebChromeClient(new AgreementChromeClient(this));
        webView.loadUrl("http://www.liveapp.example/agreement.html");
    }

    public void backListener(View view) {
        finish();
    }
}
