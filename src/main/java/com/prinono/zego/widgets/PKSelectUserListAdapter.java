package com.prinono.zego.widgets;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.R;
import com.bralefen.bean.link.SlaveLink;

import java.util.ArrayList;
import java.util.List;

/**
 * The anchors of a PK dialog's list (PKSelectUserListView): a tap selects an anchor, at most
 * maxSelect at a time (the oldest choice gives way), and the listener hears the new count.
 */
public class PKSelectUserListAdapter extends RecyclerView.Adapter<PKSelectUserListAdapter.Holder> {

    public interface PKUsersClickListener {
        void onSelectedCountChanged(int count);
    }

    static class Holder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView watching;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.pk_select_user_name);
            watching = itemView.findViewById(R.id.pk_select_user_watching);
        }
    }

    private final List<SlaveLink> links = new ArrayList<>();
    private final List<SlaveLink> selected = new ArrayList<>();
    private boolean showWatching;
    private int maxSelect = 1;
    private PKUsersClickListener listener;

    void setup(boolean showWatching, int maxSelect, PKUsersClickListener listener) {
        this.showWatching = showWatching;
        this.maxSelect = Math.max(1, maxSelect);
        this.listener = listener;
    }

    List<SlaveLink> getLinks() {
        return links;
    }

    List<SlaveLink> getSelected() {
        return selected;
    }

    void setData(List<SlaveLink> data) {
        links.clear();
        selected.clear();
        if (data != null) {
            links.addAll(data);
        }
        notifyDataSetChanged();
    }

    void appendData(List<SlaveLink> data) {
        if (data == null || data.isEmpty()) {
            return;
        }
        int start = links.size();
        links.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    void clearSelection() {
        if (selected.isEmpty()) {
            return;
        }
        selected.clear();
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pk_select_user_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        final SlaveLink link = links.get(position);
        holder.name.setText(link.author == null ? "" : link.author.nickname);
        holder.watching.setVisibility(showWatching ? View.VISIBLE : View.GONE);
        holder.watching.setText(String.valueOf(link.watching));
        holder.itemView.setSelected(selected.contains(link));
        holder.itemView.setOnClickListener(v -> toggle(link));
    }

    private void toggle(SlaveLink link) {
        if (selected.contains(link)) {
            selected.remove(link);
        } else {
            if (selected.size() >= maxSelect) {
                selected.remove(0);
            }
            selected.add(link);
        }
        notifyDataSetChanged();
        if (listener != null) {
            listener.onSelectedCountChanged(selected.size());
        }
    }

    @Override
    public int getItemCount() {
        return links.size();
    }
}
