package com.bralefen.bar.widget.heartstar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bralefen.bar.R;
import com.bralefen.utils.DisplayUtils;

/** The heart list's filter under its title bar button: all senders, or only the unread ones. */
public class BarHeartListFilterPopup extends PopupWindow {

    public interface HeartListFilterListener {
        void onFilterChanged(boolean isUnread);
    }

    private HeartListFilterListener filterListener;

    public BarHeartListFilterPopup(Context context) {
        super(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        content.addView(option(context, R.string.bar_heart_list_filter_all, false));
        content.addView(option(context, R.string.bar_heart_list_filter_unread, true));
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setOutsideTouchable(true);
        setFocusable(true);
    }

    private View option(Context context, int text, final boolean unread) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(Color.DKGRAY);
        int pad = DisplayUtils.dip2px(12);
        view.setPadding(pad * 2, pad, pad * 2, pad);
        view.setGravity(Gravity.CENTER);
        view.setOnClickListener(v -> {
            dismiss();
            if (filterListener != null) {
                filterListener.onFilterChanged(unread);
            }
        });
        return view;
    }

    public void setFilterListener(HeartListFilterListener filterListener) {
        this.filterListener = filterListener;
    }

    public void show(View anchor) {
        showAsDropDown(anchor);
    }
}
