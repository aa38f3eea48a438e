package com.bralefen.knightgroup.adapter;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bralefen.knightgroup.bean.KnightCardRecord;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The rows of the knight-card records: each record as the server sent it, one "name: value" line
 * a field. A first page that comes with no rows and an error code tells the empty-error listener.
 */
public class KnightGroupCardRecordAdapter extends RecyclerListViewWrapper.RefreshAdapter<KnightCardRecord, KnightCardRecord> {

    public interface EmptyErrorListener {
        void onEmptyError(int errno);
    }

    private final EmptyErrorListener emptyErrorListener;
    private final List<JsonObject> records = new ArrayList<>();

    public KnightGroupCardRecordAdapter(AdapterLoadingView.Listener listener, EmptyErrorListener emptyErrorListener, Context context) {
        super(listener, context);
        this.emptyErrorListener = emptyErrorListener;
    }

    @Override
    protected void refreshData(KnightCardRecord data) {
        records.clear();
        if (data != null && data.list != null) {
            records.addAll(data.list);
        }
        if (records.isEmpty() && data != null && data.errno != 0 && emptyErrorListener != null) {
            emptyErrorListener.onEmptyError(data.errno);
        }
        notifyDataSetChanged();
    }

    @Override
    protected void appendData(KnightCardRecord data) {
        if (data != null && data.list != null) {
            records.addAll(data.list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getDataSize() {
        return records.size();
    }

    @Override
    protected FeedViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        TextView row = new TextView(parent.getContext());
        int pad = (int) (12 * parent.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        row.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new FeedViewHolder(row);
    }

    @Override
    protected void onBindItemViewHolder(FeedViewHolder holder, int position) {
        StringBuilder text = new StringBuilder();
        JsonObject record = records.get(position);
        if (record != null) {
            for (Map.Entry<String, JsonElement> field : record.entrySet()) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                JsonElement value = field.getValue();
                text.append(field.getKey()).append(": ")
                        .append(value != null && value.isJsonPrimitive() ? value.getAsString() : String.valueOf(value));
            }
        }
        ((TextView) holder.itemView).setText(text);
    }
}
