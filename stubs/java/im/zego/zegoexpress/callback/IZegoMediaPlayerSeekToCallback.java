// Stand-in for the Zego Express SDK (no registry serves it): the result of a player seek.
package im.zego.zegoexpress.callback;

public interface IZegoMediaPlayerSeekToCallback {
    void onSeekToTimeCallback(int errorCode);
}
