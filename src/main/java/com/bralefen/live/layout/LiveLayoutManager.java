package com.bralefen.live.layout;

/**
 * Holds the room's current video layout: the party room's public-room layout, placed over the
 * datas (live picture, video views, seat layout) that the room hands in.
 */
public class LiveLayoutManager {

    private final LiveLayoutPortalPublicRoom publicRoomLayout = new LiveLayoutPortalPublicRoom();

    public LiveLayoutManager(LiveLayoutDatas datas) {
        publicRoomLayout.setDatas(datas);
    }

    public LiveLayoutBase getCurrentLayout() {
        return publicRoomLayout;
    }

    /** Told the lowest edge of the visible videos each time the public-room layout places them. */
    public void setHeightChangeCallback(LiveLayoutPortalPublicRoom.VideoLayoutChangeDammnHeightCallabck callback) {
        publicRoomLayout.setHeightCallback(callback);
    }
}
