/*
 * Runs a single-page "prepare to go live" screen whose buttons follow a PrepareState and whether
 * the option toolbar is showing. MyListenerRelativeLayout reports toolbar changes through
 * showToolbar and hideToolbar. Each of these records the change in errorShown and calls setState,
 * which shows exactly one of six buttons: one from the "up" set while the toolbar is hidden, one
 * from the plain set otherwise. btn_begin launches LivingActivity once the state is READY, going
 * through login first when there is no token, and btn_begin_up defers that same launch to
 * showToolbar. Both error buttons, and every resume, restart the bind check.
 */
package com.bralefen.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bralefen.MyApplication;
import com.bralefen.R;
import com.bralefen.FontHelper;
import com.bralefen.bind.BindChecker;
import com.bralefen.comment.CommentListener;
import com.bralefen.comment.MyListenerRelativeLayout;
import com.bralefen.account.AccountManager;
import com.bralefen.record.RecordSession;
import com.bralefen.record.RecordSettings;
import com.bralefen.living.LivingActivity;
import com.bralefen.login.MobileLoginActivity;
import com.bralefen.views.ButtonWithFont;
import com.bralefen.views.TextViewWithFont;
import com.stats.Analytics;

public class PrepareMainFragmentOld extends Fragment implements View.OnClickListener, 
	CommentListener {
	/**
	 * The log tag used by onResume.
	 */
	private final String TAG = "PrepareMainFragment";	
	public static PrepareMainFragmentOld newInstance() {
		PrepareMainFragmentOld fragment = new PrepareMainFragmentOld();
		
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		return fragment;
	}

	private RelativeLayout layoutLocSel, layoutPermitSel, layoutWeiboSel,
		layoutWeixinSel;

	private View adjustLine;
	private MyListenerRelativeLayout listenerLayout;
	private ImageView locChoose, permitChoose, weiboChoose;
	private TextViewWithFont tvLocation;
	EditText editText;
	ButtonWithFont btnBegin;
	private ButtonWithFont btnPrepare, btnError, btnBeginUp, btnPrepareUp, btnErrorUp;

	// 是否允许定位
	private boolean canLocation = true;
	// 是否允许录像回放
	boolean canRecord = true;
	// 是否允许分享到微博
	boolean canShare = true;
	/**
	 * Bound to the looper of the thread that constructs the fragment; onViewCreated posts
	 * DelayedInitTask to it.
	 */
	private Handler handler = new Handler();;
	/**
	 * Becomes true once onDestroy runs and is never reset.
	 */
	boolean destroyed = false;

	/**
	 * startLiving reads its settings; a null session or null settings blocks the launch.
	 */
	RecordSession liveInfo = null;
	
	/**
	 * True after hideToolbar and false after showToolbar; setState uses it to choose between the
	 * "up" buttons and the plain ones.
	 */
	private boolean errorShown = false;
	/**
	 * Set by btn_begin_up. It defers the start until showToolbar() runs.
	 */
	private boolean pendingStart = false;

	/**
	 * Shows one button for the given state and hides the other five, treating null as INIT. It
	 * only renders and never stores its argument in the field, which is why onActivityResult
	 * assigns the field before calling it. Example: READY with errorShown true leaves only
	 * btnBeginUp visible; with errorShown false, only btnBegin is visible.
	 */
	void setState(PrepareState state) {
		if (state == null) {
			state = PrepareState.INIT;
		}
		if (state == PrepareState.INIT) {
			if (errorShown) {
				btnPrepareUp.setVisibility(View.VISIBLE);
				btnBegin.setVisibility(View.GONE);
				btnPrepare.setVisibility(View.GONE);
				btnErrorUp.setVisibility(View.GONE);
				btnError.setVisibility(View.GONE);
				btnBeginUp.setVisibility(View.GONE);
			} else {
				btnPrepareUp.setVisibility(View.GONE);
				btnBegin.setVisibility(View.GONE);
				btnPrepare.setVisibility(View.VISIBLE);
				btnErrorUp.setVisibility(View.GONE);
				btnError.setVisibility(View.GONE);
				btnBeginUp.setVisibility(View.GONE);
			}
		} else if (state == PrepareState.READY) {
			if (errorShown) {
				btnPrepareUp.setVisibility(View.GONE);
				btnBegin.setVisibility(View.GONE);
				btnPrepare.setVisibility(View.GONE);
				btnErrorUp.setVisibility(View.GONE);
				btnError.setVisibility(View.GONE);
				btnBeginUp.setVisibility(View.VISIBLE);
			} else {
				btnPrepareUp.setVisibility(View.GONE);
				btnBegin.setVisibility(View.VISIBLE);
				btnPrepare.setVisibility(View.GONE);
				btnErrorUp.setVisibility(View.GONE);
				btnError.setVisibility(View.GONE);
				btnBeginUp.setVisibility(View.GONE);
			}
		} else if (state == PrepareState.ERROR) {
			if (errorShown) {
				btnPrepareUp.setVisibility(View.GONE);
				btnBegin.setVisibility(View.GONE);
				btnPrepare.setVisibility(View.GONE);
				btnErrorUp.setVisibility(View.VISIBLE);
				btnError.setVisibility(View.GONE);
				btnBeginUp.setVisibility(View.GONE);
			} else {
				btnPrepareUp.setVisibility(View.GONE);
				btnBegin.setVisibility(View.GONE);
				btnPrepare.setVisibility(View.GONE);
				btnErrorUp.setVisibility(View.GONE);
				btnError.setVisibility(View.VISIBLE);
				btnBeginUp.setVisibility(View.GONE);
			}
		}
	}
	/**
	 * The current state, starting at INIT. Within this class it is only reset to INIT in
	 * onActivityResult, and showToolbar and hideToolbar re-render it.
	 */
	PrepareState state = PrepareState.INIT;
	 
	/**
	 * Hands a new BindChecker an OldBindCallback bound to this fragment. It runs on each resume
	 * and on either error button.
	 */
	private void loadBindState() {
		BindChecker bindChecker = new BindChecker(getActivity());
		bindChecker.check(new OldBindCallback(this));		
	}
	
	/**
	 * Without a token the share row is hidden but canShare stays as it was. A "sina" login shows
	 * the row and sets canShare true on every call. The weixin row is always hidden, and the icons
	 * are only ever set to chosen.
	 */
	private void refreshShareState() {

		if (AccountManager.getInstance().getToken().isEmpty()) {
			layoutWeiboSel.setVisibility(View.GONE);
		} else {
			if (AccountManager.getInstance().getLoginType().equalsIgnoreCase("sina")) {
				layoutWeiboSel.setVisibility(View.VISIBLE);
				canShare = true;
			}
		}
		layoutWeixinSel.setVisibility(View.GONE);
		
		if (canLocation) {
			locChoose.setImageResource(R.drawable.chosen);
		}
		if (canRecord) {
			permitChoose.setImageResource(R.drawable.chosen);
		}
		if (canShare) {
			weiboChoose.setImageResource(R.drawable.chosen);
		}
	}

	
	final void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	/**
	 * Returns silently unless liveInfo has settings and the state is READY. The intent carries the
	 * text, the three toggles and the session fields, under request code 0.
	 */
	private void startLiving() {
		if (liveInfo == null || liveInfo.getSettings() == null || state != PrepareState.READY)
			return;
		RecordSettings settings = liveInfo.getSettings();
		Intent i = null;
		i = new Intent(getActivity(), LivingActivity.class);
		i.putExtra("CONTENTS",editText.getText().toString());
		i.putExtra("IS_CAN_RECORD",canRecord);
		i.putExtra("IS_CAN_SHARE", canShare);
		i.putExtra("IS_CAN_LOCATION",canLocation);
		i.putExtra("SN", settings.sn);
		i.putExtra("SIG", settings.sig);
		i.putExtra("PLAYKEY", settings.playKey);
		i.putExtra("RELAYID", settings.relayId);
		i.putExtra("SERVERS",settings.servers);
		i.putExtra("LOC", settings.location);
		startActivityForResult(i, 0);		
	}
	
	public PrepareListener listener = null;
	public void setListener(PrepareListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Needs onViewCreated to have run first, because tvLocation is found there.
	 */
	public void setLocationText(String location) {
		tvLocation.setText(location);
	}
	
	public boolean isCanLocation() {
		return this.canLocation;
	}
	
	public boolean isCanShare() {
		return this.canShare;
	}
	
	public boolean isCanRecord() {
		return this.canRecord;
	}
	
	@Override
	public void showToolbar() {

		FragmentActivity activity = getActivity();
		if (activity instanceof MainActivity) {
			((MainActivity)activity).onPanelShown();
		}
		
		AccountManager accountManager = new AccountManager(getActivity());
		String bindPlatform = accountManager.getLoginType();
		layoutLocSel.setVisibility(View.VISIBLE);
		layoutPermitSel.setVisibility(View.VISIBLE);
		if (bindPlatform.equalsIgnoreCase("sina")) {
			layoutWeiboSel.setVisibility(View.VISIBLE);
		}
		errorShown = false;
		setState(state);
		if (pendingStart) {
			if (accountManager.getToken().isEmpty()) {
				Intent intent = new Intent(getActivity(), MobileLoginActivity.class);
				startActivityForResult(intent, 1014);
				Analytics.onEvent(MyApplication.getInstance(), "login_fullscreen_record_start");
			} else {
				startLiving();
			}
			pendingStart = false;
		}
	}
	
	@Override
	public void hideToolbar() {

		FragmentActivity activity = getActivity();
		if (activity instanceof MainActivity) {
			((MainActivity)activity).onPanelHidden();
		}
		
		layoutLocSel.setVisibility(View.GONE);
		layoutPermitSel.setVisibility(View.GONE);
		layoutWeiboSel.setVisibility(View.GONE);
		errorShown = true;
		setState(state);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		final int loginRequestCode = 1014;
		final int loginResultCode = 1001;
		if (loginRequestCode == requestCode) {
			if (resultCode == loginResultCode) {
				refreshShareState();
				startLiving();
				Intent intent = new Intent("com.bralefen.broadcast.loginsucess");
				getActivity().sendBroadcast(intent);
			}
		} else if (resultCode == 0) {
			this.state = PrepareState.INIT;
			this.setState(state);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_loc_sel:
			Analytics.onEvent(MyApplication.getInstance(),"record_location_click");
			if (canLocation) {
				locChoose.setImageResource(R.drawable.un_chosen);
			} else {
				locChoose.setImageResource(R.drawable.chosen);
			}
			canLocation = !canLocation;
			break;
		case R.id.layout_permit_sel:
			Analytics.onEvent(MyApplication.getInstance(),"record_record_click");
			if (canRecord) {
				permitChoose.setImageResource(R.drawable.un_chosen);
			} else {
				permitChoose.setImageResource(R.drawable.chosen);
			}
			canRecord = !canRecord;
			break;
		case R.id.layout_weibo_sel:
        	if (canShare) {
        		weiboChoose.setImageResource(R.drawable.un_chosen);
        	} else {
        		weiboChoose.setImageResource(R.drawable.chosen);
        	}
            canShare = !canShare;
			break;
		case R.id.btn_begin_up:
			// The start only happens later, in showToolbar(). Hiding the keyboard comes first.
			hideKeyboard();
			pendingStart = true;
			break;
		case R.id.btn_error_up:
			loadBindState();
			break;
		case R.id.btn_begin:
			// Without a token this starts login with request 1014; otherwise it calls startLiving,
			// which still requires READY.
			hideKeyboard();
			AccountManager accountManager = new AccountManager(getActivity());
			if (accountManager.getToken().isEmpty()) {
				Intent intent = new Intent(getActivity(), MobileLoginActivity.class);
				startActivityForResult(intent, 1014);
				Analytics.onEvent(MyApplication.getInstance(), "login_fullscreen_record_start");
				return;
			} else {
				startLiving();
			}
			break;
		case R.id.btn_error:
			loadBindState();
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// Inflates without attaching to the container; the views are looked up in onViewCreated.
		return (ViewGroup) inflater.inflate(R.layout.living_prepare_frag_old,
				container, false);
	}

	@Override
	public void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Logs, then starts a new bind check each time the screen returns.
		Log.v(TAG, "onResume");		
		loadBindState();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		// Finds the views, applies FontHelper's typeface to the edit text, hides the share, weixin
		// and close rows, and wires the listeners.
		super.onViewCreated(view, savedInstanceState);

		listenerLayout = (MyListenerRelativeLayout) view.findViewById(R.id.rl_all);
		layoutLocSel = (RelativeLayout) view.findViewById(R.id.layout_loc_sel);
		layoutPermitSel = (RelativeLayout) view.findViewById(R.id.layout_permit_sel);
		layoutWeiboSel = (RelativeLayout) view.findViewById(R.id.layout_weibo_sel);
		layoutWeixinSel = (RelativeLayout) view.findViewById(R.id.layout_weixin_sel);

		adjustLine = (View) view.findViewById(R.id.adjust_line);

		locChoose = (ImageView) view.findViewById(R.id.loc_choose);
		permitChoose = (ImageView) view.findViewById(R.id.permit_choose);
		weiboChoose = (ImageView) view.findViewById(R.id.weibo_choose);
		
		tvLocation = (TextViewWithFont) view.findViewById(R.id.tv_loc);

		editText = (EditText) view.findViewById(R.id.edit);
		RelativeLayout layoutClose = (RelativeLayout) view.findViewById(R.id.rl_close);
		Button btnClose = (Button) view.findViewById(R.id.btn_close);
		btnBeginUp = (ButtonWithFont) view.findViewById(R.id.btn_begin_up);
		btnPrepareUp = (ButtonWithFont) view.findViewById(R.id.btn_prepare_up);
		btnErrorUp = (ButtonWithFont) view.findViewById(R.id.btn_error_up);
		btnBegin = (ButtonWithFont) view.findViewById(R.id.btn_begin);
		btnPrepare = (ButtonWithFont) view.findViewById(R.id.btn_prepare);
		btnError = (ButtonWithFont) view.findViewById(R.id.btn_error);

		editText.setTypeface(FontHelper.getTypeface());

		layoutWeiboSel.setVisibility(View.GONE);
		layoutWeixinSel.setVisibility(View.GONE);
		layoutClose.setVisibility(View.GONE);

		// Registers this fragment as the layout's CommentListener, whose callbacks are showToolbar()
		// and hideToolbar().
		listenerLayout.setKeyboardListener(this);
		
		layoutLocSel.setOnClickListener(this);
		layoutPermitSel.setOnClickListener(this);
		layoutWeiboSel.setOnClickListener(this);
		layoutWeixinSel.setOnClickListener(this);

		layoutClose.setOnClickListener(this);
		btnClose.setOnClickListener(this);
		btnPrepare.setOnClickListener(this);
		btnPrepareUp.setOnClickListener(this);
		btnBegin.setOnClickListener(this);
		btnBeginUp.setOnClickListener(this);
		btnError.setOnClickListener(this);
		btnErrorUp.setOnClickListener(this);

		editText.setOnEditorActionListener(new OldEditorActionListener(this));
		// DelayedInitTask receives this fragment and runs 100 ms later on handler.
		handler.postDelayed(new DelayedInitTask(this), 100);

		// canShare is set false before refreshShareState, so sharing stays off unless the login
		// type is "sina".
		canShare = false;
		refreshShareState();
	}
}
