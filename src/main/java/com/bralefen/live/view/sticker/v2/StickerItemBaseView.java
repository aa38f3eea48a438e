package com.bralefen.live.view.sticker.v2;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bralefen.utils.BitmapUtils;

/** A sticker on the sticker view: stands at its data's rect, which a drag moves and a pinch scales. */
public class StickerItemBaseView extends FrameLayout {
    public StickerItemData itemData;
    private float pinchWidth;
    private float pinchHeight;

    public StickerItemBaseView(Context context) {
        super(context);
    }

    public void bindData(StickerItemData data) {
        itemData = data;
        if (data.startPoint == null) {
            data.startPoint = new PointF();
        }
        if (data.downPoint == null) {
            data.downPoint = new PointF();
        }
        if (data.rectF == null) {
            data.rectF = new RectF(0, 0, data.originWidth, data.originHeight);
        }
        applyRect();
    }

    public StickerItemData.StickerItemType getItemType() {
        return itemData == null ? null : itemData.type;
    }

    public void setText(String text) {
        if (itemData != null) {
            itemData.text = text;
        }
    }

    public void pressDown(float x, float y) {
        if (itemData == null || itemData.rectF == null) {
            return;
        }
        itemData.downPoint.set(x, y);
        itemData.startPoint.set(itemData.rectF.left, itemData.rectF.top);
        setPressed(true);
    }

    public void drag(float x, float y) {
        if (itemData == null || itemData.rectF == null) {
            return;
        }
        itemData.rectF.offsetTo(itemData.startPoint.x + x - itemData.downPoint.x, itemData.startPoint.y + y - itemData.downPoint.y);
        applyRect();
    }

    public void pinchStart(float x, float y) {
        if (itemData != null && itemData.rectF != null) {
            pinchWidth = itemData.rectF.width();
            pinchHeight = itemData.rectF.height();
        }
    }

    /** Scales the size it had when the pinch began, about its centre. */
    public void scale(float scale) {
        if (itemData == null || itemData.rectF == null || pinchWidth <= 0) {
            return;
        }
        RectF rect = itemData.rectF;
        float cx = rect.centerX();
        float cy = rect.centerY();
        float w = pinchWidth * scale / 2;
        float h = pinchHeight * scale / 2;
        rect.set(cx - w, cy - h, cx + w, cy + h);
        applyRect();
    }

    public void release() {
        setPressed(false);
    }

    /** Shows the image file of the data's fileUrl. */
    protected void showImage() {
        ImageView imageView = new ImageView(getContext());
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        imageView.setImageBitmap(BitmapUtils.decodeFile(itemData.fileUrl));
        addView(imageView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void applyRect() {
        RectF rect = itemData.rectF;
        ViewGroup.LayoutParams params = getLayoutParams();
        if (params == null) {
            params = new LayoutParams((int) rect.width(), (int) rect.height());
        } else {
            params.width = (int) rect.width();
            params.height = (int) rect.height();
        }
        setLayoutParams(params);
        setX(rect.left);
        setY(rect.top);
    }
}
