package com.bralefen.bar.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.constraint.ConstraintLayout;
import android.support.constraint.ConstraintSet;
import android.support.transition.TransitionManager;
import androidx.recyclerview.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bralefen.bar.R;
import com.bralefen.bar.adapter.BarChatAdapter;
import com.bralefen.bar.manager.BarNetManager;
import com.bralefen.bar.message.BarBaseChat;
import com.bralefen.bar.message.BarOfficeChat;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.views.gradual.DSTINDecoration;
import com.bralefen.views.gradual.GradualRecycleView;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

public class BarChatGroup {
    private ConstraintLayout root;
    private GradualRecycleView recycleView;
    private BarChatAdapter adapter;
    private int maxMessages = 1000;
    private int bottomBase = DisplayUtils.dip2px(50f);
    private TextView unreadTip;
    private int unreadCount = 0;
    private String unreadSuffix;
    private List<BarBaseChat> messages = new ArrayList<>();
    private ChatGroupListener chatListener;

    public BarChatGroup(ConstraintLayout parent) {
        unreadSuffix = StringUtilsLite.getString(R.string.views_unread_msg);
        root = parent;
        recycleView = parent.findViewById(R.id.bar_gradual_list);
        unreadTip = parent.findViewById(R.id.bar_chat_unread_tip);
        initViews(parent);
    }

    private void initViews(ConstraintLayout parent) {
        Context c = parent.getContext();
        adapter = new BarChatAdapter(c, messages);
        recycleView.setAdapter(adapter);
        ChatDecoration decoration = new ChatDecoration(c);
        recycleView.addItemDecoration(decoration);
        recycleView.addItemDecoration(new DSTINDecoration(recycleView));
        recycleView.setOnScrollToEndListener(new GradualRecycleView.OnScrollToEndListener() {
            @Override
            public void onScrollToEnd(boolean isEnd) {
                if (isEnd) {
                    if (unreadTip.getVisibility() != View.GONE) {
                        unreadCount = 0;
                        unreadTip.setVisibility(View.GONE);
                    }
                } else {
                    if (unreadCount > 0) {
                        if (unreadTip.getVisibility() != View.VISIBLE) {
                            unreadTip.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });
        unreadTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recycleView.setPaused(false);
                recycleView.smoothScrollToPosition(recycleView.getAdapter().getItemCount() - 1);
                unreadCount = 0;
                unreadTip.setVisibility(View.GONE);
            }
        });
    }

    public void resetBottomMargin() {
        ConstraintSet set = new ConstraintSet();
        set.clone(root);
        set.connect(R.id.bar_gradual_bottom, ConstraintSet.BOTTOM, root.getId(), ConstraintSet.BOTTOM, DisplayUtils.dip2px(190f));
        TransitionManager.beginDelayedTransition(root);
        set.applyTo(root);
    }

    public void setBottomOffset(int offset) {
        ConstraintSet set = new ConstraintSet();
        set.clone(root);
        set.connect(R.id.bar_gradual_bottom, ConstraintSet.BOTTOM, root.getId(), ConstraintSet.BOTTOM, bottomBase + offset);
        TransitionManager.beginDelayedTransition(root);
        set.applyTo(root);
    }

    public void addChat(BarBaseChat chat) {
        if (chat == null)
            return;
        messages.add(chat);
        adapter.notifyDataSetChanged();
        if (!recycleView.isPaused()) {
            if (recycleView.isScrollToEnd())
                recycleView.smoothScrollToPosition(messages.size() - 1);
        }
        updateUnread(1);
    }

    public void addSafeChat() {
        BarOfficeChat official = new BarOfficeChat();
        official.setMsg(StringUtilsLite.getString(R.string.bar_safe_chat));
        messages.add(0, official);
        adapter.notifyDataSetChanged();
        if (!recycleView.isPaused()) {
            if (recycleView.isScrollToEnd())
                recycleView.smoothScrollToPosition(messages.size() - 1);
        }
        updateUnread(0);
    }

    public void addOfficeChat(String text) {
        if (TextUtils.isEmpty(text))
            return;
        BarOfficeChat chat = new BarOfficeChat();
        chat.setMsg(text);
        addChat(chat);
    }

    public void addOfficeNotice(String text) {
        if (TextUtils.isEmpty(text))
            return;
        BarOfficeChat chat = new BarOfficeChat();
        chat.sub_type = 1;
        chat.setMsg(text);
        addChat(chat);
    }

    private void updateUnread(int delta) {
        if (recycleView.isScrollToEnd()) {
            unreadCount = 0;
            unreadTip.setVisibility(View.GONE);
        } else {
            unreadCount += delta;
            if (unreadCount == 0) {
                unreadTip.setVisibility(View.GONE);
            } else {
                String unread = unreadCount + unreadSuffix;
                unreadTip.setText(unread);
                unreadTip.setVisibility(View.VISIBLE);
            }
        }
    }

    public void show() {
        if (recycleView != null)
            recycleView.setVisibility(View.VISIBLE);
    }

    public void clearMessages() {
        messages.clear();
        adapter.notifyDataSetChanged();
        recycleView.setVisibility(View.GONE);
        unreadTip.setVisibility(View.GONE);
        unreadCount = 0;
    }

    public void sendBarRequest(String hcGroupId, String uid) {
        BarNetManager.sendBarRequest(hcGroupId, uid, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean baseBean) {
            }

            @Override
            public void onResponse(BaseBean bean) {
                if (bean != null && bean.errno == 0) {
                    if (chatListener != null)
                        chatListener.onRequestSuccess();
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String errmsg, BaseBean obj) {

            }
        });
    }

    public void setChatGroupListener(ChatGroupListener listener) {
        chatListener = listener;
    }

    public class ChatDecoration extends RecyclerView.ItemDecoration {
        private int bottomGap = DisplayUtils.dip2px(3f);

        public ChatDecoration(Context c) {
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            super.onDraw(c, parent, state);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.bottom = bottomGap;
        }
    }

    public interface ChatGroupListener {
        void onRequestSuccess();
    }
}
