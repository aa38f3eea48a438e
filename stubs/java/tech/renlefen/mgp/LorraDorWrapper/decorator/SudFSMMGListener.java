package tech.renlefen.mgp.LorraDorWrapper.decorator;

import tech.renlefen.mgp.LorraDorWrapper.state.SudMGPMGState;
import tech.renlefen.mgp.core.ISudFSMStateHandle;

/**
 * Stand-in for the mini-game SDK wrapper's listener of a loaded game's events, handed them by
 * {@link SudFSMMGDecorator}. Only the events the app listens for are here; each default does
 * nothing, and a state change left to the default counts as not handled (false).
 */
public interface SudFSMMGListener {
    /** The game has started. */
    default void onGameStarted() {
    }

    /** The game was destroyed by the engine. */
    default void onGameDestroyed() {
    }

    /** The game asks for its view's size and drawing rect. */
    default void onGetGameViewInfo(ISudFSMStateHandle handle, String dataJson) {
    }

    default void onGameMGCommonGameState(ISudFSMStateHandle handle, SudMGPMGState.MGCommonGameState model) {
    }

    default void onGameMGCommonGameDiscoAction(ISudFSMStateHandle handle,
                                               SudMGPMGState.MGCommonGameDiscoAction model, String dataJson) {
    }

    default void onGameMGCommonGameDiscoActionEnd(ISudFSMStateHandle handle,
                                                  SudMGPMGState.MGCommonGameDiscoActionEnd model) {
    }

    default boolean onGameStateChange(ISudFSMStateHandle handle, String state, String dataJson) {
        return false;
    }

    default boolean onPlayerStateChange(ISudFSMStateHandle handle, String userId, String state, String dataJson) {
        return false;
    }
}
