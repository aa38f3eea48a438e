// Stand-in for the Agora game SDK (io.agora.gamesdk), which no registry serves: only the members
// that the first commit's GameEngine, GameScene and datasource files call. See README, "Stand-ins".
package io.agora.gamesdk.datasource;

import io.agora.gamesdk.GameException;

/** How a game request hands back its data or its failure. */
public interface IGameCallback<T> {
    void onSuccess(T response);

    void onFailure(GameException exception);
}
