package com.bralefen.detail.refactor.livefeature.proom.smallgift;

import android.graphics.Rect;

import com.bralefen.bean.chat.ChatGift;

/**
 * A party-room seat's cover as the room's small gifts see it: where it stands, and the timed gift
 * label it shows. (Written from its callers with only what they call.)
 */
public interface IProomVideoCover {

    Rect getPosRect();

    void clearAll();

    void showGiftLabel(ChatGift chatGift);

    void hideLabels();
}
