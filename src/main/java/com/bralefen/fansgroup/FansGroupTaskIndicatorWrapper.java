package com.bralefen.fansgroup;

/**
 * Holds the one listener that is told when the state of the user's fans-group tasks changes (the
 * mission dialog while it shows).
 */
public class FansGroupTaskIndicatorWrapper {

    /** Told that the tasks changed; immediate when they changed by the user's own action. */
    public interface StateListener {
        void onStateChanged(boolean immediate);
    }

    private static final FansGroupTaskIndicatorWrapper INSTANCE = new FansGroupTaskIndicatorWrapper();

    private StateListener stateListener;

    public static FansGroupTaskIndicatorWrapper getInstance() {
        return INSTANCE;
    }

    public void setStateListener(StateListener listener) {
        stateListener = listener;
    }

}
