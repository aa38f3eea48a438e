package com.bralefen.live.view.sticker.v2;

/** What the live screen hears from its sticker view. */
public interface LiveStickerListener {
    String getLiveId();

    boolean isBlocked();

    void onDragStateChanged(boolean dragging);

    void onInBoundsChanged(boolean inBounds);

    void onProgramClick();

    void onStickerEdited();

    void onStickerUpdated();

    void onTextClick(String text);
}
