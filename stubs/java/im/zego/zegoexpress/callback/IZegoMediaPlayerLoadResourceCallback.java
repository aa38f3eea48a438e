// Stand-in for the Zego Express SDK (no registry serves it): the result of loading a media file into the player.
package im.zego.zegoexpress.callback;

public interface IZegoMediaPlayerLoadResourceCallback {
    void onLoadResourceCallback(int errorCode);
}
