/*
 * Shows a refreshable list of notices from the NoticeManager singleton, with a header that holds a
 * text input and a tappable title. onCreate applies a slide transition, sets the layout and calls
 * initViews, which builds the header, the list and the adapter. initViews also starts a Timer that
 * runs NoticeTimerTask every second, and requests the first page through BindChecker and a
 * NoticeListCallback with 0. Pull-to-refresh, load-more and refreshList each send a request with
 * 0. onDestroy cancels the timer.
 */
package com.bralefen.main;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bind.BindChecker;
import com.bralefen.main.home.data.NoticeManager;
import com.bralefen.main.home.notice.dialog.DialogShareFragment;
import com.bralefen.views.listview.RefreshListView;
import com.bralefen.views.listview.RefreshListener;

import java.util.Timer;

public class NoticeActivity extends FragmentActivity implements RefreshListener {

	public static final int NOTICE_REQUEST = 1009;

	EditText inputEdit;
	TextView titleView;

	RefreshListView listView;
	NoticeAdapter adapter;
	boolean visible = true;
	
	final void focusInput(){
		if(inputEdit!=null){
			inputEdit.requestFocus();
			InputMethodManager manager = (InputMethodManager) inputEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			// SHOW_FORCED keeps the keyboard up until it is hidden explicitly, for example by
			// hideKeyboard.
			manager.showSoftInput(inputEdit, InputMethodManager.SHOW_FORCED);
		}
	}
	
	private void hideKeyboard(){
		if(inputEdit!=null){
			InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			// Hiding uses the input's window token, so it only works while the header view is
			// attached.
			manager.hideSoftInputFromWindow(inputEdit.getWindowToken(), 0);
		}
	}

	private View headerView;

	private Timer refreshTimer;

	DialogShareFragment shareDialog;

	public void initViews() {
		createHeader();

		listView = (RefreshListView) findViewById(R.id.home_notice_listview);
		listView.setRefreshListener(this);
		listView.setOnItemClickListener(new NoticeItemClickListener(this));
		adapter = new NoticeAdapter(this);
		adapter.setData(NoticeManager.getInstance().getNotices());
		adapter.setOnItemActionListener(new NoticeItemActionListener(this));
		// The header is added before setAdapter, which older ListView versions require.
		listView.addHeaderView(headerView);
		listView.setAdapter(adapter);
		if(refreshTimer==null){
			refreshTimer = new Timer();
		}
		// NoticeTimerTask runs on the Timer's own background thread, first after 1000 ms and then
		// every 1000 ms, until onDestroy cancels it.
		refreshTimer.schedule(new NoticeTimerTask(this), 1000l, 1000l);
		new BindChecker(this).check(new NoticeListCallback(this,0));
	}

	@Override
	public void onRefresh() {
		new BindChecker(this).check(new NoticeListCallback(this,0));
	}

	@Override
	public void onLoadMore() {
		String current = NoticeManager.getInstance().getCursor();
		// A cursor of "-1" stops load-more. The cursor must be non-null because equals is called
		// on it. When more pages exist, the request passes 0, the same as a refresh.
		if(!current.equals("-1")){
			new BindChecker(this).check(new NoticeListCallback(this,0));
		}
	}
	
	public void createHeader() {
		// The header is inflated with no parent, so the list gives it its own layout params when
		// it is added.
		headerView = LayoutInflater.from(this).inflate(R.layout.notice_view_head, null);
		inputEdit = (EditText) headerView.findViewById(R.id.notice_view_head_edittext);
		inputEdit.addTextChangedListener(new NoticeTextWatcher(this));
		titleView = (TextView) headerView.findViewById(R.id.notice_view_head_Textview);
		titleView.setOnClickListener(new NoticeTitleClickListener(this));

	}

	public void refreshList() {
		if(listView!=null){
			// The list state is reset before the reload request is sent.
			listView.reset();
		}
		new BindChecker(this).check(new NoticeListCallback(this,0));
	}
	
	@Override
	public void finish() {
		super.finish();
		// The slide-out animation is set right after finish, so it applies to this exit.
		this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
	}
	
	public void onClickTopLeftListener(View view) {
		hideKeyboard();
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The transition is applied before setContentView, ahead of any view setup.
		new NoticeTransition(this).apply(this, R.anim.slide_in_right, R.anim.slide_out_left);
		setContentView(R.layout.home_notice_view);
		initViews();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		visible = false;
		if(refreshTimer!=null){
			// After cancel no further ticks are scheduled, and the field is set to null.
			refreshTimer.cancel();
			refreshTimer = null;
		}
	}
}
