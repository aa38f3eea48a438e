package com.bralefen.live.view.sticker.v2;

import android.graphics.RectF;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * The stickers that the anchor placed on the video, as the room's sync pushes them and as the
 * anchor's sticker view uploads them: each with its id, its effect and kind (1 local, 2 image,
 * 3 text), its image or text, and its rect as fractions (0..1) of the video frame. Two items are
 * the same sticker when their unique ids are equal, wherever they are placed.
 */
public class StickerSyncData {

    public StickerInfo sticker_info;

    public static class StickerInfo {
        public ArrayList<StickerSyncItemData> list = new ArrayList<>();

        public void add(StickerSyncItemData item) {
            if (list == null) {
                list = new ArrayList<>();
            }
            list.add(item);
        }
    }

    public static class StickerSyncItemData {
        public String unique_id;
        public String texiao_id;
        public int fenlei_id;
        public String image;
        public String text;
        public RectF position;

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof StickerSyncItemData)) {
                return false;
            }
            return unique_id != null && TextUtils.equals(unique_id, ((StickerSyncItemData) o).unique_id);
        }

        @Override
        public int hashCode() {
            return unique_id == null ? 0 : unique_id.hashCode();
        }
    }
}
