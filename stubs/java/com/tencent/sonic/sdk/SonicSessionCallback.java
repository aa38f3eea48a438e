// Stand-in for the VasSonic SDK (com.tencent.sonic:sdk is served by no registry): the session
// callback, with the members the app's session client implements.
package com.tencent.sonic.sdk;

public interface SonicSessionCallback {
    void onSonicSessionStart();

    void onSonicSessionRefresh();

    void onSessionSaveCache(String htmlString, String templateString, String dataString);

    void onSessionFirstLoad(String htmlString);

    void onSessionLoadLocalCache(String htmlString);

    void onSessionTemplateChanged(String newHtmlString);

    void onSessionDataUpdated(String serverRsp);

    void onSessionHitCache();

    void onSessionHttpError(int responseCode);

    void onSessionUnAvailable();

    void onSessionDestroy();
}
