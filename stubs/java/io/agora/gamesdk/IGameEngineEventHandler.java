// Stand-in for the Agora game SDK (io.agora.gamesdk), which no registry serves: only the members
// that the first commit's GameEngine, GameScene and datasource files call. See README, "Stand-ins".
package io.agora.gamesdk;

/** The app's listener of the game's messages and of option results. */
public interface IGameEngineEventHandler {
    void onMessage(String messageId, String dataJson);

    void onGetOptionResult(int operationId, String option, boolean result, String extra);

    void onSetOptionResult(int operationId, String option, boolean result, String extra);
}
