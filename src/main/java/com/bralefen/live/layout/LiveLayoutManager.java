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

    /** How the party room lays its videos out: seats of different sizes, or freely placed ones. */
    public enum LayoutType {
        PORTAL_DIFFERENT_SIZE, PORTAL_FREE_MODE
    }

    private LayoutType layoutType = LayoutType.PORTAL_DIFFERENT_SIZE;

    public void setLayoutType(LayoutType layoutType) {
        this.layoutType = layoutType;
    }

    public LayoutType getLayoutType() {
        return layoutType;
    }
}
