package com.bralefen.newimchat.main.chatadapter.holder;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.imchat.chatadapter.ChatAdapter;
import com.bralefen.imchat.model.MessageChatEntry;

/**
 * Base of the chat row holders. It keeps the row's context, show type and tag, the row view
 * built by the subclass, the time row (subContainer/subText and their ids) and the adapter's
 * listener pair. bind records the position and hands the entry to bindData, which each row
 * type overrides for the view types it shows.
 */
public abstract class ChatHolder implements ChatBaseHolder {

    protected Context context;
    protected int imShowType;
    protected int viewTag;

    // The row view and its time row. The rows of this package name them itemView/subContainer/
    // subText; the imchat rows and the AI text row name them rootView/timeLayout/timeText. Each
    // row sets and reads only its own set.
    protected View itemView;
    protected LinearLayout subContainer;
    protected TextView subText;
    protected int subTextId;
    protected int subContainerId;
    protected View rootView;
    protected LinearLayout timeLayout;
    protected TextView timeText;
    protected int timeTextId;
    protected int timeLayoutId;

    // The fish rows' message header (the entry's showHeader/headerText) and its ids.
    protected LinearLayout headerLayout;
    protected TextView headerTextView;
    protected int headerLayoutId;
    protected int headerTextViewId;

    protected AuchorBean anchor;
    protected AuchorBean secondAnchor;
    protected boolean whiteMode;

    protected ChatAdapter.ChatAdapterOnclickListener adapterClickListener;
    protected ChatAdapter.ChatAdapterOnLongclickListener adapterLongClickListener;

    private int position = -1;

    public ChatHolder(Context context, int imShowType, int viewTag) {
        this.context = context;
        this.imShowType = imShowType;
        this.viewTag = viewTag;
    }

    public int getViewTag() {
        return viewTag;
    }

    /** The layout mode the adapter built this row for (the last constructor argument). */
    @Override
    public int getLayoutMode() {
        return viewTag;
    }

    @Override
    public int getClickTagKey() {
        return com.bralefen.R.id.chat_holder_click_listener;
    }

    @Override
    public int getLongClickTagKey() {
        return com.bralefen.R.id.chat_holder_long_click_listener;
    }

    @Override
    public void setSecondAnchorBean(AuchorBean auchorBean) {
        secondAnchor = auchorBean;
    }

    @Override
    public int getLayoutId() {
        View row = itemView != null ? itemView : rootView;
        return row != null ? row.getId() : View.NO_ID;
    }

    @Override
    public int getViewType() {
        return imShowType;
    }

    @Override
    public void bind(MessageChatEntry messageChat, int position) {
        this.position = position;
        bindData(messageChat, position);
    }

    /** Fills the row from one entry; a row type binds only the view types it shows. */
    public void bindData(MessageChatEntry messageChat, int position) {
        bindMessage(messageChat, position);
    }

    /** bindData under the name the live-guide, fish-notice and prepare-info rows override. */
    public void bindMessage(MessageChatEntry messageChat, int position) {
    }

    // The live-guide, fish-notice and prepare-info rows name the row view convertView, the time
    // text textView and its id textViewId (beside timeLayout/timeLayoutId), and the row's user
    // author: the same fields as itemView, timeText, timeTextId and anchor.
    protected View getConvertView() {
        return itemView;
    }

    protected void setConvertView(View view) {
        itemView = view;
    }

    protected TextView getTextView() {
        return timeText;
    }

    protected void setTextView(TextView view) {
        timeText = view;
    }

    protected int getTextViewId() {
        return timeTextId;
    }

    protected void setTextViewId(int id) {
        timeTextId = id;
    }

    protected AuchorBean getAuthor() {
        return anchor;
    }

    // The fish guide row names the row's context mContext and its user owner, and overrides
    // getItemView under the name getView.
    protected Context getMContext() {
        return context;
    }

    protected AuchorBean getOwner() {
        return anchor;
    }

    public View getView(int showType) {
        return itemView;
    }

    @Override
    public View getItemView(int showType) {
        return getView(showType);
    }

    // The fish-change row names its time header titleLayout/titleText (ids layout_chat_time and
    // txt_chat_time) and its row view contentView: the same fields as timeLayout/timeText and
    // itemView.
    protected LinearLayout getTitleLayout() {
        return timeLayout;
    }

    protected void setTitleLayout(LinearLayout layout) {
        timeLayout = layout;
    }

    protected TextView getTitleText() {
        return timeText;
    }

    protected void setTitleText(TextView view) {
        timeText = view;
    }

    protected int getTitleLayoutId() {
        return timeLayoutId;
    }

    protected void setTitleLayoutId(int id) {
        timeLayoutId = id;
    }

    protected int getTitleTextId() {
        return timeTextId;
    }

    protected void setTitleTextId(int id) {
        timeTextId = id;
    }

    protected View getContentView() {
        return itemView;
    }

    @Override
    public void bindAuthor(AuchorBean auchorBean) {
        setAnchor(auchorBean);
    }

    @Override
    public void updateAuthor(AuchorBean auchorBean) {
        setAnchor(auchorBean);
    }

    public void setAnchor(AuchorBean anchorBean) {
        anchor = anchorBean;
    }

    @Override
    public void setClickListeners(ChatAdapter.ChatAdapterOnclickListener onclickListener, ChatAdapter.ChatAdapterOnLongclickListener onLongclickListener) {
        adapterClickListener = onclickListener;
        adapterLongClickListener = onLongclickListener;
        setItemListeners(onclickListener, onLongclickListener);
    }

    /** Hands the adapter's listeners to the row's own views; the rows that take taps override it. */
    public void setItemListeners(ChatAdapter.ChatAdapterOnclickListener onclickListener, ChatAdapter.ChatAdapterOnLongclickListener onLongclickListener) {
    }

    /** Lets go of the adapter's listeners; rows that hold players or loaders free them too. */
    protected void release() {
        adapterClickListener = null;
        adapterLongClickListener = null;
    }

    @Override
    public int getPosition() {
        return position;
    }

    @Override
    public void setChecked(boolean checked) {
        View row = itemView != null ? itemView : rootView;
        if (row != null) {
            row.setActivated(checked);
        }
    }
}
