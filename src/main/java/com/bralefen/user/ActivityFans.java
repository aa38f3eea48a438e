/*
 * Shows the user's fans as a paged pull-to-refresh list where each row can be followed or
 * unfollowed. users backs the adapter and holds either one placeholder (headerItem type 0,
 * emptyItem type 1, loadingItem type 2) or real rows of FocusItem type 3, and userIds tracks shown
 * uids for de-duplication. FansLoadTask fetches a page and reports through the handler, which
 * calls the static deliver and notify methods; request type 10020 is handled as a refresh result
 * and any other value as load-more. The adapter also receives the handler, and follow results come
 * back through deliverFocusResult, which updates the row's focusedByMe flag.
 */
package com.bralefen.user;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.bralefen.BaseFragmentActivity;
import com.bralefen.R;
import com.bralefen.main.me.UserBean;
import com.bralefen.user.listener.ListActionListener;
import com.bralefen.user.task.FansLoadTask;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.listview.RefreshListView;
import com.bralefen.views.listview.RefreshListener;

import java.util.ArrayList;
import java.util.List;

public class ActivityFans extends BaseFragmentActivity implements ListActionListener,RefreshListener{

	
	private RefreshListView listView = null;
	private FansAdapter adapter = null;
	private List<FocusItem> users = null;
	private List<Integer> userIds = null;
	
	int page = 0;
	
	private FocusItem headerItem = null;
	private FocusItem emptyItem = null;
	private FocusItem loadingItem = null;
	
	private boolean hasMore = true;
	
	

	/**
	 * Created at field initialisation with this activity and passed both to load tasks and to the
	 * adapter, so list pages and follow results arrive on the same handler.
	 */
	private Handler handler = new FansHandler(this);
	
	/**
	 * Set to true in onDestroy before the superclass teardown runs.
	 */
	boolean destroyed = false; 
	
	/**
	 * Ends the pull gesture and swaps a lone placeholder for loadingItem; unlike the block list,
	 * userIds is left as it is here.
	 */
	private void onRequestFailed(int requestType){
		if(requestType == 10020){
			listView.stopRefresh(false);
		}else{
			listView.stopLoadMore();
		}
		if(users.size() == 1 && (users.contains(headerItem) || users.contains(emptyItem) || users.contains(loadingItem))){
			users.clear();
			users.add(loadingItem);
			adapter.notifyDataSetChanged();
		}
	}

	
	/**
	 * Null or empty results put emptyItem in place of a lone placeholder and, for type 10021, stop
	 * paging. A 10020 result replaces all rows, resets page to 0 and enables load-more, but leaves
	 * hasMore to onRefresh. Other results bump page and append only unseen uids, so a page made
	 * entirely of uids already shown sets hasMore false and shows no more data.
	 */
	private void handleUserList(Message msg,int requestType) {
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
			// The new rows and uids are collected before the shared lists are replaced, so both
			// lists change together.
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
			listView.setPullLoadEnable(true);
			return;
		}
		// page advances for every non-empty load-more reply, even one whose users were all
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
		
		
		if(added){
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * msg.arg1 carries success (nonzero means success) and msg.arg2 the target uid; focus tells
	 * whether the operation was follow or unfollow. On success the first row with that uid gets
	 * focusedByMe set to focus and the list redraws; a uid no longer in userIds gets the toast
	 * only.
	 */
	private void handleFocusResult(Message msg,boolean focus) {
		boolean success = (msg.arg1 == 0 ? false:true);
		int uid = msg.arg2;
		if(!success){
			ToastUtils.showTextRes(getApplicationContext(), R.string.toast_operation_failed);
		}else{
			if(focus){
				ToastUtils.showTextRes(getApplicationContext(), R.string.toast_focus_success);
			}else{
				ToastUtils.showTextRes(getApplicationContext(), R.string.toast_focus_cancel_success);
			}
			// Checking userIds first avoids scanning the rows when the uid is not listed.
			if(userIds.contains(uid) == true){
				for(int i=0; i<users.size(); i++){
					UserBean user = users.get(i).user;
					if(user.getUid() == uid){
						user.setFocusedByMe(focus);
						adapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}

	// Entry points for the list handler
	static void notifyRequestFailed(ActivityFans activity, int requestType) {
		activity.onRequestFailed(requestType);
	}

	static void deliverUserList(ActivityFans activity, Message msg, int requestType) {
		activity.handleUserList(msg, requestType);
	}

	static void deliverFocusResult(ActivityFans activity, Message msg, boolean focus) {
		activity.handleFocusResult(msg, focus);
	}
	
	private void initData() {
		users = new ArrayList<FocusItem>();
		userIds = new ArrayList<Integer>();
		// The adapter shares the users list and gets the handler so row actions can post their
		// results back here.
		adapter = new FansAdapter(this,users,handler);
		adapter.setListActionListener(this);
		headerItem = new FocusItem(0);
		emptyItem = new FocusItem(1);
		loadingItem = new FocusItem(2);
	}



	private void initViews() {
		
		listView = (RefreshListView) findViewById(R.id.list_fans);
		listView.setAdapter(adapter);
		listView.setRefreshListener(this);
		listView.setPullRefreshEnable(true);
		// Load-more stays disabled until a non-empty 10020 result turns it on.
		listView.setPullLoadEnable(false);
	}
	
	/**
	 * Shows the header placeholder while page 0 loads; the reply replaces or swaps it.
	 */
	private void loadFirstPage(){
		users.add(headerItem);
		adapter.notifyDataSetChanged();
		page = 0;
		new FansLoadTask(this, handler, page).start();
	}

	/**
	 * Resets rows, uids, hasMore and the no-more flag before refetching page 0, so paging can
	 * resume after a list that had reached its end.
	 */
	@Override
	public void onRefresh() {
		users.clear();
		userIds.clear();
		users.add(headerItem);
		adapter.notifyDataSetChanged();
		page = 0;
		hasMore = true;
		listView.setNoMoreData(false);
		new FansLoadTask(this, handler, page).start();
	}

	@Override
	public void reloadList() {
		// Refetches page 0 while the current rows and uids stay on screen.
		new FansLoadTask(this, handler, 0).start();
	}

	@Override
	public void onLoadMore() {
		// Requests the page after the last received one; page is advanced only when that reply is
		// handled.
		if(hasMore){
			new FansLoadTask(this, handler, page + 1).start();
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
	
	/**
	 * 0x00 means no enter animation for the activity being returned to, while this one leaves with
	 * push_up_out.
	 */
	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(0x00, R.anim.push_up_out);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new ActivityTransitionHelper(this).applyTransition(this,  R.anim.push_up_in, R.anim.push_down_out);
		setContentView(R.layout.activity_fans);
		// Order matters: initData creates the adapter that initViews attaches, and loadFirstPage
		// needs both before any reply reaches listView.
		initData();
		initViews();
		loadFirstPage();
	}
	
	
	@Override
	protected void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}
}
