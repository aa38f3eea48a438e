package com.prinono.zego.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.bean.link.SlaveLink;

import java.util.ArrayList;
import java.util.List;

/** A PK dialog's row of anchors to choose from, scrolled sideways; pages are appended at its end. */
public class PKSelectUserListView extends FrameLayout {

    private final RecyclerView recyclerView;
    private final PKSelectUserListAdapter adapter = new PKSelectUserListAdapter();

    public PKSelectUserListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setAdapter(adapter);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** showWatching shows each anchor's audience; maxSelect anchors can be chosen at once. */
    public void setup(boolean showWatching, int maxSelect, PKSelectUserListAdapter.PKUsersClickListener listener) {
        adapter.setup(showWatching, maxSelect, listener);
    }

    public void setScrollListener(RecyclerView.OnScrollListener listener) {
        recyclerView.addOnScrollListener(listener);
    }

    public void setData(List<SlaveLink> links) {
        adapter.setData(links);
    }

    public void appendData(List<SlaveLink> links) {
        adapter.appendData(links);
    }

    public void clearData() {
        adapter.setData(null);
    }

    public int getDataCount() {
        return adapter.getItemCount();
    }

    /** The shown anchors themselves, so that a caller can merge the next page into them. */
    public List<SlaveLink> getDataList() {
        return adapter.getLinks();
    }

    public List<SlaveLink> getSelectedLinks() {
        return new ArrayList<>(adapter.getSelected());
    }

    public void clearSelection() {
        adapter.clearSelection();
    }
}
