/*
 * Shows the user's block list as a paged pull-to-refresh list. users backs the adapter and holds
 * either exactly one placeholder (headerItem type 0, emptyItem type 1, loadingItem type 2) or real
 * rows of FocusItem type 3, while userIds keeps the uids already shown so pages can be
 * de-duplicated. Each load starts a BlackListLoadTask with the handler and a page number; the
 * handler reports back through notifyRequestFailed and handleUserList with a request type, where
 * 10020 is handled as a refresh result and any other value as a load-more result. page counts the
 * last page received, and hasMore gates further load-more requests.
 */
package com.bralefen.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.bralefen.ActivityBase;
import com.bralefen.R;
import com.bralefen.main.me.UserBean;
import com.bralefen.user.listener.ListActionListener;
import com.bralefen.user.task.BlackListLoadTask;
import com.bralefen.views.listview.RefreshListView;
import com.bralefen.views.listview.RefreshListener;

import java.util.ArrayList;
import java.util.List;

public class ActivityBlackList extends ActivityBase implements ListActionListener,RefreshListener{

	
	private RefreshListView listView = null;
	private BlackListAdapter adapter = null;
	private List<FocusItem> users = null;
	private List<Integer> userIds = null;
	
	int page = 0;
	
	private FocusItem headerItem = null;
	private FocusItem emptyItem = null;
	private FocusItem loadingItem = null;
	
	private boolean hasMore = true;
	
	

	/**
	 * Created at field initialisation with this activity, before onCreate, so it exists before any
	 * load task is started.
	 */
	private Handler handler = new BlackListHandler(this);
	
	/**
	 * Ends the matching pull gesture, and if the list shows only a placeholder, replaces it with
	 * loadingItem and clears userIds; real rows already shown are kept.
	 */
	private void onRequestFailed(int requestType){
		if(requestType == 10020){
			listView.stopRefresh(false);
		}else{
			listView.stopLoadMore();
		}
		if(users.size() == 1 && (users.contains(headerItem) || users.contains(emptyItem) || users.contains(loadingItem))){
			userIds.clear();
			users.clear();
			users.add(loadingItem);
			adapter.notifyDataSetChanged();
		}
	}

	
	/**
	 * An empty or null result only swaps a lone placeholder for emptyItem, and marks the end of
	 * data for type 10021. A 10020 result replaces the whole list, resets page to 0, re-enables
	 * load-more and clears the no-more flag. Any other result increments page and appends only
	 * unseen uids. For example, with rows for uids 1-20 on screen, a page of uids 11-30 adds ten
	 * rows, while a page of uids 1-20 adds none, so hasMore becomes false and the list reports no
	 * more data.
	 */
	final void handleUserList(Message msg,int requestType) {
		if(requestType == 10020){
			listView.stopRefresh(true);
		}else{
			listView.stopLoadMore();
		}
		List<?> userList = (ArrayList<?>)msg.obj;
		
		if(userList == null || userList.size() == 0){
			if(users.size() == 1 && (users.contains(headerItem) || users.contains(emptyItem) || users.contains(loadingItem))){
				users.clear();
				userIds.clear();
				users.add(emptyItem);
				adapter.notifyDataSetChanged();
			}
			if(requestType == 10021){
				hasMore = false;
				listView.setNoMoreData(true);
			}
			return;
		}
		
		
		if(requestType == 10020){
			// Rows are built into temporary lists first so users and userIds are swapped together
			// after every cast has succeeded.
			List<FocusItem> tempUsers = new ArrayList<FocusItem>();
			List<Integer> tempUserIds = new ArrayList<Integer>();
			for(int i=0; i<userList.size(); i++){
				FocusItem item = new FocusItem(3);
				item.user = (UserBean)userList.get(i);
				tempUsers.add(item);
				tempUserIds.add(((UserBean)userList.get(i)).getUid());
			}
			users.clear();
			userIds.clear();
			users.addAll(tempUsers);
			userIds.addAll(tempUserIds);
			adapter.notifyDataSetChanged();
			page = 0;
			hasMore = true;
			listView.setNoMoreData(false);
			listView.setPullLoadEnable(true);
			return;
		}
		// page advances on every non-empty load-more result, even when all its users were
		// duplicates.
		page++;
		boolean added = false;
		for(int i=0; i<userList.size(); i++){
			UserBean user = (UserBean)userList.get(i);
			if(userIds.contains( user.getUid() ) == false){
				userIds.add(user.getUid());
				users.add(new FocusItem(3, user));
				added = true;
			}
		}
		
		hasMore = added;
		if(hasMore){
			listView.setNoMoreData(false);
		}else{
			listView.setNoMoreData(true);
		}
		
		
		// The adapter is notified only when rows were appended.
		if(added){
			adapter.notifyDataSetChanged();
		}
	}

	// Entry point for the list handler
	static void notifyRequestFailed(ActivityBlackList activity, int requestType) {
		activity.onRequestFailed(requestType);
	}
	
	/**
	 * The adapter shares the same users list object, so the list changes in this class followed by
	 * notifyDataSetChanged are what the screen shows.
	 */
	private void initData() {
		users = new ArrayList<FocusItem>();
		userIds = new ArrayList<Integer>();
		adapter = new BlackListAdapter(this,users);
		adapter.setListActionListener(this);
		headerItem = new FocusItem(0);
		emptyItem = new FocusItem(1);
		loadingItem = new FocusItem(2);
	}



	private void initViews() {
		
		listView = (RefreshListView) findViewById(R.id.list_black);
		listView.setAdapter(adapter);
		listView.setRefreshListener(this);
		listView.setPullRefreshEnable(true);
		// Load-more stays off until a 10020 result with users enables it, so an empty list cannot
		// trigger paging.
		listView.setPullLoadEnable(false);
	}
	
	/**
	 * Shows the header placeholder while page 0 is fetched; the reply replaces or swaps it in
	 * handleUserList.
	 */
	private void loadFirstPage(){
		users.add(headerItem);
		adapter.notifyDataSetChanged();
		page = 0;
		new BlackListLoadTask(this, handler, page).start();
	}

	/**
	 * Clears rows and uids before refetching page 0; hasMore and the no-more flag are reset only
	 * when a non-empty 10020 result arrives.
	 */
	@Override
	public void onRefresh() {
		users.clear();
		userIds.clear();
		users.add(headerItem);
		adapter.notifyDataSetChanged();
		page = 0;
		new BlackListLoadTask(this, handler, page).start();
	}

	@Override
	public void reloadList() {
		// Requests page 0 without clearing the current rows or uids.
		new BlackListLoadTask(this, handler, 0).start();
	}

	@Override
	public void onLoadMore() {
		if(hasMore){
			// Asks for the page after the last one received; page itself is advanced only when the
			// reply arrives.
			new BlackListLoadTask(this, handler, page + 1).start();
		}
	}

	/**
	 * 关闭
	 * 
	 * @param v
	 */
	public void close(View v) {
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_black_list);
		// initData must run first because initViews attaches the adapter it creates, and
		// loadFirstPage needs both before the reply reaches listView.
		initData();
		initViews();
		loadFirstPage();
	}
}
