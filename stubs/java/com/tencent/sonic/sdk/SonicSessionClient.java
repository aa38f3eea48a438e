// Stand-in for the VasSonic SDK (com.tencent.sonic:sdk is served by no registry): the bridge from a
// session to the web view that shows it. The app subclasses it; the session calls loadUrl.
package com.tencent.sonic.sdk;

import android.os.Bundle;

import java.util.HashMap;

public abstract class SonicSessionClient {
    /** The session this client shows; set by bindSession. */
    protected SonicSession session;

    public void bindSession(SonicSession session) {
        this.session = session;
    }

    /** Called by the web view when it is ready: the session then hands its page to the client. */
    public void clientReady() {
        if (session != null) {
            session.onClientReady();
        }
    }

    public abstract void loadUrl(String url, Bundle extraData);

    public abstract void loadDataWithBaseUrl(String baseUrl, String data, String mimeType, String encoding,
                                             String historyUrl);

    public abstract void loadDataWithBaseUrlAndHeader(String baseUrl, String data, String mimeType,
                                                      String encoding, String historyUrl,
                                                      HashMap<String, String> headers);
}
