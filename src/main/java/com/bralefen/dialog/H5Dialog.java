/*
 * Shows a web page in a dialog, over a loading view that is visible while a page loads. setUrl and
 * setSize must be called before the dialog is created, because onCreate reads width, height and
 * url once in setupViews and loads the page there. onStop unloads and pauses the page and onStart
 * reloads the saved url. Messages sent from the page through a JavaScript prompt, a title
 * containing error, and some network errors close the dialog. Cookies are synced only for hosts
 * that pass isTrustedHost, and only http, https and liveapp URLs are loaded.
 */
package com.bralefen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.StyleRes;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.env.AppEnv;
import com.bralefen.user.CookieUtils;
import com.bralefen.utils.DeviceUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

import org.json.JSONObject;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class H5Dialog extends Dialog {
    private static final String LOG_TAG = "dlg-h5";
    private WebView webView;
    private String url;
    private int width, height;
    View loadingView;
    /**
     * Set by onStop only when the WebView exists, so onStart reloads the page only after a real
     * stop, not on the first show.
     */
    private boolean stopped;

    public H5Dialog(@NonNull Context context) {
        this(context, 2131624130);
    }

    public H5Dialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(2131427657);
        setupViews();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (stopped) {
            stopped = false;
            webView.onResume();
            openUrl(url);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (webView != null) {
            stopped = true;
            webView.stopLoading();
            // Replacing the page with about:blank unloads it while the dialog is hidden; onStart
            // reloads url later.
            webView.loadUrl("about:blank");
            webView.onPause();
        }
    }

    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    private void setupViews() {
        loadingView = findViewById(R.id.loading_pg);
        webView = (WebView) findViewById(R.id.content_vw);
        // Both sizes must be positive, otherwise the sizes from the layout stay; the loading view
        // gets the same size as the WebView.
        if (width > 0 && height > 0) {
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, height);
            webView.setLayoutParams(layoutParams);
            loadingView.setLayoutParams(layoutParams);
        }
        webView.getSettings().setUserAgentString(buildUserAgent());
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.getSettings().setJavaScriptEnabled(true);
        // Color 0 is fully transparent, so whatever lies behind the WebView shows through where
        // the page draws nothing.
        webView.setBackgroundColor(0);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                LivingLog.e(LOG_TAG, "----onJsPrompt:" + url + ", message:" + message);
                try {
                    // The page sends a JSON string such as {"method":"closeDialog"}; showShare and
                    // closeDialog both dismiss, and other methods or messages that are not JSON
                    // are ignored.
                    JSONObject jsonObject = new JSONObject(message);
                    if (jsonObject != null) {
                        String methodName = jsonObject.optString("method");
                        if ("showShare".equalsIgnoreCase(methodName)) {
                            dismiss();
                        } else if ("closeDialog".equalsIgnoreCase(methodName)) {
                            dismiss();
                        }
                    }
                } catch (Exception e) {
                }
                // Cancelling and returning true suppresses the WebView's own prompt box, and the
                // script's prompt call receives null.
                result.cancel();
                return true;
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // A title containing "error" in any letter case closes the dialog.
                if(!TextUtils.isEmpty(title) && title.toLowerCase().contains("error")){
                    LivingLog.e(LOG_TAG, "onReceived error page: title=" + title);
                    dismiss();
                }

            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LivingLog.e(LOG_TAG, "----shouldOverrideUrlLoading:" + url);
                // Only logs; the default return lets the WebView load the URL itself.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                LivingLog.e(LOG_TAG, "----onPageStarted:" + url);
                super.onPageStarted(webView, url, bitmap);
                loadingView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onPageFinished(WebView webView, String url) {
                LivingLog.e(LOG_TAG, "----onPageFinished:" + url);
                super.onPageFinished(webView, url);
                loadingView.setVisibility(View.GONE);

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LivingLog.e(LOG_TAG, "onReceived error :" + failingUrl
                );
                // -2 = host lookup error, -6 = connect error, -8 = timeout
                if (errorCode == -2 || errorCode == -6 || errorCode == -8) {
                    if (errorCode == -8 || errorCode == -6)
                        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(2131296860, new Object[0]));
                    dismiss();
                }
            }
        });
        openUrl(url);
    }

    private void openUrl(String url) {
        if (!TextUtils.isEmpty(url)) {
            // The host check only decides whether cookies are synced; a host that fails it still
            // loads if the scheme is allowed.
            if (isTrustedHost(Uri.parse(url).getHost())) {
                CookieUtils.syncCookiesForUrl(getContext(), url, null);
            }
            // Any other scheme, for example file or javascript, is not loaded.
            if (url.startsWith("https://") || url.startsWith("http://") || url.startsWith("liveapp://")) {
                webView.loadUrl(url);
            }
        }
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Accepts a host only if it has no "-." or ".-". The whole host must consist of two or more
     * dot-separated labels and end with a listed suffix or equal the bare app domain. For
     * example, "a.liveapp.example" passes and "liveapp.example.com" fails.
     */
    private boolean isTrustedHost(String host) {
        boolean valid = false;

        if (host == null) {
            return valid;
        }

        try {
            // Rejects a hyphen at the start or end of any label that touches a dot.
            if (host.contains("-.") || host.contains(".-")) {
                return false;
            }
            // A label is a run of letters, digits and hyphens, so a single-label host or one
            // containing an underscore fails matches().
            Pattern pattern = Pattern.compile("[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+");
            Matcher matcher = pattern.matcher(host);
            // The pattern has one capture group, so groupCount() is 1 and this test passes
            // whenever matches() does; group(0) is then the whole host.
            if (matcher.matches() && matcher.groupCount() <= 1) {
                String searchHost = matcher.group(0);

                if (searchHost == null) {
                    return false;
                }
                // Each suffix keeps its leading dot, so "xliveapp.example" fails while
                // "x.liveapp.example" passes.
                if (searchHost.endsWith(".parent.example") ||
                        searchHost.endsWith(".parent-intl.example")
                        || searchHost.endsWith(".parentpay.example")
                        || searchHost.endsWith(".alipay.com")
                        || searchHost.equals("liveapp.example")
                        || searchHost.endsWith(".liveapp.example")) {
                    valid = true;
                }
            } else {
                return false;
            }
        } catch (Exception ex) {
            // Any exception during the check counts as untrusted.
            valid = false;
        }
        return valid;
    }

    /**
     * User agent built once per dialog by buildUserAgent and reused after that.
     */
    private String userAgent;

    private synchronized String buildUserAgent() {
        if (TextUtils.isEmpty(userAgent)) {
            final Locale loc = Locale.getDefault();
            final StringBuffer buffer = new StringBuffer();
            final String version = Build.VERSION.RELEASE;
            if (version.length() > 0) {
                buffer.append(version);
            } else {
                buffer.append("1.0");
            }

            buffer.append("; ");
            final String language = loc.getLanguage();
            if (language != null) {
                // The language and country are lowercased and joined by a hyphen, so language "en"
                // with country "US" gives "en-us".
                buffer.append(language.toLowerCase());
                final String country = loc.getCountry();
                if (country != null) {
                    buffer.append("-");
                    buffer.append(country.toLowerCase());
                }
            } else {
                buffer.append("en");
            }
            // The device model is added only when CODENAME is "REL", which marks a release build
            // of the OS.
            if ("REL".equals(Build.VERSION.CODENAME)) {
                final String model = DeviceUtils.MODEL;
                if (model.length() > 0) {
                    buffer.append("; ");
                    buffer.append(model);
                }
            }
            final String id = Build.ID;
            if (id.length() > 0) {
                buffer.append(" Build/");
                buffer.append(id);
            }
            // Example: release 9, locale en_US, model M and build ID B give "Mozilla/5.0 (Linux;
            // U; Android 9; en-us; M Build/B) AppleWebKit/533.1 ... liveapp/" followed by the app
            // version name.
            userAgent = String.format("Mozilla/5.0 (Linux; U; Android %s) AppleWebKit/533.1 (KHTML, like Gecko) Version/4.0 liveapp/%s Mobile Safari/533.1",
                    buffer, AppEnv.getVersionName());
        }
        return userAgent;
    }
}
