/*
 * Shows the end-of-session screen with viewer and like counts, a follow button and a background
 * image. The play info, listener and optional image path must be supplied before the view is
 * created, because initViews reads playInfo.followState and replays counts stored by an earlier
 * showResult. Clicks follow the host, send guests to the login dialog, or pass exit choices to the
 * CommentFragmentListener, with finishing the activity as the fallback.
 */
package com.bralefen.comment;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.FontHelper;
import com.bralefen.MyApplication;
import com.bralefen.R;
import com.bralefen.account.AccountManager;
import com.bralefen.detail.CommentFragmentListener;
import com.bralefen.detail.stuPlayInfo;
import com.bralefen.image.ImageLoader;
import com.bralefen.login.LoginDialog;
import com.bralefen.user.task.FollowTask;
import com.bralefen.utils.ToastUtils;

import java.io.File;

public class FragmentFinish extends Fragment implements View.OnClickListener {

	private View resultLayout, returnHomeLayout;
	View focusedLayout, focusLayout;
	private TextView viewersText, loveText;
	private ImageView backgroundImage;
	private int viewers = 0, loveNum = 0;
	private LoginDialog loginDialog;
	CommentFragmentListener playResultListener;
	Context context;
	stuPlayInfo playInfo;
	public AccountManager accountManager;
	private String imagePath;

	public static FragmentFinish newInstance() {
		FragmentFinish f = new FragmentFinish();

		return f;
	}

	/**
	 * Counts are stored first so a call made before the views exist is not lost; initViews shows
	 * them again once the layout is ready.
	 */
	public void showResult(int viewers, int loveNum, int focused) {
		this.viewers = viewers;
		this.loveNum = loveNum;
		if (resultLayout == null || loveText == null || viewersText == null) {
			return;
		}
		if (focusedLayout != null) {
			// Both -1 and 1 hide the follow controls; any other value shows only focusLayout, and
			// focusedLayout stays hidden in every case.
			if (focused == -1) {
				focusedLayout.setVisibility(View.INVISIBLE);
				focusLayout.setVisibility(View.INVISIBLE);
			} else if (focused == 1) {
				focusedLayout.setVisibility(View.INVISIBLE);
				focusLayout.setVisibility(View.INVISIBLE);
			} else {
				focusedLayout.setVisibility(View.INVISIBLE);
				focusLayout.setVisibility(View.VISIBLE);
			}
		}
		backgroundImage.setVisibility(View.VISIBLE);
		refreshBackground();
		// Zero viewers hides the whole result block instead of showing 0.
		if (viewers == 0) {
			resultLayout.setVisibility(View.INVISIBLE);
		} else {
			resultLayout.setVisibility(View.VISIBLE);
			viewersText.setText(String.valueOf(viewers));
			loveText.setText(String.valueOf(loveNum));
		}
	}

	public void initViews(View rootView) {
		if (rootView == null) {
			return;
		}
		// Needs context, which onViewCreated sets just before calling this method.
		accountManager = new AccountManager(context);
		viewersText = (TextView) rootView.findViewById(R.id.tv_viewers);
		loveText = (TextView) rootView.findViewById(R.id.tv_love_num);
		resultLayout = rootView.findViewById(R.id.layout_result);
		backgroundImage = (ImageView) rootView.findViewById(R.id.img_background);
		focusLayout = rootView.findViewById(R.id.layout_focus);
		focusedLayout = rootView.findViewById(R.id.layout_focused);
		returnHomeLayout = rootView.findViewById(R.id.layout_returnhome);
		View closeLayout = rootView.findViewById(R.id.top_tv_close);

		// playInfo must already have been set through setPlayInfo.
		showResult(viewers, loveNum, playInfo.followState);
		focusLayout.setOnClickListener(this);
		returnHomeLayout.setOnClickListener(this);
		closeLayout.setOnClickListener(this);

	}

	public void setPlayResultListener(CommentFragmentListener l) {
		playResultListener = l;
	}

	public void setPlayInfo(stuPlayInfo i) {
		playInfo = i;
	}

	public void setImagePath(String downPath) {
		imagePath = downPath;
	}

	public void showLoginDialog(boolean mobileLogin) {
		// Only one login dialog exists at a time; an earlier one is dismissed first.
		dismissLoginDialog();
		loginDialog = new LoginDialog(context, LoginDialog.TYPE_DEFAULT);
		loginDialog.setMobileLogin(mobileLogin);
		loginDialog.setFragmentListener(playResultListener);
		loginDialog.show();
		loginDialog.setCancelable(true);
		loginDialog.setCanceledOnTouchOutside(true);
	}
	
	public FollowCallback followCallback = new FollowCallback(this);
	
	public void follow() {
		new FollowTask(getActivity(), followCallback, playInfo.uid).start();
	}

	public void loadBackground() {
		if (backgroundImage != null) {
			// Null URLs and URLs shorter than five characters are skipped, leaving the image
			// empty.
			if (playInfo.imageUrl == null || playInfo.imageUrl.length() < 5) {
				return;
			}

			ImageLoader.getInstance().displayImage(playInfo.imageUrl, backgroundImage, null);
		}
	}

	public void dismissLoginDialog() {
		if (loginDialog != null) {
			loginDialog.dismiss();
			loginDialog = null;
		}
	}


	public void refreshBackground() {
		// A local image file is preferred, with playInfo.imageUrl used when there is no path, the
		// file is missing or it cannot be decoded.
		if (imagePath == null) {
			loadBackground();
		} else {
			File file = new File(imagePath);
			if (!file.exists()) {
				loadBackground();
			} else {
				Bitmap bmap = FontHelper.loadBitmap(context, imagePath);
				// The file is deleted right after reading, so it serves one display; a later
				// refresh finds it missing and loads from the URL.
				file.delete();
				if(bmap == null) {
					loadBackground();
				}else{
					backgroundImage.setImageBitmap(bmap);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_focus:// 关注
			if (playInfo != null) {
				// followState 1 means the host is already followed, so only a toast appears.
				if (playInfo.followState == 1) {
					ToastUtils.showToast(context, "已关注过了");
				} else {
					// Accounts of type "youke" get the com.c.a.e call and the login dialog instead
					// of a follow request.
					if (accountManager.getAccountType().equals("youke")) {
                        com.c.a.e(MyApplication.getInstance(), "follow_play_stop_click");
						showLoginDialog(false);
					} else {
						follow();
					}
				}
			}
			break;
		case R.id.top_tv_close:
			// Without a listener, close finishes the host activity with the userinfo_bottom_out
			// exit animation.
			if (playResultListener != null) {
				playResultListener.onExit(false);
			} else {
				getActivity().finish();
				getActivity().overridePendingTransition(0, R.anim.userinfo_bottom_out);
			}
			break;

		case R.id.layout_returnhome:// 返回首页
			// Returning home does nothing when no listener is set.
			if (playResultListener != null) {
				playResultListener.onExit(true);
			}
			break;

		default:
			break;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_live_finish, container, false);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// context is set here, before initViews, because AccountManager and the login dialog are
		// built from it.
		context = getActivity();
		initViews(view);
		super.onViewCreated(view, savedInstanceState);
	}

}
