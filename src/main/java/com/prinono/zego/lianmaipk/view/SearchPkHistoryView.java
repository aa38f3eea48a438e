package com.prinono.zego.lianmaipk.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** The PK fight dialog's list of recent searches. */
public class SearchPkHistoryView extends RecyclerView {

    private final SearchPkHistoryAdapter adapter = new SearchPkHistoryAdapter();

    public SearchPkHistoryView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
        setAdapter(adapter);
    }

    public void setOnItemClickListener(SearchPkHistoryAdapter.OnItemClickListener listener) {
        adapter.setOnItemClickListener(listener);
    }

    public void setData(List<String> words) {
        adapter.setData(words);
    }

    public void clear() {
        adapter.setData(null);
    }
}
