package tech.renlefen.mgp.LorraDorWrapper.decorator;

import tech.renlefen.mgp.core.ISudFSMMG;

/**
 * Stand-in for the mini-game SDK wrapper's decorator: the game's listener that the engine calls,
 * which hands each event on to the app's {@link SudFSMMGListener} while one is set. destroyMG
 * drops the listener, so a destroyed game's late events reach nobody.
 */
public class SudFSMMGDecorator implements ISudFSMMG {
    private SudFSMMGListener listener;

    public void setSudFSMMGListener(SudFSMMGListener listener) {
        this.listener = listener;
    }

    public void destroyMG() {
        listener = null;
    }

    @Override
    public void onGameDestroyed() {
        SudFSMMGListener current = listener;
        if (current != null) {
            current.onGameDestroyed();
        }
    }
}
