package com.bralefen.gift.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.video_render.engine.TargetScreenSurface;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * The entry banner of the live room: when a rich user (tuhao, mount or medal), an invited user, a
 * new noble or a newbie enters, a banner with the name slides in for a while; entries wait in a
 * queue and show one after another, the user's own first. Tapping the banner reports its user.
 */
public class TuhaoEnterView extends FrameLayout {

    public static final int KIND_TUHAO = 0;
    public static final int KIND_INVITE = 1;
    public static final int KIND_NEW_NOBLE = 2;
    public static final int KIND_NEWBIE = 3;
    public static final int KIND_MOUNT = 4;
    public static final int KIND_CHAT = 5;

    /** How long one banner stays. */
    static final long SHOW_MS = 3000;
    /** Waiting entries beyond this are dropped, the oldest first. */
    static final int MAX_QUEUE = 20;

    /** Decides whether an entry is shown at all. */
    public interface Listener {
        boolean shouldShowEnter(AuchorBean bean);
    }

    public interface TuhaoEnterClickListener {
        void onTuhaoClick(AuchorBean bean);
    }

    static final class Entry {
        final int kind;
        AuchorBean bean;
        final boolean isMe;
        String mountId;

        Entry(int kind, AuchorBean bean, boolean isMe) {
            this.kind = kind;
            this.bean = bean;
            this.isMe = isMe;
        }
    }

    private final LinkedList<Entry> queue = new LinkedList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finishRunnable = this::finishCurrent;
    private TextView banner;
    private Entry current;
    private Listener listener;
    private TuhaoEnterClickListener clickListener;
    private TargetScreenSurface targetSurface;
    private boolean paused;
    private boolean showEnabled = true;
    private boolean animated = true;

    public TuhaoEnterView(Context context) {
        this(context, null);
    }

    public TuhaoEnterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        banner = new TextView(context);
        banner.setTextColor(Color.WHITE);
        banner.setSingleLine(true);
        banner.setGravity(Gravity.CENTER_VERTICAL);
        banner.setVisibility(View.GONE);
        banner.setOnClickListener(v -> {
            Entry entry = current;
            if (entry != null && clickListener != null) {
                clickListener.onTuhaoClick(entry.bean);
            }
        });
        addView(banner, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.START | Gravity.CENTER_VERTICAL));
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setTuhaoEnterClickListener(TuhaoEnterClickListener listener) {
        this.clickListener = listener;
    }

    public void showTuhaoEnter(AuchorBean bean) {
        enqueue(new Entry(KIND_TUHAO, bean, false));
    }

    public void showInviteEnter(AuchorBean bean, boolean isMe) {
        enqueue(new Entry(KIND_INVITE, bean, isMe));
    }

    public void showNewNobleEnter(AuchorBean bean, boolean isMe) {
        enqueue(new Entry(KIND_NEW_NOBLE, bean, isMe));
    }

    public void showNewbieEnter(AuchorBean bean, boolean isMe) {
        enqueue(new Entry(KIND_NEWBIE, bean, isMe));
    }

    public void showChat(AuchorBean bean, boolean isMe) {
        enqueue(new Entry(KIND_CHAT, bean, isMe));
    }

    /** Shows the new data of the user whose banner is on show now. */
    public void refreshChat(AuchorBean bean, boolean isMe) {
        if (bean != null && current != null && current.bean != null && TextUtils.equals(current.bean.uid, bean.uid)) {
            current.bean = bean;
            bind(current);
        }
    }

    /** Puts the new data into the waiting entries of that user, and into the one on show. */
    public void updateChat(AuchorBean bean, boolean isMe) {
        if (bean == null) {
            return;
        }
        for (Entry entry : queue) {
            if (entry.bean != null && TextUtils.equals(entry.bean.uid, bean.uid)) {
                entry.bean = bean;
            }
        }
        refreshChat(bean, isMe);
    }

    /** The mount of an emperor-dragon start, shown as its own banner. */
    public void showMount(String mountId) {
        Entry entry = new Entry(KIND_MOUNT, null, false);
        entry.mountId = mountId;
        enqueue(entry);
    }

    void enqueue(Entry entry) {
        if (entry == null || !showEnabled) {
            return;
        }
        if (entry.bean != null && listener != null && !listener.shouldShowEnter(entry.bean)) {
            return;
        }
        if (entry.isMe) {
            queue.addFirst(entry);
        } else {
            queue.addLast(entry);
        }
        while (queue.size() > MAX_QUEUE) {
            Iterator<Entry> it = queue.descendingIterator();
            while (it.hasNext()) {
                if (!it.next().isMe) {
                    it.remove();
                    break;
                }
            }
            if (queue.size() > MAX_QUEUE) {
                queue.removeLast();
            }
        }
        showNext();
    }

    int queueSize() {
        return queue.size();
    }

    Entry currentEntry() {
        return current;
    }

    private void showNext() {
        if (current != null || paused || queue.isEmpty()) {
            return;
        }
        current = queue.poll();
        bind(current);
        banner.setVisibility(View.VISIBLE);
        if (animated) {
            int from = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
            ObjectAnimator.ofFloat(banner, View.TRANSLATION_X, from, 0f).setDuration(300).start();
        } else {
            banner.setTranslationX(0f);
        }
        handler.postDelayed(finishRunnable, SHOW_MS);
    }

    private void bind(Entry entry) {
        if (entry.bean != null) {
            banner.setText(entry.bean.getVerifiedName());
        } else {
            banner.setText(entry.mountId == null ? "" : entry.mountId);
        }
    }

    private void finishCurrent() {
        handler.removeCallbacks(finishRunnable);
        current = null;
        banner.setVisibility(View.GONE);
        showNext();
    }

    /** Takes the banner on show away; the next waiting entry follows. */
    public void dismiss() {
        if (current != null) {
            finishCurrent();
        }
    }

    /** A paused view keeps queueing but shows nothing new until resumed. */
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            showNext();
        }
    }

    /** While disabled new entries are dropped. */
    public void setShowEnabled(boolean enabled) {
        this.showEnabled = enabled;
    }

    public void setVisible(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /** With gift animations off, banners appear without sliding in. */
    public void setGiftMode(boolean enabled) {
        this.animated = enabled;
    }

    /** The video surface of the room, which mount animations are drawn over. */
    public void setTargetSurface(TargetScreenSurface surface) {
        this.targetSurface = surface;
    }

    /** Follows the room's render area: as wide as it and at its left edge. */
    public void setRenderRect(Rect rect) {
        if (rect == null) {
            return;
        }
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.width = rect.width();
            setLayoutParams(lp);
        }
        setTranslationX(rect.left);
    }

    /** Moves this view into {@code parent} (where it is drawn). */
    public void bindParent(ViewGroup parent) {
        if (parent == null || getParent() == parent) {
            return;
        }
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
        parent.addView(this);
    }

    /** Drops the waiting entries and the one on show. */
    public void clear() {
        queue.clear();
        handler.removeCallbacks(finishRunnable);
        current = null;
        banner.setVisibility(View.GONE);
    }

    public void release() {
        clear();
        listener = null;
        clickListener = null;
        targetSurface = null;
    }
}
