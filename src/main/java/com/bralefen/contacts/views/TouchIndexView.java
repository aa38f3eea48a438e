package com.bralefen.contacts.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Letter index beside a contact list: the entries stand one under another, each drawn as its
 * picture or its outName. Touching or dragging over it reports the entry under the finger to the
 * listener (fromUser true); lifting the finger reports the last entry with fromUser false.
 */
public class TouchIndexView extends View {

    /**
     * One entry of the index: constChar is the key the list is grouped by, outName the text drawn
     * in the index, titleName the text of its group header, bitmap a picture drawn instead of
     * outName. The setters return the bean, so they can be chained.
     */
    public static class TouchIndexBean {
        public String constChar;
        public String outName;
        public String titleName;
        public Bitmap bitmap;

        public TouchIndexBean setConstChar(String constChar) {
            this.constChar = constChar;
            if (outName == null) {
                outName = constChar;
            }
            return this;
        }

        public TouchIndexBean setOutName(String outName) {
            this.outName = outName;
            return this;
        }

        public TouchIndexBean setTitleName(String titleName) {
            this.titleName = titleName;
            return this;
        }

        public TouchIndexBean setBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }
    }

    public interface OnTouchLetterListener {
        void onTouchLetterChanged(String letter, String title, boolean fromUser);
    }

    private final List<TouchIndexBean> indexes = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Rect bitmapBounds = new Rect();
    private OnTouchLetterListener listener;
    private int touchedIndex = -1;

    public TouchIndexView(Context context) {
        this(context, null);
    }

    public TouchIndexView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TouchIndexView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.GRAY);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 11,
                getResources().getDisplayMetrics()));
    }

    /** Replaces the entries; null clears them. */
    public void setIndexes(List<TouchIndexBean> beans) {
        indexes.clear();
        if (beans != null) {
            indexes.addAll(beans);
        }
        touchedIndex = -1;
        invalidate();
    }

    public void setOnTouchLetterListener(OnTouchLetterListener listener) {
        this.listener = listener;
    }

    private float itemHeight() {
        return indexes.isEmpty() ? 0 : (float) (getHeight() - getPaddingTop() - getPaddingBottom()) / indexes.size();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float itemHeight = itemHeight();
        float centerX = getWidth() / 2f;
        for (int i = 0; i < indexes.size(); i++) {
            TouchIndexBean bean = indexes.get(i);
            float top = getPaddingTop() + i * itemHeight;
            if (bean.bitmap != null) {
                int size = (int) Math.min(itemHeight, getWidth());
                bitmapBounds.set((int) (centerX - size / 2f), (int) top, (int) (centerX + size / 2f), (int) top + size);
                canvas.drawBitmap(bean.bitmap, null, bitmapBounds, paint);
            } else if (bean.outName != null) {
                float baseline = top + itemHeight / 2f - (paint.descent() + paint.ascent()) / 2f;
                canvas.drawText(bean.outName, centerX, baseline, paint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (indexes.isEmpty()) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                int index = (int) ((event.getY() - getPaddingTop()) / itemHeight());
                index = Math.max(0, Math.min(indexes.size() - 1, index));
                if (index != touchedIndex) {
                    touchedIndex = index;
                    notifyListener(indexes.get(index), true);
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchedIndex >= 0) {
                    notifyListener(indexes.get(touchedIndex), false);
                }
                touchedIndex = -1;
                return true;
            default:
                return true;
        }
    }

    private void notifyListener(TouchIndexBean bean, boolean fromUser) {
        if (listener != null) {
            listener.onTouchLetterChanged(bean.constChar, bean.titleName, fromUser);
        }
    }
}
