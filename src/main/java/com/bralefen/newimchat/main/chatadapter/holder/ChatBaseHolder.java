/*
 * Defines the contract that every chat row holder from ChatAdapterHelp meets. The adapter gets a
 * holder's view, binds a message entry and author data, and attaches click and long-click
 * listeners. The remaining getters report the holder's layout, type, position and click tag keys.
 */
package com.bralefen.newimchat.main.chatadapter.holder;

import android.view.View;

import com.bralefen.bean.AuchorBean;
import com.bralefen.imchat.model.MessageChatEntry;
import com.bralefen.imchat.chatadapter.ChatAdapter;

public interface ChatBaseHolder {

    View getItemView(int position);

    int getLayoutId();

    int getViewType();

    void bind(MessageChatEntry messageChat, int position);

    void bindAuthor(AuchorBean auchorBean);
    void updateAuthor(AuchorBean auchorBean);

    void setClickListeners(ChatAdapter.ChatAdapterOnclickListener onclickListener, ChatAdapter.ChatAdapterOnLongclickListener onLongclickListener);

    int getPosition();

    void setChecked(boolean checked);

    int getClickTagKey();

    int getLongClickTagKey();

    int getLayoutMode();

    void setSecondAnchorBean(AuchorBean auchorBean);
}
