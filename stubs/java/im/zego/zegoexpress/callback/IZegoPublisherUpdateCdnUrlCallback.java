// Stand-in for the Zego Express SDK (no registry serves it): the result of adding or removing a CDN relay address.
package im.zego.zegoexpress.callback;

public interface IZegoPublisherUpdateCdnUrlCallback {
    void onPublisherUpdateCdnUrlResult(int errorCode);
}
