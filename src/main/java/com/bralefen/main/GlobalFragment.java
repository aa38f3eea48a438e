/*
 * Shows a pull-to-refresh list of global feed items held in the FeedManager singleton, and reloads
 * it on pull, on resume and on one event id. Each load goes through BindChecker with a
 * GlobalFeedCallback that carries an offset: 0 for a fresh load, or the manager's current offset
 * for the next page. onViewCreated wires the list, the adapter and the listeners, then starts one
 * GlobalRefreshThread, which onDestroy stops by clearing its running flag. The visible flag is
 * true after onResume and false after onPause or onDestroyView.
 */
package com.bralefen.main;

import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bralefen.R;
import com.bralefen.bind.BindChecker;
import com.bralefen.core.manager.DefaultResults;
import com.bralefen.core.manager.util.EventListener;
import com.bralefen.main.home.BaseFragment;
import com.bralefen.main.home.data.FeedManager;
import com.bralefen.main.home.util.TipsHelper;
import com.bralefen.views.listview.RefreshListView;
import com.bralefen.views.listview.RefreshListener;

public class GlobalFragment extends BaseFragment implements EventListener, RefreshListener {

	Handler handler;
	RefreshListView listView;
	GlobalFeedAdapter adapter;
	boolean visible = true;
	private ImageView followButton;

	private GlobalRefreshThread refreshTask;

	public static GlobalFragment newInstance() {
		GlobalFragment fragment = new GlobalFragment();
		fragment.setArguments(new Bundle());
		return fragment;
	}
	
	/**
	 * With 50 items and row 20 as the last visible row, the list jumps to row 6 and then
	 * smooth-scrolls to 0. With 5 items it only smooth-scrolls, and with an empty adapter it does
	 * nothing.
	 */
	final void scrollToTop(){
		int count = adapter.getCount();
		if(count>0){
			// jump close to the top first so the smooth scroll stays short
			if(count>6 && listView.getLastVisiblePosition()>6){
				listView.setSelection(6);
			}
			listView.smoothScrollToPosition(0);
		}
	}

	private void loadData(){
		new BindChecker(getActivity()).check(new GlobalFeedCallback(this, 0));
	}
	final void showTips(){
		TipsHelper.show(getActivity(), new GlobalTipsCallback(this));
	}
	@Override
    public Object onEvent(int msgId, Object... param) {
		switch(msgId){
		case 157286401:
			loadData();
			return Boolean.TRUE;
		}
		return DefaultResults.NONE;
	}
	
	public void setVisible(boolean visible){
		this.visible = visible;
	}

	@Override
	public void onRefresh() {
	    loadData();
	}

	@Override
	public void onLoadMore() {
		// Paging only runs while the manager reports a positive offset. At 0 or below, load-more
		// sends no request.
		int current = FeedManager.getInstance().getOffset();
		if(current>0){
			new BindChecker(getActivity()).check(new GlobalFeedCallback(this, current));
		}
	}

	public void refreshAdapter(){
		if(adapter!=null){
			adapter.notifyDataSetChanged();
		}
	}
	
	public boolean onBackPressed() {
		return false;
	}

	/** Ready once its list is shown. */
	@Override
	public boolean isReady() {
		return listView != null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The handler is created once per instance and is kept if onCreate runs again.
		if(handler==null){
			handler = new Handler();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		return (ViewGroup) inflater.inflate(R.layout.home_global_view, container, false);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(refreshTask!=null){
			refreshTask.running = false;
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		visible = false;
	}
	
	@Override
	public void onPause() {
		super.onPause();
		visible = false;
	}

	@Override
	public void onResume() {
		super.onResume();
		// On resume the fragment reloads only when its host is MainActivity with tab index 0.
		// Other hosts or tabs just set visible.
		if(getActivity()!=null){
			FragmentActivity activity = getActivity();
			if(activity instanceof MainActivity && ((MainActivity)activity).currentTabIndex==0){
				loadData();
			}
		}
		visible = true;
	}
	

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		followButton = (ImageView) view.findViewById(R.id.home_actionbar_follow);
		followButton.setOnClickListener(new GlobalFollowClickListener(this));
		
		listView = (RefreshListView) view.findViewById(R.id.home_global_listview);
		listView.setRefreshListener(this);
		listView.setOnItemClickListener(new GlobalItemClickListener(this));
		adapter = new GlobalFeedAdapter(getActivity());
		// The adapter is given the manager's own feed list, so notifyDataSetChanged in
		// refreshAdapter shows the manager's current contents.
		adapter.setData(FeedManager.getInstance().getFeeds());
		adapter.setOnItemActionListener(new GlobalItemActionListener(this));
		adapter.setOnItemMoreListener(new GlobalItemMoreListener(this));
		listView.setAdapter(adapter);
		
		// refreshTask is never reset to null, so the thread starts at most once per fragment, even
		// when the view is created again.
		if(refreshTask==null){
			refreshTask = new GlobalRefreshThread(this);
			refreshTask.start();
		}
	}

}
