package com.prinono.zego.lianmaipk.view;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.R;

import java.util.ArrayList;
import java.util.List;

/** The recent PK searches; a tap hands the word to the listener. */
public class SearchPkHistoryAdapter extends RecyclerView.Adapter<SearchPkHistoryAdapter.Holder> {

    public interface OnItemClickListener {
        void onHistoryItemClick(String historyKey);
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(TextView itemView) {
            super(itemView);
        }
    }

    private final List<String> words = new ArrayList<>();
    private OnItemClickListener listener;

    void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    void setData(List<String> data) {
        words.clear();
        if (data != null) {
            words.addAll(data);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder((TextView) LayoutInflater.from(parent.getContext()).inflate(R.layout.pk_search_history_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final String word = words.get(position);
        ((TextView) holder.itemView).setText(word);
        holder.itemView.setOnClickListener(v -> {
            if (listener != null) {
                listener.onHistoryItemClick(word);
            }
        });
    }

    @Override
    public int getItemCount() {
        return words.size();
    }
}
