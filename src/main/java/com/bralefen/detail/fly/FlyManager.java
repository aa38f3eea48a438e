package com.bralefen.detail.fly;

import android.text.TextUtils;
import android.view.View;

import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatFansGroupMemberLevel;
import com.bralefen.bean.chat.ChatMsg;
import com.bralefen.bean.chat.ChatShareVideo;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Queue of the live room's fly screen: chat, gift, level, fans-group and shared-video messages wait
 * here and go, one at a time, to the first free FlyView lane.
 */
public class FlyManager implements FlyView.Feeder {

    /** Type of a fly item that opens a shared recording. */
    public static final int TYPE_SHARE_VIDEO = 84;
    /** Waiting items beyond this are dropped, oldest first. */
    static final int MAX_PENDING = 50;

    private final List<FlyView> flyViews = new ArrayList<>();
    private final LinkedList<FlyItem> pending = new LinkedList<>();
    /** Gift messages jump the queue. */
    private final boolean giftsFirst;
    private FlyItemView.OnFlyItemClickListener clickListener;
    private boolean paused;
    private boolean released;

    public FlyManager(List<FlyView> views, boolean giftsFirst) {
        this.giftsFirst = giftsFirst;
        if (views != null) {
            for (FlyView view : views) {
                if (view != null) {
                    view.setFeeder(this);
                    flyViews.add(view);
                }
            }
        }
    }

    public void setOnFlyItemClickListener(FlyItemView.OnFlyItemClickListener listener) {
        this.clickListener = listener;
    }

    public void addChatText(BaseChatText chat) {
        if (chat == null) {
            return;
        }
        CharSequence text = chat.mChatText != null ? chat.mChatText : chat.text;
        enqueue(new FlyItem(chat.type, chat.mAuthorBean, text), false);
    }

    public void addChatMsg(ChatMsg msg) {
        addChatText(msg);
    }

    public void addGiftMsg(ChatMsg msg) {
        if (msg == null) {
            return;
        }
        CharSequence text = msg.mChatText != null ? msg.mChatText : msg.text;
        enqueue(new FlyItem(msg.type, msg.mAuthorBean, text), giftsFirst);
    }

    public void addFansLevel(ChatFansGroupMemberLevel level) {
        if (level == null) {
            return;
        }
        CharSequence text = !TextUtils.isEmpty(level.notice_text) ? level.notice_text
                : (level.mChatText != null ? level.mChatText : level.text);
        enqueue(new FlyItem(level.type, level.mAuthorBean, text), false);
    }

    public void addShareVideo(ChatShareVideo video) {
        if (video == null || TextUtils.isEmpty(video.url)) {
            return;
        }
        FlyItem item = new FlyItem(TYPE_SHARE_VIDEO, video.mAuchorBean, video.text);
        item.videoUrl = video.url;
        item.coverUrl = video.coverurl;
        item.videoId = video.videoid;
        enqueue(item, false);
    }

    void enqueue(FlyItem item, boolean first) {
        if (released) {
            return;
        }
        if (first) {
            pending.addFirst(item);
        } else {
            pending.add(item);
        }
        while (pending.size() > MAX_PENDING) {
            pending.remove(pending.getFirst() == item ? 1 : 0);
        }
        dispatch();
    }

    /** Hands waiting items to every free lane. */
    private void dispatch() {
        if (paused) {
            return;
        }
        for (FlyView view : flyViews) {
            if (pending.isEmpty()) {
                return;
            }
            view.pull();
        }
    }

    int pendingCount() {
        return pending.size();
    }

    @Override
    public FlyItem nextItem(FlyView view) {
        return paused ? null : pending.poll();
    }

    @Override
    public void onItemClick(FlyItemView view) {
        if (clickListener != null) {
            clickListener.onFlyItemClick(view);
        }
    }

    @Override
    public void onItemDismiss() {
        if (clickListener != null) {
            clickListener.onFlyItemDismiss();
        }
    }

    /** A paused manager keeps queueing but starts nothing until it is resumed. */
    public void setPaused(boolean paused) {
        this.paused = paused;
        if (!paused) {
            dispatch();
        }
    }

    /** Whether the lanes are drawn as the top layer (see FlyView.setTopLayer). */
    public void setActive(boolean active) {
        for (FlyView view : flyViews) {
            view.setTopLayer(active);
        }
    }

    public void setVisible(boolean visible) {
        for (FlyView view : flyViews) {
            view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public void setTranslationZ(float z) {
        for (FlyView view : flyViews) {
            view.setTranslationZ(z);
        }
    }

    /** Stops the flying items; the queue stays. */
    public void stop() {
        for (FlyView view : flyViews) {
            view.clearAll();
        }
    }

    /** Drops the queue and stops the flying items. */
    public void clear() {
        pending.clear();
        stop();
    }

    public void release() {
        released = true;
        pending.clear();
        for (FlyView view : flyViews) {
            view.release();
        }
        flyViews.clear();
        clickListener = null;
    }
}
