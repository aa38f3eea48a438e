package com.bralefen.lashou.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.bralefen.R;
import com.bralefen.bean.chat.ChatActivityIcon;
import com.bralefen.bean.wallet.WorldRedPacketItemBean;
import com.bralefen.detail.refactor.LiveStateListener;
import com.prinono.zego.bean.Icon_list;

import java.util.List;

/**
 * The room's activity badge: a frame holding the carousel of activity icons
 * (ActivitySubscriptViewPager, id activity_subscript_viewpager) and handing the room's icons, red
 * packet times and chat icons on to it.
 */
public class ActivitySubscriptView extends FrameLayout {
    private final ActivitySubscriptViewPager viewPager;
    private LiveStateListener liveStateListener;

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
}
