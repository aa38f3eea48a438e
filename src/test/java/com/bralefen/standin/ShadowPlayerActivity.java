package com.bralefen.standin;

import com.qihoo.vplayer.PlayerActivity;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the SDL video player's native entry points, which the first commit's
 * {@link PlayerActivity} declares (the player core is not in the build). Registered for every
 * run in robolectric.properties: nothing plays, so the video has no length, no position and no
 * load progress, it is never playing, a screenshot fails, and the other calls do nothing.
 */
@Implements(PlayerActivity.class)
public class ShadowPlayerActivity extends org.robolectric.shadows.ShadowActivity {

    /** The address the player was last given. */
    public String uri;

    @Implementation
    protected int PlayerSetURI(String uri) {
        this.uri = uri;
        return 0;
    }

    @Implementation
    protected int PlayerSetBeginTime(int beginTime) {
        return 0;
    }

    @Implementation
    protected int PlayerGetDuration() {
        return 0;
    }

    @Implementation
    protected int PlayerGetCurrentPosition() {
        return 0;
    }

    @Implementation
    protected int PlayerGetLoadProgress() {
        return 0;
    }

    @Implementation
    protected int PlayerIsPlay() {
        return 0;
    }

    @Implementation
    protected int PlayerSeekTo(int ms) {
        return 0;
    }

    @Implementation
    protected int PlayerPause() {
        return 0;
    }

    @Implementation
    protected int PlayerFillScreen(int fill) {
        return 0;
    }

    @Implementation
    protected int PlayerScreenShot(String picture) {
        return 0;
    }

    @Implementation
    protected int PlayerExit() {
        return 0;
    }

    @Implementation
    protected int PlayerSetProxyInfo(String address, String port) {
        return 0;
    }

    @Implementation
    protected String stringFromJNI() {
        return "0";
    }
}
