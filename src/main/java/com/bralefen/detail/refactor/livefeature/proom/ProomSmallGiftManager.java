package com.bralefen.detail.refactor.livefeature.proom;

import android.content.Context;

import com.bralefen.bean.chat.ChatGift;
import com.bralefen.detail.refactor.livefeature.proom.bean.SmallGiftInfo;
import com.bralefen.detail.refactor.livefeature.proom.smallgift.IProomSmallGiftCenter;
import com.bralefen.detail.refactor.livefeature.proom.smallgift.IProomVideoCover;
import com.bralefen.detail.refactor.livefeature.proom.smallgift.ProomSmallGiftProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays a party room's small gifts over the receivers' seats (written from LivePRoomBase's calls):
 * each gift the room intercepts goes through the queue to a label on its receiver's seat cover as
 * the room's center gives it. A gift whose receiver has no seat is dropped; a user leaving the seats
 * takes his labels with him; a new seat layout clears the labels, since the covers
 * moved.
 */
public class ProomSmallGiftManager {

    private static ProomSmallGiftManager instance;

    private ProomSmallGiftProvider provider = new ProomSmallGiftProvider();
    private IProomSmallGiftCenter center;
    private final List<String> labelledUids = new ArrayList<>();

    public static synchronized ProomSmallGiftManager getInstance() {
        if (instance == null) {
            instance = new ProomSmallGiftManager();
        }
        return instance;
    }

    private ProomSmallGiftManager() {
        provider.setOnNoticeAvailable(this::playQueued);
    }

    public void setCenter(IProomSmallGiftCenter center) {
        this.center = center;
    }

    public void addGift(Context context, ChatGift gift) {
        if (gift == null || gift.mReceiver == null) {
            return;
        }
        provider.add(new SmallGiftInfo(gift));
    }

    private void playQueued() {
        SmallGiftInfo info;
        while ((info = provider.poll()) != null) {
            String uid = info.gift.mReceiver.uid;
            if (center == null || !center.hasVideoCover(uid)) {
                continue;
            }
            IProomVideoCover cover = center.getVideoCover(uid);
            if (cover != null) {
                cover.showGiftLabel(info.gift);
                if (!labelledUids.contains(uid)) {
                    labelledUids.add(uid);
                }
            }
        }
    }

    /** The user left the seats: the labels on his cover go. */
    public void removeUser(String uid) {
        labelledUids.remove(uid);
        IProomVideoCover cover = center == null ? null : center.getVideoCover(uid);
        if (cover != null) {
            cover.hideLabels();
        }
    }

    /** The seats were laid out anew: the labels shown on the old places are cleared. */
    public void onLayoutChanged() {
        if (center != null) {
            for (String uid : labelledUids) {
                IProomVideoCover cover = center.getVideoCover(uid);
                if (cover != null) {
                    cover.hideLabels();
                }
            }
        }
        labelledUids.clear();
    }

    /** The room closed: the queue and the center go; the next room starts a new manager. */
    public void release() {
        provider.release();
        labelledUids.clear();
        center = null;
        synchronized (ProomSmallGiftManager.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }
}
