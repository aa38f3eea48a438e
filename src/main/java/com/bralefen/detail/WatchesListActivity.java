package com.bralefen.detail;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.bralefen.base.BaseActivity;
import com.bralefen.detail.refactor.ModeDispatch;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.statistics.Events;
import com.prinono.zego.MultiSyncData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The watch list screen: the lives a user can swipe through, opened on one of them. The room
 * pieces (play view, live features) ask it for the feed being watched, where it came from and the
 * room-wide state that pushes and sync data update.
 */
public class WatchesListActivity extends BaseActivity {

    static final String EXTRA_FEEDS = "watches_feeds";
    static final String EXTRA_POSITION = "watches_position";
    static final String EXTRA_FROM = "watches_from";
    static final String EXTRA_SOURCE_ID = "watches_source_id";
    static final String EXTRA_SOURCE_TYPE = "watches_source_type";

    private final List<LiveFeed> feeds = new ArrayList<>();
    private final Map<String, Integer> audioForbid = new HashMap<>();
    private int position;
    private String sourceTag = "";
    private String sourceId = "";
    private long enterTime;
    private boolean loading = true;
    private boolean enable = true;
    private String watchTotal;
    private MultiSyncData syncData;
    /** The mode (live or game room) the screen is in; the room pieces reach its state here. */
    public final ModeDispatch modeDispatch = new ModeDispatch();

    /** Builds the intents that open the watch screen (WatchesList2Activity, the one watch screen). */
    public static class WatchIntent {

        /**
         * Opens the watch screen on one live; position, source id and type say where in the caller's
         * list it was (the screen's list holds this live alone).
         */
        public static Intent a(Context context, LiveFeed feed, Events.VideoFrom from, int position, String sourceId,
                int sourceType) {
            List<com.bralefen.detail.watch.WatchItem> items = new ArrayList<>();
            items.add(com.bralefen.detail.watch.WatchItemKt.toLiveWatch(feed, false, false, false, 0L));
            return com.bralefen.dispatch.ActivityJumpCenter.watchScreenIntent(context, "watch_intent_" + sourceId, items,
                    from == null ? "" : from.name(), sourceId);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        enterTime = System.currentTimeMillis();
        Intent intent = getIntent();
        ArrayList<LiveFeed> list = intent.getParcelableArrayListExtra(EXTRA_FEEDS);
        if (list != null) {
            for (LiveFeed one : list) {
                if (one != null) {
                    feeds.add(one);
                }
            }
        }
        position = intent.getIntExtra(EXTRA_POSITION, 0);
        String from = intent.getStringExtra(EXTRA_FROM);
        sourceTag = from == null ? "" : from;
        String id = intent.getStringExtra(EXTRA_SOURCE_ID);
        sourceId = id == null ? "" : id;
        setContentView(new FrameLayout(this));
        if (feeds.isEmpty()) {
            finish();
        }
    }

    /** The live being watched: the first of the list (the one the list was opened on). */
    public LiveFeed getFeed() {
        return feeds.isEmpty() ? null : feeds.get(0);
    }

    public String getRelateId() {
        LiveFeed feed = getFeed();
        return feed == null ? null : feed.relateid;
    }

    /** The relate id as a number; 0 when there is no feed or the id is not numeric. */
    public long getFeedId() {
        String relateId = getRelateId();
        if (TextUtils.isEmpty(relateId)) {
            return 0;
        }
        try {
            return Long.parseLong(relateId);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public int getPosition() {
        return position;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getSourceTag() {
        return sourceTag;
    }

    public long getEnterTime() {
        return enterTime;
    }

    /** True until the room has reported its first sync data. */
    public boolean isLoading() {
        return loading;
    }

    public boolean isLandscapeMode() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public boolean isGameLive() {
        LiveFeed feed = getFeed();
        return feed != null && feed.isGame();
    }

    public boolean isPublicRoom() {
        LiveFeed feed = getFeed();
        return feed != null && !TextUtils.isEmpty(feed.getPublic_room_pull_url());
    }

    public void updateSyncData(MultiSyncData syncData) {
        this.syncData = syncData;
        loading = false;
    }

    public MultiSyncData getSyncData() {
        return syncData;
    }

    public void updateEnable(boolean isEnable) {
        enable = isEnable;
    }

    public boolean isEnable() {
        return enable;
    }

    /** Lives of another policy: the ones not in the list yet are added after the current one. */
    public void updatePolicyFeeds(int policy, List<LiveFeed> newPolicyFeeds) {
        if (newPolicyFeeds == null) {
            return;
        }
        for (LiveFeed one : newPolicyFeeds) {
            if (one != null && !containsLive(one.relateid)) {
                feeds.add(one);
            }
        }
    }

    private boolean containsLive(String relateId) {
        for (LiveFeed one : feeds) {
            if (TextUtils.equals(relateId, one.relateid)) {
                return true;
            }
        }
        return false;
    }

    public List<LiveFeed> getFeeds() {
        return feeds;
    }

    public void updateWatchList(String total, boolean resetCache) {
        watchTotal = total;
    }

    public String getWatchTotal() {
        return watchTotal;
    }

    public void setAudioForbid(String uid, int forbid) {
        if (uid != null) {
            audioForbid.put(uid, forbid);
        }
    }

    public boolean isAudioForbid(String uid) {
        Integer forbid = uid == null ? null : audioForbid.get(uid);
        return forbid != null && forbid != 0;
    }

    /**
     * A line the viewer sent from a room's quick chat (source names how): the event log counts it
     * as a hot-word send, as the input's hot-word menu does.
     */
    public void notifyWatchesList(String source, String content) {
        com.bralefen.statistics.EventAgentWrapper.onHitwordSendEvent(this, content);
    }

    /**
     * Takes the rooms of the list again from the pager's lists, which hold the room on show.
     */
    public void refreshWatchesList() {
        List<LiveFeed> list = com.bralefen.live.WatchesPagerManager.getInstance().getFeeds(getRelateId());
        if (list != null && !list.isEmpty()) {
            feeds.clear();
            feeds.addAll(list);
        }
    }

    /** The room's settings button opens the app's settings. */
    public void openWatchSettings() {
        startActivity(new Intent(this, com.bralefen.user.SettingActivity.class));
    }

    /** Where the viewer opened the chat input from ("聊天框", "快捷表情"), for the room's report. */
    public void reportInputEntrance(String entrance) {
        com.bralefen.statistics.EventAgentWrapper.onEvent(this, "live_input_entrance", "entrance", entrance);
    }

    // ---- The legacy room (LiveBase) calls these on its host. ----

    /** The link members' settings (who has audio forbidden) from the room's sync. */
    private java.util.List<com.prinono.zego.bean.MemberSettingInfo> memberSettings;

    public void updateMemberSettings(java.util.List<com.prinono.zego.bean.MemberSettingInfo> settings) {
        memberSettings = settings;
    }

    /** A message of the room for the list screen (its H5 pages); logged for the screen's pages. */
    public void onLiveMessage(String message) {
        com.bralefen.utils.LivingLog.debug("WatchesListActivity", "live message " + message);
    }
}
