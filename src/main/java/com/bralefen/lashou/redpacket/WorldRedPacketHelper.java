package com.bralefen.lashou.redpacket;

import android.view.View;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.wallet.WorldRedPacketItemBean;
import com.bralefen.lashou.view.ActivitySubscriptViewPager;
import com.prinono.zego.bean.Icon_list;

/**
 * The world red packet page of the activity carousel (layout world_red_packet_view): the packet's
 * amount text and its countdown text. It puts itself in its page's tag, where the carousel finds it
 * to pass on new texts and beans; a tap goes to the red packet click listener.
 */
public class WorldRedPacketHelper {
    private final View itemView;
    private final TextView textView;
    private final TextView timeView;
    private WorldRedPacketItemBean bean;

    public WorldRedPacketHelper(View itemView) {
        this.itemView = itemView;
        this.textView = itemView.findViewById(R.id.world_red_packet_text);
        this.timeView = itemView.findViewById(R.id.world_red_packet_time);
        itemView.setTag(this);
    }

    /** Keeps the packet the page shows. */
    public void setBean(WorldRedPacketItemBean bean) {
        this.bean = bean;
    }

    /** Binds the page to its icon's texts and the click listener. */
    public void bind(Icon_list icon, final ActivitySubscriptViewPager.onRedPacketClickListener listener) {
        if (icon != null) {
            setText(icon.worldRedPacketText);
            setTimeText(icon.worldRedPacketTimeText);
        }
        itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onWorldRedPacketClick();
            }
        });
    }

    public void setText(String text) {
        textView.setText(text);
    }

    public void setTimeText(String timeText) {
        timeView.setText(timeText);
    }
}
