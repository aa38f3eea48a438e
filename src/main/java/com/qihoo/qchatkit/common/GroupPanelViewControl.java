package com.qihoo.qchatkit.common;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.bralefen.views.TopBarView;
import com.qihoo.qchatkit.config.Constant;

/**
 * The panel that the chat dialog shows for a group: a see-through area on top (a tap closes the
 * dialog; none on a full page), a title bar whose back and close buttons close it, and the group's content below.
 */
abstract class GroupPanelViewControl {

    protected final FragmentActivity activity;
    protected final Constant.ChatViewType chatViewType;
    protected final long groupId;
    protected final int groupRole;
    protected final FrameLayout content;
    private final LinearLayout layout;
    private Runnable topTransparentClick;
    private Runnable backLeftClick;
    private Runnable closeRightClick;

    GroupPanelViewControl(FragmentActivity activity, Constant.ChatViewType chatViewType, long groupId, int groupRole, String title) {
        this.activity = activity;
        this.chatViewType = chatViewType;
        this.groupId = groupId;
        this.groupRole = groupRole;
        layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        View top = new View(activity);
        top.setOnClickListener(v -> run(topTransparentClick));
        // A full page (PORTRAIT) has no see-through area above the panel.
        top.setVisibility(chatViewType == Constant.ChatViewType.PORTRAIT ? View.GONE : View.VISIBLE);
        layout.addView(top, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f));
        TopBarView bar = new TopBarView(activity);
        bar.setBackgroundColor(Color.WHITE);
        bar.titleView.setText(title);
        bar.leftButton.setOnClickListener(v -> run(backLeftClick));
        bar.rightButton.setText(android.R.string.cancel);
        bar.rightButton.setVisibility(View.VISIBLE);
        bar.rightButton.setOnClickListener(v -> run(closeRightClick));
        layout.addView(bar);
        content = new FrameLayout(activity);
        content.setBackgroundColor(Color.WHITE);
        layout.addView(content, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 2f));
    }

    private static void run(Runnable click) {
        if (click != null) {
            click.run();
        }
    }

    public void setTopTransparentClick(Runnable click) {
        topTransparentClick = click;
    }

    public void setBackLeftClick(Runnable click) {
        backLeftClick = click;
    }

    public void setCloseRightClick(Runnable click) {
        closeRightClick = click;
    }

    public View getLayout() {
        return layout;
    }

    /** The panel keeps no back press for itself: the dialog handles it. */
    public boolean onBackPressed() {
        return false;
    }

    public void onDestroy() {
        topTransparentClick = null;
        backLeftClick = null;
        closeRightClick = null;
    }
}
