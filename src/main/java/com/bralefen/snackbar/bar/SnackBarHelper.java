package com.bralefen.snackbar.bar;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.bralefen.MyApplication;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.NewUserLiveData;
import com.bralefen.detail.NewUserParams;
import com.bralefen.detail.WatchesListLoadMoreManager;
import com.bralefen.live.WatchesPagerManager;
import com.bralefen.push.bean.PushNewUserWatchLiveNewBean;
import com.bralefen.manager.EventBusManager;
import com.bralefen.snackbar.DialogPopOutHoleBean;
import com.bralefen.push.bean.BasePushMessage;
import com.bralefen.push.bean.PushPopWindowBean;
import com.bralefen.snackbar.SnackBarBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The queue of pop-window pushes (a live starting, a share award...) that the top activity shows as
 * a banner. Pushes wait in order of weight (heavier first, equal weights in arrival order); one at a
 * time is handed to the activity as a {@link SnackBarBean} after its own delay (delay_time_show,
 * seconds), and the next one after the banner's time on screen. A push that leads into the live room
 * being watched is dropped.
 */
public class SnackBarHelper {
    /** Preference key: how many start-live reminders were shown today. */
    public static final String KEY_START_LIVE_REMIND_COUNT = "key_start_live_remind_count";

    private static final SnackBarHelper INSTANCE = new SnackBarHelper();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<PushPopWindowBean> queue = new ArrayList<>();
    private PushPopWindowBean current;
    private String roomId;

    private final Runnable showHead = this::postHead;
    private final Runnable showNext = () -> {
        synchronized (SnackBarHelper.this) {
            current = null;
        }
        next();
    };

    /** What the new-user live guide tells when its lives are ready, shown and dismissed; a screen that hosts the guide may set another. */
    public DialogPopOutHoleBean.EnterRoomGuideListener newUserPopListener = new NewUserGuideOpener(this);
    private DialogPopOutHoleBean newUserPopBean;
    private NewUserLiveData newUserLiveData;

    /** The new-user live pop-up about to be shown and the lives it offers. */
    public synchronized void bindNewUserLive(DialogPopOutHoleBean bean, NewUserLiveData data) {
        newUserPopBean = bean;
        newUserLiveData = data;
    }

    public synchronized NewUserLiveData getNewUserLiveData(DialogPopOutHoleBean bean) {
        return bean == newUserPopBean ? newUserLiveData : null;
    }

    /**
     * The new-user live guide (EnterLiveNewUserHelper): keeps its lives for the watch pager under
     * [tag] and says whether the guide may show (its listener allows it, or none is set).
     */
    public boolean prepareNewUserLive(String tag, String channel, PushNewUserWatchLiveNewBean data, NewUserParams param,
                                      List<BaseFeed> feeds) {
        WatchesListLoadMoreManager.INSTANCE.putParams(tag, param);
        WatchesPagerManager.getInstance().putFeeds(tag, feeds);
        return data.listener == null || data.listener.canShowGuide();
    }

    /** Shows the new-user live guide as a pop-up through its listener. */
    public void showNewUserLive(PushNewUserWatchLiveNewBean data) {
        if (data.listener != null) data.listener.onGuideShow(MyApplication.getInstance(), false);
    }

    /** Shows the new-user live guide as a floating window through its listener. */
    public void showNewUserLiveFloat(PushNewUserWatchLiveNewBean data) {
        if (data.listener != null) data.listener.onGuideShow(MyApplication.getInstance(), true);
    }

    public static SnackBarHelper getInstance() {
        return INSTANCE;
    }

    private SnackBarHelper() {
    }

    /** The live room being watched (null or empty when none). */
    public synchronized void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public synchronized String getRoomId() {
        return roomId;
    }

    private boolean leadsIntoWatchedRoom(PushPopWindowBean bean) {
        return !TextUtils.isEmpty(roomId)
                && ((bean.scheme != null && bean.scheme.contains(roomId))
                || (bean.schemeHalf != null && bean.schemeHalf.contains(roomId)));
    }

    public void enqueue(PushPopWindowBean bean) {
        if (bean == null) {
            return;
        }
        synchronized (this) {
            int at = 0;
            while (at < queue.size() && queue.get(at).weight >= bean.weight) {
                at++;
            }
            queue.add(at, bean);
        }
        next();
    }

    private void next() {
        long delay;
        synchronized (this) {
            if (current != null || queue.isEmpty()) {
                return;
            }
            current = queue.get(0);
            delay = Math.max(0, current.delay_time_show) * 1000L;
        }
        handler.postDelayed(showHead, delay);
    }

    private void postHead() {
        PushPopWindowBean bean;
        synchronized (this) {
            if (queue.isEmpty() || current == null) {
                current = null;
                return;
            }
            bean = queue.remove(0);
            current = bean;
            if (leadsIntoWatchedRoom(bean)) {
                current = null;
                bean = null;
            }
        }
        if (bean == null) {
            next();
            return;
        }
        SnackBarBean event = new SnackBarBean();
        event.snackbar = new ArrayList<BasePushMessage>();
        event.snackbar.add(bean);
        EventBusManager.getInstance().getEventBus().post(event);
        handler.postDelayed(showNext, Math.max(0, bean.getDismissTimeout()));
    }

    /** Leaving the live room: the banner on screen (or about to be) goes, the room is forgotten, the next push follows. */
    public void dismiss() {
        synchronized (this) {
            handler.removeCallbacks(showHead);
            handler.removeCallbacks(showNext);
            if (current != null && !queue.isEmpty() && queue.get(0) == current) {
                queue.remove(0);
            }
            current = null;
            roomId = null;
        }
        next();
    }
}
