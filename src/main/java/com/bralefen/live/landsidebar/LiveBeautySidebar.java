/*
 * Supplies the live_beauty_sidebar layout id to the base sidebar, looks up the
 * LiveBeautySidebarView inside it in initView, and passes a WeakHandler on to that view through
 * bindHandler.
 */
package com.bralefen.live.landsidebar;

import android.app.Activity;

import com.bralefen.base.WeakHandler;
import com.bralefen.baseui.R;
import com.bralefen.live.landsidebar.view.LiveBeautySidebarView;

public class LiveBeautySidebar extends BaseSidebar {
	public static final String TAG = "LiveBeautySidebar";
	
	private LiveBeautySidebarView beautyView;
	
	public LiveBeautySidebar(Activity activity) {
		super(activity);
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.live_beauty_sidebar;
	}
	
	@Override
	protected void initView() {
		beautyView = (LiveBeautySidebarView) findView(R.id.beauty_view);
	}
	
	/**
	 * Call only after initView has run, because beautyView is null until then.
	 */
	public void bindHandler(WeakHandler handler) {
		beautyView.setHandler(handler);
	}
	
}
