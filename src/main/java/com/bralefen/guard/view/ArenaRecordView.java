/*
 * Holds the arena record list. It inflates its layout and exposes the list, the header, the title
 * and subtitle and the loading, error and empty views as public fields. It sets the list up as a
 * vertical list with a drawable divider between rows. The empty view is configured once here as a
 * text-only message for a season with no records. The root swallows clicks, and hiding the view
 * scrolls the list back to its first row.
 */
package com.bralefen.guard.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.R;
import com.bralefen.views.common.ViewEmpty;
import com.bralefen.views.common.ViewError;
import com.bralefen.views.common.ViewLoading;

public class ArenaRecordView extends RelativeLayout {

    private ConstraintLayout rootLayout;

    public RecyclerView recordList;

    public View headerView;
    public TextView titleText;
    public TextView subtitleText;

    public ViewLoading loadingView;
    public ViewError errorView;
    public ViewEmpty emptyView;

    public ArenaRecordView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_arena_record, this, true);

        rootLayout = findViewById(R.id.arena_record_root);
        // The empty handler makes the root clickable, so taps on the panel do not fall through to
        // the views below.
        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拦截点击事件，不向下层传递
            }
        });

        loadingView = findViewById(R.id.arena_record_loading);
        loadingView.setBackgroundResource(R.drawable.bg_arena_panel);
        errorView = findViewById(R.id.arena_record_error);
        errorView.setBackgroundResource(R.drawable.bg_arena_panel);
        emptyView = findViewById(R.id.arena_record_empty);
        // The empty state is text only, with its message fixed here rather than passed in from
        // outside.
        emptyView.setShowIcon(false);
        // 空文案写死在这吧
        emptyView.setEmptyText("本赛季暂无记录");
        emptyView.setBackgroundResource(R.drawable.bg_arena_panel);

        titleText = findViewById(R.id.arena_record_title);
        subtitleText = findViewById(R.id.arena_record_subtitle);

        headerView = findViewById(R.id.arena_record_header);

        recordList = findViewById(R.id.arena_record_list);

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), android.widget.LinearLayout.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(),
                R.drawable.arena_list_divider));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        recordList.setLayoutManager(layoutManager);
        recordList.addItemDecoration(dividerItemDecoration);
    }

    /**
     * Any non-visible state resets the list to its first row, ready for the next time it is shown.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if(visibility != VISIBLE){
            recordList.scrollToPosition(0);
        }
    }
}
