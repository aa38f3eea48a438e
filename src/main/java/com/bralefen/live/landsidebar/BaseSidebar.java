package com.bralefen.live.landsidebar;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A panel that slides in at the right edge of the landscape live room, the landscape form of the
 * bottom sheets of portrait. A subclass gives its content (a view of its own from
 * {@link #getContentView(Activity)}, or the layout {@link #getLayoutId()}), its width and
 * background colour, and finds its views in {@link #initView()}; all this happens when the
 * sidebar is created. A touch outside closes it.
 */
public abstract class BaseSidebar extends PopupWindow {

    protected Activity mContext;

    public BaseSidebar(Activity activity) {
        super(activity);
        mContext = activity;
        View content = getContentView(activity);
        if (content == null && getLayoutId() > 0) {
            content = LayoutInflater.from(activity).inflate(getLayoutId(), null, false);
        }
        setContentView(content);
        setWidth(getWindowWidth());
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        int bg = getBgColor();
        setBackgroundDrawable(new ColorDrawable(bg == 0 ? 0 : activity.getResources().getColor(bg)));
        setFocusable(true);
        setOutsideTouchable(true);
        initView();
    }

    /** The sidebar's layout; -1 when {@link #getContentView(Activity)} gives the content. */
    protected abstract int getLayoutId();

    /** A content view built by the subclass, or null to inflate {@link #getLayoutId()}. */
    protected View getContentView(Activity activity) {
        return null;
    }

    /** Width in px: a third of the screen's longer side unless the subclass says otherwise. */
    protected int getWindowWidth() {
        android.util.DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
        return Math.max(dm.widthPixels, dm.heightPixels) / 3;
    }

    /** Colour resource of the background (0: none). */
    protected int getBgColor() {
        return 0;
    }

    /** Finds the content's views; runs once, when the sidebar is created. */
    protected void initView() {
    }

    protected View findView(int id) {
        View content = getContentView();
        return content == null ? null : content.findViewById(id);
    }

    /** Shows the sidebar at the right edge of the activity's window. */
    public void show(boolean fullScreen) {
        if (isShowing() || mContext == null || mContext.isFinishing()) {
            return;
        }
        setClippingEnabled(!fullScreen);
        showAtLocation(mContext.getWindow().getDecorView(), Gravity.END | Gravity.TOP, 0, 0);
    }

    public void show() {
        show(true);
    }
}
