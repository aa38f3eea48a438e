package com.bralefen.detail.refactor.livefeature.share;

import android.view.ViewStub;

/**
 * Holds the room's QR card for the snap picture: the room, author and viewer it points at and its
 * tip line, and the view stub that the card is inflated into. One per process; a room sets its info
 * before each snap, clear() forgets the info when the room changes, release() also lets go of the
 * stub.
 */
public class QRCodeUtil {

    private static final QRCodeUtil INSTANCE = new QRCodeUtil();

    public static QRCodeUtil getInstance() {
        return INSTANCE;
    }

    /**
     * What the QR card says: the live room, its author (uid and display uid), the viewer who shares
     * it, the name or image shown next to the code and the tip line under it.
     */
    public static class QRCodeInfo {
        public final String liveId;
        public final String authorId;
        public final String authorDisplayId;
        public final String userId;
        public final String name;
        public final String tip;

        public QRCodeInfo(String liveId, String authorId, String authorDisplayId, String userId, String name, String tip) {
            this.liveId = liveId;
            this.authorId = authorId;
            this.authorDisplayId = authorDisplayId;
            this.userId = userId;
            this.name = name;
            this.tip = tip;
        }
    }

    private QRCodeInfo info;
    private ViewStub viewStub;

    private QRCodeUtil() {
    }

    public synchronized QRCodeUtil setInfo(QRCodeInfo info) {
        this.info = info;
        return this;
    }

    public synchronized QRCodeInfo getInfo() {
        return info;
    }

    public synchronized void setViewStub(ViewStub viewStub) {
        this.viewStub = viewStub;
    }

    public synchronized ViewStub getViewStub() {
        return viewStub;
    }

    public synchronized void clear() {
        info = null;
    }

    public synchronized void release() {
        info = null;
        viewStub = null;
    }
}
