package com.bralefen.detail.fly;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.LinkedList;

/**
 * One lane of the fly screen. It flies one FlyItem at a time and asks its FlyManager for the next
 * one when the lane is free again; item views are pooled.
 */
public class FlyView extends FrameLayout {

    interface Feeder {
        /** Next item for this lane, or null when nothing waits. */
        FlyItem nextItem(FlyView view);

        void onItemClick(FlyItemView view);

        void onItemDismiss();
    }

    private final LinkedList<FlyItemView> idleViews = new LinkedList<>();
    private FlyItemView current;
    private Feeder feeder;
    private boolean topLayer;

    public FlyView(Context context) {
        super(context);
    }

    public FlyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    void setFeeder(Feeder feeder) {
        this.feeder = feeder;
    }

    /** A top-layer lane is drawn above its siblings while an item flies. */
    public void setTopLayer(boolean topLayer) {
        this.topLayer = topLayer;
    }

    public boolean isIdle() {
        return current == null;
    }

    /** Starts the next waiting item when the lane is free; returns whether one started. */
    boolean pull() {
        if (current != null || feeder == null) {
            return false;
        }
        FlyItem item = feeder.nextItem(this);
        if (item == null) {
            return false;
        }
        final FlyItemView view = idleViews.isEmpty() ? new FlyItemView(getContext()) : idleViews.poll();
        view.bind(item);
        view.setOnClickListener(v -> {
            if (feeder != null) {
                feeder.onItemClick(view);
            }
        });
        if (view.getParent() != this) {
            addView(view, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
        current = view;
        if (topLayer) {
            bringToFront();
        }
        int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
        view.startFly(width, () -> {
            if (current == view) {
                current = null;
            }
            idleViews.add(view);
            if (feeder != null) {
                feeder.onItemDismiss();
            }
            pull();
        });
        return true;
    }

    /** Stops the flying item without starting the next one. */
    public void clearAll() {
        FlyItemView view = current;
        current = null;
        if (view != null) {
            Feeder f = feeder;
            feeder = null;
            view.cancel();
            feeder = f;
        }
    }

    public void release() {
        clearAll();
        feeder = null;
        idleViews.clear();
        removeAllViews();
    }
}
