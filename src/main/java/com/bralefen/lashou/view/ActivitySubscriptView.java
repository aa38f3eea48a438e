package com.bralefen.lashou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.bralefen.R;
import com.bralefen.bean.RenqiRedPacketInfo;
import com.bralefen.bean.chat.BaseChat;
import com.bralefen.bean.chat.ChatActivityIcon;
import com.bralefen.bean.wallet.WorldRedPacketItemBean;
import com.bralefen.detail.refactor.LiveStateListener;
import com.bralefen.lashou.bean.ActivityIconBean;
import com.bralefen.lashou.bean.LashouSubscriptDefaultBean;
import com.bralefen.lashou.bean.LashouSubscriptTangramBean;
import com.bralefen.lashou.bean.LiveCustomActivityBean;
import com.bralefen.push.bean.BasePushMessage;
import com.prinono.zego.bean.LiveRoomConfigBean;
import com.prinono.zego.bean.Icon_list;

import java.util.ArrayList;
import java.util.List;

/**
 * The room's activity badge: a frame holding the carousel of activity icons
 * (ActivitySubscriptViewPager, id activity_subscript_viewpager) and handing the room's icons, red
 * packet times and chat icons on to it.
 */
public class ActivitySubscriptView extends FrameLayout {
    private final ActivitySubscriptViewPager viewPager;
    private LiveStateListener liveStateListener;
    private ActivitySubscriptViewPager.OnGetNewShowIconListListener newShowIconListener;
    private boolean hasMoreActivities;
    private String relateId;
    private String roomId;

    public ActivitySubscriptView(Context context) {
        this(context, null);
    }

    public ActivitySubscriptView(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ActivitySubscriptViewPager(context, null);
        viewPager.setId(R.id.activity_subscript_viewpager);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setRedPacketClickListener(ActivitySubscriptViewPager.onRedPacketClickListener listener) {
        viewPager.setRedPacketClickListener(listener);
    }

    public void addOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        viewPager.setPageListener(listener);
    }

    /** The anchor's id; the item pages open their activities with it. */
    public void setAnchorId(String anchorId) {
        viewPager.setSourceFrom(anchorId);
    }

    public void setRoomInfo(String relateId, String roomId) {
        this.relateId = relateId;
        this.roomId = roomId;
        viewPager.setSourceInfo(relateId, roomId);
    }

    /** Shows the icons and moves to position when it lies in the list. */
    public void setIconList(List<Icon_list> iconList, int position) {
        viewPager.updateIcons(iconList, position);
    }

    public void setRenqiRedPacketTime(long leftTime) {
        viewPager.updateRedPacketLeftTime(leftTime);
    }

    public void setWorldRedPacketTime(String time) {
        viewPager.updateWorldRedPacketTime(time);
    }

    public void configWorldRedPacketSkin(WorldRedPacketItemBean itemBean) {
        viewPager.updateWorldRedPacketBean(itemBean);
    }

    public void handleChatActivityIcon(ChatActivityIcon chatActivityIcon) {
        viewPager.applyChatIcon(chatActivityIcon);
    }

    public void setLiveStateListener(LiveStateListener liveStateListener) {
        this.liveStateListener = liveStateListener;
    }

    /** Stops what the item pages play. */
    public void stopAutoPlay() {
        viewPager.stopItems();
    }

    public void release() {
        viewPager.release();
    }

    /** Whether the room has more activities than the badge shows (its "more" button is shown). */
    public void setHasMoreActivities(boolean hasMoreActivities) {
        this.hasMoreActivities = hasMoreActivities;
    }

    public boolean hasMoreActivities() {
        return hasMoreActivities;
    }

    public void onWorldRedPacket(WorldRedPacketItemBean bean) {
        viewPager.addWorldRedPacket(bean);
    }

    /** A red packet of the room starts (or its state changes); the anchor does not share his own. */
    public void onRenqiRedPacket(RenqiRedPacketInfo packet, boolean isHost, boolean isStart) {
        if (packet != null) {
            viewPager.updateRedPacket(packet, isStart, !isHost);
        }
    }

    /** A custom activity pushed into the room is shown as one more item. */
    public void showCustomActivity(LiveCustomActivityBean bean) {
        if (bean == null || bean.mScriptBean == null) return;
        LashouSubscriptTangramBean tangram = new LashouSubscriptTangramBean();
        tangram.mScriptBean = bean.mScriptBean;
        viewPager.refreshTangramItem(tangram);
    }

    public void showTangramSubscript(LashouSubscriptTangramBean bean) {
        if (bean != null && bean.mScriptBean != null) {
            viewPager.refreshTangramItem(bean);
        }
    }

    /** The room's activity list: its tangram items replace the ones shown. */
    public void updateSubscriptList(List<? extends LashouSubscriptDefaultBean> beans, ActivityIconBean icon) {
        List<LashouSubscriptTangramBean> tangrams = new ArrayList<>();
        if (beans != null) {
            for (LashouSubscriptDefaultBean bean : beans) {
                if (bean instanceof LashouSubscriptTangramBean) tangrams.add((LashouSubscriptTangramBean) bean);
            }
        }
        viewPager.updateTangramBeans(tangrams);
    }

    /** The room's config gives the activity icons; true when it brought any to show. */
    public boolean setRoomConfig(LiveRoomConfigBean config, boolean show) {
        if (config == null || config.getIcon_list() == null || config.getIcon_list().isEmpty()) return false;
        viewPager.setIconList(config.getIcon_list());
        return show;
    }

    /**
     * Shows or hides the badge; a badge with nothing to show is not shown (false, nothing
     * changed).
     */
    public boolean applyVisibility(boolean show) {
        if (show && !viewPager.hasItems()) return false;
        setVisibility(show ? VISIBLE : GONE);
        return true;
    }

    /** A chat message that carries an activity icon goes to the badge. */
    public void onChatMessage(BaseChat chat) {
        if (chat instanceof ChatActivityIcon) {
            handleChatActivityIcon((ChatActivityIcon) chat);
        }
    }

    /** Pushes carry nothing the badge shows; its items come by chat and sync. */
    public void onPushMessage(BasePushMessage message) {
    }

    public void onLiveIdChanged(String liveId) {
        setRelateId(liveId);
    }

    public void onAuthorChanged(String authorId) {
        setAnchorId(authorId);
    }

    public void setRelateId(String relateId) {
        this.relateId = relateId;
        viewPager.setSourceInfo(relateId, roomId);
    }

    /** Hidden while the live links or PKs; shown again when it has items. */
    public void refreshState() {
        boolean busy = liveStateListener != null && (liveStateListener.isLinking() || liveStateListener.isPking());
        applyVisibility(!busy);
    }

    public void setNewShowIconListener(ActivitySubscriptViewPager.OnGetNewShowIconListListener listener) {
        this.newShowIconListener = listener;
    }
}
