package com.qihoo.qchatkit.adapter;

import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The recent messages of the group on its join page, one line each.
 */
public class GroupJoinHistoryMessagesAdapter extends BaseRVAdapter<String> {

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        TextView line = new TextView(viewGroup.getContext());
        line.setLayoutParams(new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT,
                RecyclerView.LayoutParams.WRAP_CONTENT));
        line.setSingleLine(true);
        line.setTextColor(0xFF666666);
        line.setTextSize(13);
        return new ViewHolder(line);
    }

    private static class ViewHolder extends BaseViewHolder<String> {

        ViewHolder(TextView itemView) {
            super(itemView);
        }

        @Override
        public void setModel(String message, int position) {
            ((TextView) contentView).setText(message);
        }
    }
}
