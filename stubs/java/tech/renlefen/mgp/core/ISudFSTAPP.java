package tech.renlefen.mgp.core;

import android.view.View;

import java.nio.ByteBuffer;

/** Stand-in for the game SDK's handle of one loaded game, as the app drives it. */
public interface ISudFSTAPP {
    View getGameView();

    String getPlayerState(String op, String params);

    void reloadMG();

    void pushAudio(ByteBuffer buffer, int size);

    void updateCode(String code, ISudListenerNotifyStateChange listener);

    String getGameState(String key);

    void notifyStateChange(String state, String dataJson, ISudListenerNotifyStateChange listener);

    boolean destroyMG();

    void startMG();

    void stopMG();

    void pauseMG();

    void playMG();
}
