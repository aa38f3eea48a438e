package com.bralefen.lashou.redpacket;

import android.view.View;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.RenqiRedPacketInfo;
import com.bralefen.lashou.view.ActivitySubscriptViewPager;
import com.prinono.zego.bean.Icon_list;

/**
 * The friends' share red packet page of the activity carousel (layout share_red_packet_view). It
 * puts itself in its page's tag, where the carousel finds it to pass on the left time and status;
 * a tap goes to the red packet click listener.
 */
public class ShareRedPacketHelper {
    private final View itemView;
    private final TextView timeView;

    public ShareRedPacketHelper(View itemView) {
        this.itemView = itemView;
        this.timeView = itemView.findViewById(R.id.share_red_packet_time);
        itemView.setTag(this);
    }

    /** Binds the page to its icon and the click listener. */
    public void bind(Icon_list icon, final ActivitySubscriptViewPager.onRedPacketClickListener listener) {
        if (icon != null && icon.renqiRedPacketInfo != null) {
            setInfo(icon.renqiRedPacketInfo);
        }
        itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onLiveShareRedPacketClick();
            }
        });
    }

    /** Shows the left time text. */
    public void setLeftTimeText(String leftTime) {
        timeView.setText(leftTime);
    }

    /** Shows the packet's left time while it is running; a finished packet shows none. */
    public void setInfo(RenqiRedPacketInfo info) {
        if (info.leftTime > 0) {
            setLeftTimeText(info.getLeftTimeStr());
        } else {
            setLeftTimeText("");
        }
    }
}
