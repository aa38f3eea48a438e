/*
 * Renders a viewType 16 row with a user's avatar, nickname, subtitle, an optional extra row and
 * the time row. bindData binds the views and then stores the entry's userId in personalId. The
 * row's own click listener, installed once in the constructor, reads personalId at tap time to
 * open that user's personal page. setClickListeners separately gives the content container the
 * adapter's click and long-click listeners.
 */
package com.bralefen.newimchat.main.chatadapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.glide.GlideImageLoader;
import com.bralefen.im.R;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.imchat.chatadapter.ChatAdapter;
import com.bralefen.resources.utils.Resource;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.views.GoldBorderRoundedView;

/**
 * 碰碰
 */
public class PengpengHolder extends ChatLeftHolder {
    private final View clickTarget;
    private final ImageView avatarImage;
    private final TextView nameText;
    private final TextView subtitleText;
    private final LinearLayout extraLayout;
    private final TextView extraText;

    /**
     * Rewritten on each bind of a viewType 16 entry, so a reused row opens the user of the message
     * it shows now. While it is empty, taps on the row do nothing.
     */
    private String personalId;

    public PengpengHolder(Context context, int viewType, int userId) {
        super(context, viewType, userId);
        itemView = LayoutInflater.from(context).inflate(R.layout.im_chat_pengpeng_row, null);
        clickTarget = itemView.findViewById(R.id.pengpeng_content_container);
        subContainer = (LinearLayout) itemView.findViewById(R.id.r0);
        subText = (TextView) itemView.findViewById(R.id.o0);
        avatarView = (GoldBorderRoundedView) itemView.findViewById(R.id.chat_avatar);
        avatarImage = (ImageView) itemView.findViewById(R.id.k4);
        nameText = (TextView) itemView.findViewById(R.id.l4);
        subtitleText = (TextView) itemView.findViewById(R.id.j4);
        extraLayout = (LinearLayout) itemView.findViewById(R.id.m0);
        extraText = (TextView) itemView.findViewById(R.id.p0);
        subTextId = R.id.o0;
        subContainerId = R.id.r0;

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(personalId)) {
                    ActivityJumpUtils.jumpPersonal(itemView.getContext(), personalId);
                }
            }
        });
    }

    private void bindPengpeng(MessageChatEntry data) {
        int avatarDefRid = com.bralefen.baseui.R.drawable.m3;
        int avatarRadius = Resource.INSTANCE.dp2px(2);
        // The first two radius arguments get 2dp and the last two get 0. The default avatar
        // drawable serves as both placeholder and error image.
        GlideImageLoader.Companion.getInstance().loadRoundCornerImage(data.avatarUrl, avatarImage, avatarRadius, avatarRadius, 0, 0, avatarDefRid, avatarDefRid);

        nameText.setText(data.nickname);

        subtitleText.setText(data.subtitle);
        if (data.showExtra) {
            extraLayout.setVisibility(View.VISIBLE);
            extraText.setText(data.extraValue);
        } else {
            extraLayout.setVisibility(View.GONE);
            extraText.setText("");
        }

        if (data.showTime) {
            subContainer.setVisibility(View.VISIBLE);
            subText.setText(data.timeText);
        } else {
            subContainer.setVisibility(View.GONE);
        }
        bindAvatar(data);
    }

    @Override
    public View getItemView(int viewType) {
        return itemView;
    }

    @Override
    public void setClickListeners(ChatAdapter.ChatAdapterOnclickListener clickListener, ChatAdapter.ChatAdapterOnLongclickListener longListener) {
        super.setClickListeners(clickListener, longListener);
        // Taps inside the container go to the adapter's listener rather than the row's own
        // listener, because the innermost clickable view takes the touch. The personal-page jump
        // fires only for taps outside the container.
        clickTarget.setOnClickListener(clickListener);
        clickTarget.setOnLongClickListener(longListener);

    }

    @Override
    public void bindData(MessageChatEntry data, int viewType) {
        if (data == null)
            return;
        // Entries of other types are skipped entirely, which leaves personalId as the previous
        // bind set it.
        if (data.viewType == 16) {
            bindPengpeng(data);
            personalId = data.userId;
        }
    }
}
