package com.bralefen.virtualimage.manager;

import com.bralefen.manager.EventBusManager;

/**
 * Tells the app's screens that a preload round has put the virtual resource units on disk, so
 * that images waiting for them can be drawn again.
 */
public class VirtualSyncImageManager {
    private static final VirtualSyncImageManager INSTANCE = new VirtualSyncImageManager();

    /** Posted on the app's event bus after each preload round. */
    public static class PreloadZipLoadedEvent {
    }

    private VirtualSyncImageManager() {
    }

    public static VirtualSyncImageManager getInstance() {
        return INSTANCE;
    }

    public void onPreloadZipLoaded() {
        EventBusManager.getInstance().getEventBus().post(new PreloadZipLoadedEvent());
    }
}
