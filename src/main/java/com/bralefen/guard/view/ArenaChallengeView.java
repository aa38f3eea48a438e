/*
 * Holds the arena challenge list. It inflates its layout and exposes the list, the title and
 * subtitle, the bottom view and the loading and error views as public fields for callers to fill.
 * It also sets the list up as a vertical list with a drawable divider between rows. The root
 * swallows clicks, and hiding the view scrolls the list back to its first row.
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
import com.bralefen.views.common.ViewError;
import com.bralefen.views.common.ViewLoading;

public class ArenaChallengeView extends RelativeLayout {

    private ConstraintLayout rootLayout;

    public RecyclerView recyclerList;

    public View bottomView;
    public TextView titleText;
    public TextView subtitleText;

    public ViewLoading loadingView;
    public ViewError errorView;

    public ArenaChallengeView(Context context, AttributeSet attrs) {
        super(context,attrs);

        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_arena_challenge, this, true);

        rootLayout = findViewById(R.id.arena_challenge_root);
        // The empty handler still makes the root clickable, so taps on blank areas stop here
        // instead of reaching the views underneath.
        rootLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 拦截点击事件，不向下层传递
            }
        });

        loadingView = findViewById(R.id.arena_challenge_loading);
        loadingView.setBackgroundResource(R.drawable.bg_arena_panel);
        errorView = findViewById(R.id.arena_challenge_error);
        errorView.setBackgroundResource(R.drawable.bg_arena_panel);

        subtitleText = findViewById(R.id.arena_challenge_subtitle);
        titleText = findViewById(R.id.arena_challenge_title);

        bottomView = findViewById(R.id.arena_challenge_bottom);

        recyclerList = findViewById(R.id.arena_challenge_list);

        // Replaces the default divider with the app's own drawable, drawn between the vertical
        // rows.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), android.widget.LinearLayout.VERTICAL);
        dividerItemDecoration.setDrawable(ContextCompat.getDrawable(getContext(),
                R.drawable.arena_list_divider));

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.VERTICAL);

        recyclerList.setLayoutManager(layoutManager);
        recyclerList.addItemDecoration(dividerItemDecoration);
    }

    /**
     * Any non-visible state resets the scroll position, so the list opens at its first entry the
     * next time it is shown.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);

        if(visibility != VISIBLE){
            recyclerList.scrollToPosition(0);
        }
    }
}
