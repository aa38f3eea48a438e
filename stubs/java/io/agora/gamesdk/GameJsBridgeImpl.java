// Stand-in for the Agora game SDK (io.agora.gamesdk), which no registry serves: only the members
// that the first commit's GameEngine, GameScene and datasource files call. See README, "Stand-ins".
package io.agora.gamesdk;

import android.webkit.JavascriptInterface;

/** The object a game page talks to (window.agoraJSBridge): each message goes to the engine. */
class GameJsBridgeImpl {
    @JavascriptInterface
    public void sendMessage(String messageId, String dataJson) {
        GameEngine.safeOnMessage(messageId, dataJson);
    }
}
