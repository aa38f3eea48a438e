/*
 * Drives a two-page "prepare to go live" screen. onActivityCreated sizes the pages from the
 * display metrics, wires the click listeners, and hands this fragment to the
 * ScrollerRelativeLayout as its LiveModeListener. In ready mode, pressing the ready button fades
 * in the input panel, slides the button down and scrolls past page one. The scroller reports mode
 * changes through showLiveMode and showReadyMode. In live mode the same button checks the login
 * token and then launches LivingActivity with the toggles and the RecordSettings held in liveInfo.
 * The back text reverses the slide through slideInPanel, and each resume refreshes the share row
 * and starts a bind check.
 */
package com.bralefen.main;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.MyApplication;
import com.bralefen.R;
import com.bralefen.bind.BindChecker;
import com.bralefen.comment.CameraDialog;
import com.bralefen.account.AccountManager;
import com.bralefen.record.RecordSession;
import com.bralefen.record.RecordSettings;
import com.bralefen.living.LivingActivity;
import com.bralefen.login.MobileLoginActivity;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.ButtonWithFont;
import com.bralefen.views.LiveModeListener;
import com.bralefen.views.ScrollerRelativeLayout;
import com.bralefen.views.TextViewWithFont;
import com.stats.Analytics;

public class PrepareMainFragment extends Fragment implements View.OnClickListener, LiveModeListener {
	public static PrepareMainFragment newInstance() {
		PrepareMainFragment fragment = new PrepareMainFragment();
		
		// The arguments bundle stays empty, and nothing in this class reads it.
		Bundle bundle = new Bundle();
		fragment.setArguments(bundle);
		return fragment;
	}
	
	private View rootView = null;
	private TextView tvBack = null;
	private RelativeLayout layoutRoot = null;
	private RelativeLayout pageOne = null;
	private LinearLayout pageTwo = null;
	private ScrollerRelativeLayout scroller = null;
	RelativeLayout layoutInput = null;
	private EditText editContent = null;
	private LinearLayout layoutMenu = null;
	ButtonWithFont btnReadyLiving = null;
	/**
	 * True while the first page is showing; showLiveMode clears it, showReadyMode sets it, and
	 * both onClick and canStartLive branch on it.
	 */
	private boolean isReady = true;
	/**
	 * A reused buffer for getLocationOnScreen, so the slide offset is measured without a new
	 * array.
	 */
	private int[] tmpLocation = new int[2];
	private DisplayMetrics displayMetrics = null;
	/**
	 * The same value goes to the fade, the button slide and scroller.setScrollDuration, so the
	 * three movements run together.
	 */
	private int animDuration = 500;
	
	/**
	 * These toggles are sent as extras when going live; each starts on and flips when its row is
	 * clicked.
	 */
	private boolean canLocation = true;
	private boolean canRecord = true;
	private boolean canShare = true;
	private RelativeLayout layoutLocation = null;
	private RelativeLayout layoutPermit = null;
	private RelativeLayout layoutWeibo = null;
	private ImageView switchLocation = null;
	private ImageView switchPermit = null;
	private ImageView switchWeibo = null;
	TextViewWithFont tvLocation = null;
	/**
	 * startLiving launches only when this holds settings with non-empty relayId, sn, sig and
	 * playKey; it is cleared when LivingActivity returns result code 0.
	 */
	RecordSession liveInfo = null;
	
	/**
	 * Becomes true in onDestroy and is never reset.
	 */
	boolean destroyed = false;

	/**
	 * Needs rootView from onCreateView, which is why onActivityCreated calls it after the view
	 * exists.
	 */
	private void findViews() {
		layoutRoot = (RelativeLayout)rootView.findViewById(R.id.layout_root);
		layoutMenu = (LinearLayout)rootView.findViewById(R.id.layout_menu);
		tvBack = (TextView)rootView.findViewById(R.id.tv_back);
		pageOne = (RelativeLayout)rootView.findViewById(R.id.page_one);
		pageTwo = (LinearLayout)rootView.findViewById(R.id.page_two);
		scroller = (ScrollerRelativeLayout)rootView.findViewById(R.id.layout_scroller);
		layoutInput = (RelativeLayout)rootView.findViewById(R.id.layout_input);
		editContent = (EditText)rootView.findViewById(R.id.edit_content);
		btnReadyLiving = (ButtonWithFont)rootView.findViewById(R.id.btn_ready_living);
		layoutLocation = (RelativeLayout)rootView.findViewById(R.id.layout_location);
		layoutPermit = (RelativeLayout)rootView.findViewById(R.id.layout_permit);
		layoutWeibo = (RelativeLayout)rootView.findViewById(R.id.layout_weibo);
		switchLocation = (ImageView)rootView.findViewById(R.id.switch_location);
		switchPermit = (ImageView)rootView.findViewById(R.id.switch_permit);
		switchWeibo = (ImageView)rootView.findViewById(R.id.switch_weibo);
		tvLocation = (TextViewWithFont)rootView.findViewById(R.id.tv_location);
	}

	/**
	 * Page one is 1.1 times the screen width tall, page two is the screen height less 48 dp, and
	 * the root holds both plus another 48 dp. The button's top margin puts the centre of the 120
	 * dp button 48 dp below page one's height. Example at 1080x1920 with density 3: page one 1188,
	 * page two 1776, root 3108, button 360 tall with margin 1188 + 144 - 180 = 1152, and input
	 * panel 0.35 x 1080 = 378.
	 */
	private void adjustLayout() {
		int page1height = (int)(1.1f * displayMetrics.widthPixels);
		int page2height = (int)(displayMetrics.heightPixels - 48*displayMetrics.density);
		int rootHeight = (int)(page1height + page2height + 48*displayMetrics.density);

		ViewGroup.LayoutParams params = layoutRoot.getLayoutParams();
		params.height = rootHeight;
		layoutRoot.setLayoutParams(params);

		RelativeLayout.LayoutParams page1Params = (RelativeLayout.LayoutParams)pageOne.getLayoutParams();
		page1Params.height = page1height;
		pageOne.setLayoutParams(page1Params);

		RelativeLayout.LayoutParams page2Params = (RelativeLayout.LayoutParams)pageTwo.getLayoutParams();
		page2Params.height = page2height;
		pageTwo.setLayoutParams(page2Params);

		int buttonHeight = (int)(120*displayMetrics.density);
		int buttonMargin = (int)(page1height + 48*displayMetrics.density - buttonHeight/2);
		RelativeLayout.LayoutParams buttonParams = (RelativeLayout.LayoutParams)btnReadyLiving.getLayoutParams();
		buttonParams.topMargin = buttonMargin;
		btnReadyLiving.setLayoutParams(buttonParams);

		int inputHeight = (int)(0.35f * displayMetrics.widthPixels);
		LinearLayout.LayoutParams inputParams = (LinearLayout.LayoutParams)layoutInput.getLayoutParams();
		inputParams.height = inputHeight;
		layoutInput.setLayoutParams(inputParams);
	}
	
	/**
	 * Only a "sina" login turns sharing on, and only when the share row is first shown. Without a
	 * token sharing is off. Any other logged-in type leaves canShare as it was.
	 * Icons here are only ever set to chosen, never cleared, so a false flag keeps whatever icon
	 * is already showing.
	 */
	private void refreshShareState() {
		if (AccountManager.getInstance().getToken().isEmpty()) {
			layoutWeibo.setVisibility(View.GONE);
			canShare = false;
		} else {
			if (AccountManager.getInstance().getLoginType().equalsIgnoreCase("sina")
					&& layoutWeibo.getVisibility() != View.VISIBLE) {
				layoutWeibo.setVisibility(View.VISIBLE);
				canShare = true;
			}
		}
		
		if (canLocation) {
			switchLocation.setImageResource(R.drawable.chosen);
		}
		if (canRecord) {
			switchPermit.setImageResource(R.drawable.chosen);
		}
		if (canShare) {
			switchWeibo.setImageResource(R.drawable.chosen);
		}
	}
	
	/**
	 * Each call builds a new BindChecker and passes it a PrepareBindCallback bound to this
	 * fragment. It runs on every resume and again when startLiving finds incomplete settings.
	 */
	private void loadBindState() {
		BindChecker bindChecker = new BindChecker(getActivity());
		bindChecker.check(new PrepareBindCallback(this));
	}

	/**
	 * Uses editContent's window token, so the views must already be found.
	 */
	final void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager)editContent.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editContent.getWindowToken(), 0);
	}

	/**
	 * If anything is missing (null liveInfo, null settings, or an empty relayId, sn, sig or
	 * playKey), it shows a toast and starts a new bind check instead of launching. Otherwise the
	 * text, the three toggles and the session fields go to LivingActivity under request code 0,
	 * and onActivityResult handles that result in its non-login branches.
	 */
	private void startLiving() {
		if (liveInfo == null || liveInfo.getSettings() == null || TextUtils.isEmpty(liveInfo.getSettings().relayId)
				|| TextUtils.isEmpty(liveInfo.getSettings().sn) || TextUtils.isEmpty(liveInfo.getSettings().sig)
				|| TextUtils.isEmpty(liveInfo.getSettings().playKey)) {
			ToastUtils.showToast(getActivity(), "网速不给力，请稍后重试");
			loadBindState();
			return;
		}
		RecordSettings settings = liveInfo.getSettings();
		Intent i = null;
		i = new Intent(getActivity(), LivingActivity.class);
		i.putExtra("CONTENTS", editContent.getText().toString());
		i.putExtra("IS_CAN_RECORD", canRecord);
		i.putExtra("IS_CAN_SHARE", canShare);
		i.putExtra("IS_CAN_LOCATION", canLocation);
		i.putExtra("SN", settings.sn);
		i.putExtra("SIG", settings.sig);
		i.putExtra("PLAYKEY", settings.playKey);
		i.putExtra("RELAYID", settings.relayId);
		i.putExtra("SERVERS", settings.servers);
		i.putExtra("LOC", settings.location);
		startActivityForResult(i, 0);
	}

	@Override
	public void showLiveMode() {
		isReady = false;
		tvBack.setVisibility(View.VISIBLE);
		btnReadyLiving.setText("立即直播");
	}
	
	@Override
	public void showReadyMode() {
		isReady = true;
		tvBack.setVisibility(View.INVISIBLE);
		btnReadyLiving.setText("准备直播");
		layoutMenu.setVisibility(View.INVISIBLE);
	}
	
	/**
	 * True only in live mode with the scroller at rest.
	 */
	public boolean canStartLive() {
		return !isReady && scroller.isScrollFinished();
	}

	/**
	 * Both values are measured on the first expand and reused after that. Until then they are 0,
	 * so slideInPanel would neither move the button nor scroll.
	 */
	private int slideOffset = 0;
	private int pageOneHeight = 0;
	/**
	 * Reverses the expand in onClick. The input panel fades from opaque to clear, the button
	 * slides from slideOffset back to 0, MainActivity is told the panel collapsed, and the
	 * scroller moves up by page one's height. AnimationEndListener receives this fragment for the
	 * end of the fade.
	 */
	public void slideInPanel() {
		AlphaAnimation alpha = new AlphaAnimation(1, 0);
		alpha.setDuration(animDuration);

		// The panel is made visible so the fade-out runs on a shown view.
		layoutInput.setVisibility(View.VISIBLE);
		layoutInput.startAnimation(alpha);
		alpha.setAnimationListener(new AnimationEndListener(this));

		ObjectAnimator anim = ObjectAnimator.ofFloat(btnReadyLiving, "translationY", slideOffset, 0);
		anim.setDuration(animDuration);
		anim.start();

		FragmentActivity activity = getActivity();
		if (activity instanceof MainActivity) {
			((MainActivity)activity).onPrepareCollapsed();
		}
		
		scroller.scrollByOffset(-pageOneHeight);
	}
	
	@Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// Works on the views from onCreateView, so it must run after that method.
		super.onActivityCreated(savedInstanceState);
		
		displayMetrics = getResources().getDisplayMetrics();
		findViews();
		adjustLayout();

		// The share row starts gone and canShare starts false. The first refreshShareState
		// therefore turns sharing on only for a "sina" login, and its visibility check passes on
		// that first call.
		layoutWeibo.setVisibility(View.GONE);
		layoutInput.setVisibility(View.INVISIBLE);
		tvBack.setVisibility(View.INVISIBLE);
		layoutMenu.setVisibility(View.INVISIBLE);

		canShare = false;
		refreshShareState();

		scroller.setScrollDuration(animDuration);
		scroller.setLiveModeListener(this);

		btnReadyLiving.setOnClickListener(this);
		tvBack.setOnClickListener(this);
		layoutLocation.setOnClickListener(this);
		layoutPermit.setOnClickListener(this);
		layoutWeibo.setOnClickListener(this);
		editContent.setOnEditorActionListener(new EditorActionListener(this));
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.living_prepare_fragment, container, false);
        return rootView;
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
			this.liveInfo = null;
			this.editContent.setText("");
		} else if (resultCode == -1) {
			cameraDialog = new CameraDialog(getActivity(), R.style.CustomDialog, R.layout.dialog_camera);
			cameraDialog.show();
			cameraDialog.setListener(new CameraDialogListener(this));
		}
	}

	/**
	 * A new dialog is created on each -1 result, and its CameraDialogListener receives this
	 * fragment.
	 */
	CameraDialog cameraDialog = null;
	
	@Override
	public void onDestroy() {
		destroyed = true;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		FragmentActivity activity = null;
		switch (v.getId()) {
		case R.id.tv_back:
			// Ignored while scrolling or in ready mode, so the collapse only runs from a settled
			// live mode.
			if (!scroller.isScrollFinished()) {
				return;
			} else if (isReady) {
				return;
			} else {
				slideInPanel();
			}
			break;
		case R.id.layout_weibo:
			if (canShare) {
				switchWeibo.setImageResource(R.drawable.un_chosen);
			} else {
				switchWeibo.setImageResource(R.drawable.chosen);
			}
			canShare = !canShare;
			break;
		case R.id.layout_location:
			Analytics.onEvent(MyApplication.getInstance(), "record_location_click");
			if (canLocation) {
				switchLocation.setImageResource(R.drawable.un_chosen);
			} else {
				switchLocation.setImageResource(R.drawable.chosen);
			}
			canLocation = !canLocation;
			break;

		case R.id.layout_permit:
			Analytics.onEvent(MyApplication.getInstance(), "record_record_click");
			if (canRecord) {
				switchPermit.setImageResource(R.drawable.un_chosen);
			} else {
				switchPermit.setImageResource(R.drawable.chosen);
			}
			canRecord = !canRecord;
			break;
		case R.id.btn_ready_living:
			// Clicks during a scroll are dropped, so an expand and a start never overlap.
			if (!scroller.isScrollFinished()) {
				return;
			}
			if (isReady) {
				// slide input panel out...
				if (slideOffset == 0) {
					btnReadyLiving.getLocationOnScreen(tmpLocation);
					slideOffset = (int)(displayMetrics.heightPixels - 150
							- 120*displayMetrics.density - tmpLocation[1]);
				}
				layoutMenu.setVisibility(View.VISIBLE);

				// slide in animation start...
				AlphaAnimation alpha = new AlphaAnimation(0, 1);
				alpha.setDuration(animDuration);

				layoutInput.setVisibility(View.VISIBLE);
				layoutInput.startAnimation(alpha);

				ObjectAnimator anim = ObjectAnimator.ofFloat(btnReadyLiving, "translationY", 0, slideOffset);
				anim.setDuration(animDuration);
				anim.start();

				activity = getActivity();
				if (activity instanceof MainActivity) {
					((MainActivity)activity).onPrepareExpanded();
				}

				// Read from the params that adjustLayout set, so the scroll matches page one's
				// height.
				if (this.pageOneHeight == 0) {
					this.pageOneHeight = ((RelativeLayout.LayoutParams)pageOne.getLayoutParams()).height;
				}
				scroller.scrollByOffset(this.pageOneHeight);
			} else {

				hideKeyboard();

				// Without a token the user is sent to login with request 1014, and
				// onActivityResult starts the broadcast after a successful login.
				AccountManager accountManager = new AccountManager(getActivity());
				if (accountManager.getToken().isEmpty()) {
					Intent intent = new Intent(getActivity(), MobileLoginActivity.class);
					startActivityForResult(intent, 1014);
					Analytics.onEvent(MyApplication.getInstance(), "login_fullscreen_record_start");
					return;
				} else {
					startLiving();
				}
			}
			break;
		}
	}

	@Override
    public void onResume() {
    	// Each resume re-reads the account for the share row and starts a fresh bind check.
    	refreshShareState();
    	loadBindState();
        super.onResume();
    }
}
