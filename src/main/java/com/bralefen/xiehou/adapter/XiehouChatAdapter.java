package com.bralefen.xiehou.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.xiehou.bean.HistoryMsgBean;

import java.util.ArrayList;
import java.util.List;

/** A meet card's chat: the room's last messages as "name: text", added one by one. */
public class XiehouChatAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Context context;
    private final List<HistoryMsgBean.MessagesBean> messages = new ArrayList<>();

    public XiehouChatAdapter(Context context) {
        this.context = context;
    }

    public void clear() {
        messages.clear();
        notifyDataSetChanged();
    }

    public void addMessage(HistoryMsgBean.MessagesBean message) {
        messages.add(message);
        notifyItemInserted(messages.size() - 1);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setShadowLayer(2, 1, 1, Color.BLACK);
        text.setPadding(16, 4, 16, 4);
        return new RecyclerView.ViewHolder(text) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        HistoryMsgBean.MessagesBean message = messages.get(position);
        ((TextView) holder.itemView).setText((message.nickname == null ? "" : message.nickname + ": ")
                + (message.content == null ? "" : message.content));
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }
}
