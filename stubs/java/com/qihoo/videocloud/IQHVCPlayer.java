package com.qihoo.videocloud;

/**
 * Stand-in for the video-cloud SDK's player interface: the listener types that the app registers
 * on {@link QHVCPlayer}. Each callback gets the player's handle first. The player's methods are
 * declared in {@link IQHVCPlayerAdvanced}.
 */
public interface IQHVCPlayer {

    interface OnPreparedListener {
        void onPrepared();
    }

    interface OnCompletionListener {
        void onCompletion(int handle);
    }

    interface OnErrorListener {
        boolean onError(int handle, int what, int extra);
    }

    interface OnInfoListener {
        void onInfo(int handle, int what, int extra);
    }

    interface OnVideoSizeChangedListener {
        void onVideoSizeChanged(int handle, int width, int height);
    }

    interface OnSeekCompleteListener {
        void onSeekComplete(int handle);
    }

    interface OnBufferingUpdateListener {
        void onBufferingUpdate(int handle, int percent);
    }

    interface OnBufferingEventListener {
        void onBufferingStart(int handle);

        void onBufferingProgress(int handle, int percent);

        void onBufferingStop(int handle);
    }

    interface onProgressChangeListener {
        void onProgressChange(int handle, int current, int total);
    }

    interface OnRealBufferingEventListener {
        void onRealBufferingStart(int handle);

        void onRealBufferingStop(int handle);
    }

    interface OnCodecSwitchListener {
        void onCodecSwitch(int handle, int codecType);
    }
}
