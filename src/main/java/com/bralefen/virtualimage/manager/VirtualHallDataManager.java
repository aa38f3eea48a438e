package com.bralefen.virtualimage.manager;

import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.virtualimage.info.VirtualHallImageInfo;

/**
 * The signed-in user's hall image (the virtual image shown for them in rooms), as the server last
 * told it. requestHallData asks the server again; the answer replaces the kept one.
 */
public class VirtualHallDataManager {
    private static final VirtualHallDataManager INSTANCE = new VirtualHallDataManager();

    private VirtualHallImageInfo hallData;

    private VirtualHallDataManager() {
    }

    public static VirtualHallDataManager getInstance() {
        return INSTANCE;
    }

    public VirtualHallImageInfo getHallData() {
        return hallData;
    }

    public void setHallData(VirtualHallImageInfo hallData) {
        this.hallData = hallData;
    }

    /** Asks for the user's hall image; the listener (may be null) hears the answer after it is kept. */
    public void requestHallData(final ModelRequestListener<VirtualHallImageInfo> listener) {
        VirtualNetManager.requestHallImages(UserUtilsLite.getUserId(), false, new ModelRequestListener<VirtualHallImageInfo>() {
            @Override
            public void onAsyncResponse(VirtualHallImageInfo info) {
            }

            @Override
            public void onResponse(VirtualHallImageInfo info) {
                hallData = info;
                if (listener != null) {
                    listener.onResponse(info);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, VirtualHallImageInfo info) {
                if (listener != null) {
                    listener.onFailure(error, errno, msg, info);
                }
            }
        });
    }
}
