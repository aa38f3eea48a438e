package com.bralefen.newimchat.main.chatadapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.imchat.chatadapter.ChatAdapter;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.views.GoldBorderRoundedView;

/**
 * Base of the outgoing image rows. They name the time header dateLayout/dateText (ids
 * dateLayoutId/dateTextId), the user's avatar avatarView and the row's user auchorBean: the same
 * fields as timeLayout/timeText, userPicView and anchor. Their listeners are set through
 * setAdapterListeners and their row view is read through getConvertView(showType).
 */
public class ChatRightImageHolder extends ChatRightHolder {

    public ChatRightImageHolder(Context context, int imShowType, int viewTag) {
        super(context, imShowType, viewTag);
    }

    protected LinearLayout getDateLayout() {
        return timeLayout;
    }

    protected void setDateLayout(LinearLayout layout) {
        timeLayout = layout;
    }

    protected TextView getDateText() {
        return timeText;
    }

    protected void setDateText(TextView view) {
        timeText = view;
    }

    protected int getDateLayoutId() {
        return timeLayoutId;
    }

    protected void setDateLayoutId(int id) {
        timeLayoutId = id;
    }

    protected int getDateTextId() {
        return timeTextId;
    }

    protected void setDateTextId(int id) {
        timeTextId = id;
    }

    protected GoldBorderRoundedView getAvatarView() {
        return userPicView;
    }

    protected void setAvatarView(GoldBorderRoundedView view) {
        userPicView = view;
    }

    protected AuchorBean getAuchorBean() {
        return anchor;
    }

    /** The user's own avatar beside the bubble, once the anchor is known. */
    protected void bindCommon(MessageChatEntry messageChat) {
        if (userPicView != null && anchor != null) {
            userPicView.setData(anchor, null, 0, 0);
        }
    }

    @Override
    public void setItemListeners(ChatAdapter.ChatAdapterOnclickListener onclickListener, ChatAdapter.ChatAdapterOnLongclickListener onLongclickListener) {
        setAdapterListeners(onclickListener, onLongclickListener);
    }

    /** setItemListeners under the name the image rows override. */
    public void setAdapterListeners(ChatAdapter.ChatAdapterOnclickListener onclickListener, ChatAdapter.ChatAdapterOnLongclickListener onLongclickListener) {
        super.setItemListeners(onclickListener, onLongclickListener);
    }

    @Override
    public View getItemView(int showType) {
        return getConvertView(showType);
    }

    /** getItemView under the name the image rows override. */
    public View getConvertView(int showType) {
        return super.getItemView(showType);
    }
}
