package com.bralefen.live.view.sticker.v2;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.UUID;

/** One sticker on the live: its kind, where it stands, its image and words; sid names it to the server. */
public class StickerItemData {
    public enum StickerItemType {
        LOCAL,
        IMAGE,
        TEXT,
        PROGRAM_LIST,
    }

    /** Moves shorter than this (px) are a click. */
    private static final float TOUCH_SLOP = 10f;

    public StickerItemType type;
    public String sid;
    public String rid;
    public String fileUrl;
    public String s3Url;
    public String text;
    public int originWidth;
    public int originHeight;
    public RectF rectF;
    public PointF startPoint;
    public PointF downPoint;
    public boolean checked;

    public StickerItemData(StickerItemType type) {
        this.type = type;
        this.sid = UUID.randomUUID().toString();
    }

    public String getSid() {
        return sid;
    }

    public boolean isMove(float x, float y) {
        return downPoint != null && Math.hypot(x - downPoint.x, y - downPoint.y) > TOUCH_SLOP;
    }

    public boolean isClick(float x, float y) {
        return downPoint != null && !isMove(x, y);
    }
}
