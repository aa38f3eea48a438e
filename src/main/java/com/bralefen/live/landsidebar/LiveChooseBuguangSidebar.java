/*
 * Sidebar whose content is the live_choose_buguang_sidebar layout drawn over a transparent
 * background, exposing the choose_buguang_view child as a public field for callers to use
 * directly.
 */
package com.bralefen.live.landsidebar;

import android.app.Activity;
import android.view.View;

import com.bralefen.baseui.R;
import com.bralefen.live.hd.ChooseBuguangView;

/**
 * Sidebar on a transparent background that hosts a ChooseBuguangView; chooseBuguangView stays null
 * until initView runs.
 */
public class LiveChooseBuguangSidebar extends BaseSidebar {

    public ChooseBuguangView chooseBuguangView;

    public LiveChooseBuguangSidebar(Activity activity) {
        super(activity);
    }

    @Override
    protected int getBgColor() {
        // A transparent colour resource lets whatever is behind the sidebar show through around
        // the inflated layout.
        return android.R.color.transparent;
    }

    @Override
    protected View getContentView(Activity activity) {
        // Adds nothing to the base behaviour; the content still comes from the BaseSidebar
        // implementation.
        return super.getContentView(activity);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.live_choose_buguang_sidebar;
    }

    @Override
    protected void initView() {
        chooseBuguangView = (ChooseBuguangView) findView(R.id.choose_buguang_view);
    }
}
