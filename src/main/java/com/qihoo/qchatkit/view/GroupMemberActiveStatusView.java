package com.qihoo.qchatkit.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.glide.GlideImageLoader;
import com.qihoo.qchat.model.QHGroupMemberActiveMark;

/**
 * A group member's badges in member lists: the owner or admin tag (by role) and the member's
 * activity mark (its icon; the "first" icon for the most active member).
 */
public class GroupMemberActiveStatusView extends LinearLayout {

    private final TextView roleView;
    private final ImageView markView;

    public GroupMemberActiveStatusView(Context context) {
        this(context, null);
    }

    public GroupMemberActiveStatusView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float d = getResources().getDisplayMetrics().density;
        roleView = new TextView(context);
        roleView.setTextSize(10);
        roleView.setTextColor(0xFFFFFFFF);
        roleView.setPadding((int) (4 * d), 0, (int) (4 * d), 0);
        roleView.setVisibility(GONE);
        addView(roleView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        markView = new ImageView(context);
        LayoutParams lp = new LayoutParams((int) (32 * d), (int) (16 * d));
        lp.leftMargin = (int) (4 * d);
        addView(markView, lp);
    }

    /** Role 1 (owner) shows "群主", role 2 (admin) "管理员"; other roles show no tag. */
    public void displayAdminIcon(int role) {
        if (role == 1) {
            roleView.setText("群主");
            roleView.setBackgroundColor(0xFFFF9500);
            roleView.setVisibility(VISIBLE);
        } else if (role == 2) {
            roleView.setText("管理员");
            roleView.setBackgroundColor(0xFF34C759);
            roleView.setVisibility(VISIBLE);
        } else {
            roleView.setVisibility(GONE);
        }
    }

    /** Shows the mark's icon (the first icon for the most active member); none hides it. */
    public void setData(QHGroupMemberActiveMark mark) {
        String url = mark == null ? null : (mark.isActiveFirst() && !TextUtils.isEmpty(mark.first_icon) ? mark.first_icon : mark.icon);
        if (TextUtils.isEmpty(url)) {
            markView.setVisibility(View.GONE);
            return;
        }
        markView.setVisibility(View.VISIBLE);
        GlideImageLoader.getInstance().load(url, markView);
    }
}
