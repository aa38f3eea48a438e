package tech.renlefen.mgp.LorraDorWrapper.decorator;

/**
 * Stand-in for the mini-game SDK wrapper's listener of a loaded game's events, handed them by
 * {@link SudFSMMGDecorator}. Only the event the app listens for is here.
 */
public interface SudFSMMGListener {
    /** The game was destroyed by the engine. */
    default void onGameDestroyed() {
    }
}
