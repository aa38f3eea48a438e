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
        public static Intent createIntent(Context context, LiveFeed feed, Events.VideoFrom from, int position, String sourceId,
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
        roomContainer = new FrameLayout(this);
        setContentView(roomContainer);
        if (feeds.isEmpty()) {
            finish();
        } else {
            switchRoom(0);
        }
    }

    /** The live being watched: the list's live on show (at first the one the list was opened on). */
    public LiveFeed getFeed() {
        return current < feeds.size() ? feeds.get(current) : null;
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
        int at = Math.min(current + 1, feeds.size());
        for (LiveFeed one : newPolicyFeeds) {
            if (one != null && !containsLive(one.relateid)) {
                feeds.add(at++, one);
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
        String relateId = getRelateId();
        List<LiveFeed> list = com.bralefen.live.WatchesPagerManager.getInstance().getFeeds(relateId);
        if (list != null && !list.isEmpty()) {
            feeds.clear();
            feeds.addAll(list);
            current = 0;
            for (int i = 0; i < feeds.size(); i++) {
                if (TextUtils.equals(relateId, feeds.get(i).relateid)) {
                    current = i;
                }
            }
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

    private int current;
    private FrameLayout roomContainer;
    /** The room on show: its page (the legacy PlayView) and the helpers kept for it. */
    private SimpleWatchWrapper simpleWatchWrapper;
    private final com.bralefen.faceu.FaceuController faceuController = new com.bralefen.faceu.FaceuController();

    public SimpleWatchWrapper getSimpleWatchWrapper() {
        return simpleWatchWrapper;
    }

    public com.bralefen.faceu.FaceuController getFaceuController() {
        return faceuController;
    }

    /**
     * Shows the list's live at index on a new room page. Its wrapper takes over the last room's
     * chat push support and event helper, and the room's chats and pushes go to the new page.
     */
    public void switchRoom(int index) {
        if (index < 0 || index >= feeds.size()) {
            return;
        }
        SimpleWatchWrapper cached = simpleWatchWrapper;
        releaseMode();
        if (cached != null && cached.playView != null) {
            cached.playView.release();
            roomContainer.removeView(cached.playView);
        }
        current = index;
        loading = true;
        syncData = null;
        SimpleWatchWrapper wrapper = new SimpleWatchWrapper(this, cached);
        wrapper.playView = new com.prinono.zego.PlayView(this);
        roomContainer.addView(wrapper.playView);
        wrapper.bindChatListener();
        simpleWatchWrapper = wrapper;
        if (feeds.get(index).isPRoom) {
            openPartyRoom(wrapper, feeds.get(index));
        } else if (feeds.get(index).isGame()) {
            openGameRoom(wrapper, feeds.get(index));
        }
    }

    /** The page's video layout (the page applies it once inflated), also the wrapper's. */
    private com.bralefen.live.layout.LiveLayoutManager setVideoLayout(SimpleWatchWrapper wrapper) {
        com.bralefen.live.layout.LiveLayoutDatas datas = new com.bralefen.live.layout.LiveLayoutDatas();
        datas.liveView = new com.bralefen.live.layout.LiveLayoutView(wrapper.playView, null);
        datas.setVideoViews(new ArrayList<>());
        com.bralefen.live.layout.LiveLayoutManager layoutManager = new com.bralefen.live.layout.LiveLayoutManager(datas);
        wrapper.playView.setLiveLayoutManager(layoutManager);
        wrapper.setLayoutManager(layoutManager);
        return layoutManager;
    }

    /**
     * A game live's feed: the legacy game room (GameBase) takes the page once the page is
     * inflated and has the room's render surface (its tuhao view comes with it), and is then the
     * screen's mode.
     */
    private void openGameRoom(SimpleWatchWrapper wrapper, LiveFeed feed) {
        com.prinono.zego.PlayView page = wrapper.playView;
        setVideoLayout(wrapper);
        page.inflateAsync(() -> {
            if (simpleWatchWrapper != wrapper) {
                return;
            }
            com.bralefen.detail.refactor.gamefeature.GameBase room = new com.bralefen.detail.refactor.gamefeature.GameBase();
            page.setRenderSurface(wrapper.getTargetScreenSurface(), null);
            room.setRootLayout(page);
            room.reset();
            com.bralefen.detail.refactor.gamefeature.GameStateBean state = new com.bralefen.detail.refactor.gamefeature.GameStateBean();
            state.mRelateId = feed.relateid;
            state.mAuthorBean = feed.author;
            state.mLiveFeed = feed;
            room.initData(state);
            modeDispatch.setCurrentMode(room);
        });
    }

    /**
     * A party room's feed: the legacy party room (LivePRoomBase) takes the page once the page is
     * inflated (on the page's video layout) and is then the screen's mode.
     */
    private void openPartyRoom(SimpleWatchWrapper wrapper, LiveFeed feed) {
        com.prinono.zego.PlayView page = wrapper.playView;
        com.bralefen.live.layout.LiveLayoutManager layoutManager = setVideoLayout(wrapper);
        page.inflateAsync(() -> {
            if (simpleWatchWrapper != wrapper) {
                return;
            }
            com.bralefen.detail.refactor.livefeature.LivePRoomBase room = new com.bralefen.detail.refactor.livefeature.LivePRoomBase();
            if (page.linkMicGroup != null) {
                page.linkMicGroup.setLayoutManager(layoutManager);
            }
            room.setRootLayout(page);
            com.bralefen.detail.refactor.livefeature.LiveStateBean state = new com.bralefen.detail.refactor.livefeature.LiveStateBean();
            state.mRelateId = feed.relateid;
            state.mAuthorBean = feed.author;
            state.mLiveFeed = feed;
            state.isPRoom = true;
            room.initData(state);
            modeDispatch.setCurrentMode(room);
        });
    }

    /** The legacy room (live or game) of the last page, if any, is released with it. */
    private void releaseMode() {
        if (modeDispatch.getCurrentMode() instanceof com.bralefen.detail.refactor.livefeature.LiveBase) {
            ((com.bralefen.detail.refactor.livefeature.LiveBase) modeDispatch.getCurrentMode()).release();
        } else if (modeDispatch.getCurrentMode() instanceof com.bralefen.detail.refactor.gamefeature.GameBase) {
            ((com.bralefen.detail.refactor.gamefeature.GameBase) modeDispatch.getCurrentMode()).releaseRoom();
            ((com.bralefen.detail.refactor.gamefeature.GameBase) modeDispatch.getCurrentMode()).destroy();
        }
        modeDispatch.setCurrentMode(null);
    }

    @Override
    protected void onDestroy() {
        releaseMode();
        if (playView() != null) {
            playView().release();
        }
        super.onDestroy();
    }

    private com.prinono.zego.PlayView playView() {
        return simpleWatchWrapper == null ? null : simpleWatchWrapper.playView;
    }

    /** Whether the room's page takes seat layouts: only a page with a video layout (a party room). */
    public boolean handleMicLayout(com.bralefen.live.layout.bean.LiveMicLayoutBean link) {
        return link != null && simpleWatchWrapper != null && simpleWatchWrapper.getLayoutManager() != null;
    }

    /** The room's seat layout: the page's video layout places the seats by it. */
    public void updateMicLayout(com.bralefen.live.layout.bean.LiveMicLayoutBean link) {
        com.bralefen.live.layout.LiveLayoutManager manager =
                simpleWatchWrapper == null ? null : simpleWatchWrapper.getLayoutManager();
        if (manager != null && manager.getCurrentLayout().getDatas() != null) {
            manager.getCurrentLayout().getDatas().setMicLayout(link);
            manager.getCurrentLayout().apply();
        }
    }

    public void onEmperorDragonBegin(com.bralefen.bean.chat.ChatEmperorDragonBegin begin) {
        if (playView() != null) {
            playView().onEmperorDragonBegin(begin);
        }
    }

    /** The emperor's dragon ended: the watchers' list drops its dragon entry. */
    public void onEmperorDragonEnd(com.bralefen.bean.chat.ChatEmperorDragonEnd end) {
        if (playView() != null && playView().userListAdapter != null) {
            playView().userListAdapter.updateEmperorDragon(false, null);
        }
    }

    public void onEmperorExit(com.bralefen.bean.chat.ChatEmperorExit exit) {
        if (playView() != null && exit != null) {
            playView().onEmperorExit(exit);
        }
    }

    /**
     * The emperor is worshipped: the emperor sees its own text when the message asks; the other
     * viewers see theirs while this live still shows worships to them.
     */
    public void onEmperorWorship(com.bralefen.bean.chat.ChatEmperorWorship worship) {
        if (playView() == null || worship == null || worship.userInfo == null) {
            return;
        }
        String content;
        java.util.HashMap<String, String> extra = null;
        if (TextUtils.equals(worship.userInfo.uid, com.bralefen.user.UserUtilsLite.getUserId())) {
            if (!worship.showEmperor) {
                return;
            }
            content = worship.contentEmperor;
        } else {
            if (!com.bralefen.user.UserUtilsLite.needShowEmperorWorship(getRelateId())) {
                return;
            }
            content = worship.contentUser;
            extra = new java.util.HashMap<>();
            extra.put("emperorUid", worship.userInfo.uid);
            extra.put("liveId", getRelateId() == null ? "" : getRelateId());
        }
        playView().onEmperorWorshipData(new com.bralefen.detail.emperor.EmperorWorshipData(content,
                worship.userInfo, worship.showTime, extra));
    }

    /** A viewer worships the emperor (status 1): the worship text shows while this live still shows them. */
    public void onUserWorship(com.bralefen.bean.chat.ChatUserWorship worship) {
        if (playView() == null || worship == null || worship.emperorStatus != 1
                || !com.bralefen.user.UserUtilsLite.needShowEmperorWorship(getRelateId())) {
            return;
        }
        playView().onEmperorWorshipData(new com.bralefen.detail.emperor.EmperorWorshipData(worship.contentUser,
                null, worship.showTime, null));
    }

    public void onContributeRank(com.bralefen.bean.chat.ChatContributeRankInfo info) {
        if (playView() != null && info != null) {
            playView().showContributeRankAsync(info);
        }
    }

    /** The room's sync: the page's external gift bar takes the room's gift sequence. */
    public void refreshBySyncData(MultiSyncData data) {
        com.prinono.zego.SyncValue value = data == null ? null
                : data.getSyncValue(com.prinono.zego.MultiSyncPull.KEY_EXTERNAL_GIFT_SEQUENCE);
        if (value != null && playView() != null && playView().giftSequenceManager != null) {
            playView().giftSequenceManager.onSequenceResponse(value.getBean(
                    com.bralefen.detail.refactor.livefeature.actionbar.bean.ExternalGiftSequenceBean.class));
        }
    }

    /**
     * The room on show switches to its combined stream, when this app's version is one the push
     * names; a push for another room is left.
     */
    public void updateCombineSn(boolean supported, String sn, String usign, String channel, String roomId) {
        LiveFeed feed = getFeed();
        if (supported && feed != null && !TextUtils.isEmpty(sn) && TextUtils.equals(roomId, feed.relateid)) {
            feed.setSn(sn);
        }
    }

    // ---- The legacy room (LiveBase) calls these on its host. ----

    /** The link members' settings (who has audio forbidden) from the room's sync. */
    private java.util.List<com.prinono.zego.bean.MemberSettingInfo> memberSettings;

    public void updateMemberSettings(java.util.List<com.prinono.zego.bean.MemberSettingInfo> settings) {
        memberSettings = settings;
    }

    /** A message of the room for the list screen (its H5 pages); logged for the screen's pages. */
    public void onLiveMessage(String message) {
        com.bralefen.utils.LivingLog.d("WatchesListActivity", "live message " + message);
    }
}
