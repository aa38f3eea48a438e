package com.bralefen.views.stackcard;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A stack of cards from an {@link Adapter}: the current card on top and the next few behind it.
 * Dragging the top card sideways past a third of the width swipes it away, the next card comes to
 * the top and the {@link OnSwipeListener} is told. Every card is placed by the
 * {@link PageTransformer}s with its position in the stack: 0 for the top card, 1, 2, … for the cards
 * behind, and between 0 and -1 for the top card while it is dragged.
 */
public class StackLayout extends FrameLayout {

    /** Cards shown at once. */
    private static final int VISIBLE_CARDS = 3;

    public abstract static class ViewHolder {
        public final View itemView;
        int position = -1;

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public abstract static class Adapter<VH extends ViewHolder> {
        private StackLayout host;

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        /** Rebuilds the shown cards from the adapter's current data. */
        public void notifyDataSetChanged() {
            if (host != null) {
                host.rebuild();
            }
        }
    }

    public abstract static class PageTransformer {
        public abstract void transformPage(View view, float position, boolean isForwardChange);
    }

    public interface OnSwipeListener {
        /**
         * @param position  the adapter position of the swiped card
         * @param remaining cards left from the new current one to the end
         */
        void onSwiped(View view, int position, boolean toRight, int remaining);
    }

    private Adapter adapter;
    private final List<PageTransformer> transformers = new ArrayList<>();
    private final List<ViewHolder> shown = new ArrayList<>();
    private OnSwipeListener onSwipeListener;
    private int currentItem;
    private boolean canDrag = true;
    private float downX;
    private boolean dragging;

    public StackLayout(Context context) {
        this(context, null);
    }

    public StackLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) {
            this.adapter.host = null;
        }
        this.adapter = adapter;
        currentItem = 0;
        if (adapter != null) {
            adapter.host = this;
        }
        rebuild();
    }

    public void addPageTransformer(PageTransformer... pageTransformers) {
        Collections.addAll(transformers, pageTransformers);
        transformCards(0f, true);
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        this.onSwipeListener = listener;
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }

    @SuppressWarnings("unchecked")
    void rebuild() {
        removeAllViews();
        shown.clear();
        if (adapter == null) {
            return;
        }
        int count = adapter.getItemCount();
        if (currentItem > count) {
            currentItem = count;
        }
        int last = Math.min(count, currentItem + VISIBLE_CARDS) - 1;
        // the card behind goes in first, so the current card is the last child, on top
        for (int position = last; position >= currentItem; position--) {
            ViewHolder holder = adapter.onCreateViewHolder(this, adapter.getItemViewType(position));
            holder.position = position;
            adapter.onBindViewHolder(holder, position);
            addView(holder.itemView);
            shown.add(0, holder);
        }
        transformCards(0f, true);
    }

    /** @param dragged how far the top card is dragged away, 0 to 1 */
    private void transformCards(float dragged, boolean forward) {
        for (int i = 0; i < shown.size(); i++) {
            View card = shown.get(i).itemView;
            float position = i - dragged;
            for (PageTransformer transformer : transformers) {
                transformer.transformPage(card, position, forward);
            }
        }
    }

    private View topCard() {
        return shown.isEmpty() ? null : shown.get(0).itemView;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!canDrag || topCard() == null) {
            return false;
        }
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            dragging = Math.abs(ev.getX() - downX) > 8 * getResources().getDisplayMetrics().density;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        View top = topCard();
        if (!canDrag || top == null) {
            return false;
        }
        float dx = ev.getX() - downX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                top.setTranslationX(dx);
                transformCards(Math.min(1f, Math.abs(dx) / Math.max(1, getWidth())), dx > 0);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dx) > getWidth() / 3f) {
                    swipeTop(dx > 0);
                } else {
                    top.setTranslationX(0);
                    transformCards(0f, true);
                }
                return true;
            default:
                return true;
        }
    }

    /** Takes the top card off the stack and tells the listener. */
    private void swipeTop(boolean toRight) {
        if (shown.isEmpty()) {
            return;
        }
        View swiped = shown.get(0).itemView;
        int position = currentItem;
        currentItem++;
        rebuild();
        if (onSwipeListener != null) {
            onSwipeListener.onSwiped(swiped, position, toRight, adapter.getItemCount() - currentItem);
        }
    }
}
