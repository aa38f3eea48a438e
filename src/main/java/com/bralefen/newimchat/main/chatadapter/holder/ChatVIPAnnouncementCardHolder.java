/*
 * Renders an announcement card. bindData forwards entries whose own viewType is 44 to bindCard,
 * which fixes the card height, blanks every field and then fills the title, content, logo, time
 * and jump target from the JSON. jumpTarget is the only state onClick reads. The holder registers
 * itself as the row's click listener only once a non-empty "extends" object is found, and the
 * adapter's listeners are never used.
 */
package com.bralefen.newimchat.main.chatadapter.holder;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.glide.GlideImageLoader;
import com.bralefen.im.R;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.imchat.chatadapter.ChatAdapter;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.views.RadiusCardView;

import org.json.JSONObject;

/**
 * Announcement card for viewType 44, built from the "extends" object in the payload's text JSON.
 * Tapping it opens the target in the in-app web page.
 */
public class ChatVIPAnnouncementCardHolder extends ChatHolder implements View.OnClickListener {

    private RadiusCardView cardView;
    private TextView titleText;
    private TextView contentText;
    private TextView timeText;
    private TextView labelText;
    private ImageView logoImage;

    private int cardPadding = DisplayUtils.dip2px(15f)*2;
    /**
     * The card height keeps a 2.24:1 ratio to the card width, which is the screen width minus 15dp
     * on each side. For example, a 1080px screen at density 3 gives padding 90 and (1080 - 90) /
     * 2.24 = 441.96, truncated to 441px. Both values are computed once, when the holder is
     * created.
     */
    private int cardHeight = (int) ((DisplayUtils.getScreenWidth()-cardPadding)/2.24f);

    public ChatVIPAnnouncementCardHolder(Context context, int viewType, int userId) {
        super(context, viewType, userId);
        new StringBuilder().append("this.viewTag===").append(getViewTag());
        itemView = View.inflate(context, R.layout.im_chat_vip_announcement_row, null);
        logoImage = itemView.findViewById(R.id.p);
        cardView =itemView.findViewById(R.id.o);
        titleText =itemView.findViewById(R.id.v5);
        contentText =itemView.findViewById(R.id.u5);
        timeText =itemView.findViewById(R.id.z5);
        labelText =itemView.findViewById(R.id.A5);
        subContainer =itemView.findViewById(R.id.r);
        subText = itemView.findViewById(R.id.q);
        subTextId=R.id.q;
        subContainerId=R.id.r;
    }

    private void bindCard(MessageChatEntry entry) {
        ViewGroup.LayoutParams layoutParams = cardView.getLayoutParams();
        layoutParams.height =cardHeight;
        cardView.setLayoutParams(layoutParams);
        // Bad JSON or a missing payload is caught and logged. The card then stays empty.
        titleText.setText("");
        contentText.setText("");
        timeText.setText("");
        logoImage.setImageResource(com.bralefen.basecomponent.R.drawable.c);
        // Clearing jumpTarget means a tap on a row reused from an earlier card does nothing when
        // this payload yields no target.
        jumpTarget = null;
        try {
            JSONObject jsonObject =new JSONObject(entry.messageBean.getTextjson());
            if (jsonObject.has("extends")){
                JSONObject obj = jsonObject.optJSONObject("extends");
                // A missing, non-object or empty "extends" leaves the blank card from the reset
                // above and registers no click listener.
                if (obj != null && obj.length() > 0) {
                    String title =obj.optString("title");
                    String content = obj.optString("content");
                    String logo =obj.optString("logo");
                    long time =obj.optLong("create_time");
                    // An empty logo keeps the default drawable set above. Glide also uses that
                    // drawable as both placeholder and error image.
                    if (!TextUtils.isEmpty(logo)) {
                        GlideImageLoader.Companion.getInstance().loadImage(logo, logoImage, GlideImageLoader.ImageFitType.CenterCrop, com.bralefen.basecomponent.R.drawable.c, com.bralefen.basecomponent.R.drawable.c);
                    }
                   titleText.setText(TextUtils.isEmpty(title)?"":title);
                    contentText.setText(TextUtils.isEmpty(content)?"":content);
                    // create_time is in seconds and is scaled to milliseconds, so 1700000000
                    // becomes 1700000000000. A missing key gives 0 from optLong.
                    String time_text =TimeUtils.formatShowTime(time*1000L);
                    timeText.setText(TextUtils.isEmpty(time_text)?"":time_text);
                    itemView.setOnClickListener(this);
                    jumpTarget =obj.optString("target");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void setClickListeners(ChatAdapter.ChatAdapterOnclickListener clickListener, ChatAdapter.ChatAdapterOnLongclickListener longListener) {

    }

    @Override
    public View getItemView(int viewType) {
        if (viewType == 44) {
            return itemView;
        }
        return itemView;
    }

    @Override
    public void bindData(MessageChatEntry data, int viewType) {
        if (data == null)
            return;
        if (data.viewType == 44) {
            bindCard(data);
        }
    }

    private String jumpTarget;
    @Override
    public void onClick(View v) {
        if (TextUtils.isEmpty(jumpTarget)) {
            return;
        }
        JumpUtils.H5Inner.url(jumpTarget).start(context);
    }
}
