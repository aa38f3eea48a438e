/*
 * Holds display flags, a current state that starts at DEFAULT_STATE, and an optional listener for
 * state changes. The flags are set through setters that return the machine itself. isAllow is a
 * static bitmask test that does not depend on any instance.
 */
package com.prinono.zego;

public class StateMachine {

    public static final State DEFAULT_STATE = State.LivePortPortState;

    private boolean mIsGame = false;
    private boolean mIsLandVideo = false;
    private boolean mIsLandState = false;
    private boolean mIsPKMode = false;
    private boolean mIsTVMode = false;
    private boolean mIsSimpleUI = false;

    private State mCurrentState = DEFAULT_STATE;

    private StateListener mStateListener = null;

    public State getCurrentState() {
        return mCurrentState;
    }

    public boolean isIsSimpleUI() {
        return mIsSimpleUI;
    }

    /**
     * Each setter returns this, so calls chain, as in
     * setIsGame(true).setIsPKMode(false).setTVMode(false).
     */
    public StateMachine setIsGame(boolean isGame) {
        mIsGame = isGame;
        return this;
    }

    public StateMachine setIsLandState(boolean isLandState) {
        mIsLandState = isLandState;
        return this;
    }

    public StateMachine setIsLandVideo(boolean isLandVideo) {
        mIsLandVideo = isLandVideo;
        return this;
    }

    public StateMachine setIsPKMode(boolean isPKMode) {
        mIsPKMode = isPKMode;
        return this;
    }

    public StateMachine setIsSimpleUI(boolean isSimpleUI) {
        this.mIsSimpleUI = isSimpleUI;
        return this;
    }

    public void setStateListener(StateListener stateListener) {
        mStateListener = stateListener;
    }

    public StateMachine setTVMode(boolean TVMode) {
        this.mIsTVMode = TVMode;
        return this;
    }

    /**
     * True only when every bit set in constrainedControl is also set in deviceControl.
     * isAllow(0b0110, 0b0010) is true and isAllow(0b0100, 0b0110) is false, and a
     * constrainedControl of 0 always passes.
     */
    public static boolean isAllow(int deviceControl, int constrainedControl) {
        return (deviceControl & constrainedControl) == constrainedControl;
    }

    public void notifyStatechanged() {
    }

    /**
     * Each constant carries a label that toString wraps, so LivePortPortState prints as
     * State{mMessage='LivePortPortState'}. The label differs from name() only for
     * FROM_LIVE_FRAGMENT, whose label is LIVE_FRAGMENT.
     */
    public enum State {
        FROM_LIVE_FRAGMENT("LIVE_FRAGMENT"),

        LiveLandPortState("LiveLandPortState"),

        LiveLandLandState("LiveLandLandState"),

        LivePortPortState("LivePortPortState"),

        GamePortPortState("GamePortPortState"),

        GameLandPortState("GameLandPortState"),

        GameLandLandState("GameLandLandState"),

        GamePortShrinkState("GamePortShrinkState"),

        LiveLandPortPKState("LiveLandPortPKState"),

        LiveLandLandPKState("LiveLandLandPKState"),

        LivePortPortPKState("LivePortPortPKState"),

        LivePortPortTVState("LivePortPortTVState"),

        LivePortSimpleState("LivePortSimpleState");

        private String mMessage;

        State(String message) {
            mMessage = message;
        }

        @Override
        public String toString() {
            return "State{" +
                    "mMessage='" + mMessage + '\'' +
                    '}';
        }
    }

    /**
     * onStateChange carries no argument, so the new state has to be fetched through
     * getCurrentState.
     */
    public interface StateListener {

        void onStateChange();

    }
}
