/*
 * Shows the host's avatar and, on tap, a detail panel with name, location, intro text, counts and
 * a follow toggle. setPlayInfo fills in the host details from the play info and starts a user-info
 * fetch. The follow, unfollow and fetch tasks all report to the same handler. Panel visibility
 * changes go to a PanelListener, and every click, whatever it did, is then passed to the
 * HostFocusListener.
 */
package com.bralefen.comment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bralefen.FontHelper;
import com.bralefen.R;
import com.bralefen.account.AccountManager;
import com.bralefen.detail.stuPlayInfo;
import com.bralefen.login.MobileLoginActivity;
import com.bralefen.main.me.UserBean;
import com.bralefen.user.task.FetchUserInfoTask;
import com.bralefen.user.task.FollowTask;
import com.bralefen.user.task.UnfollowTask;
import com.bralefen.views.TextViewWithFont;
import com.makeramen.roundedimageview.RoundedImageView;

public class HostFocusView extends RelativeLayout implements View.OnClickListener {
	/**
	 * 面板外部的点击布局
	 */
	private FrameLayout outsideLayout;
	Context context;
	/**
	 * 头像
	 */
	private RoundedImageView iconImage;
	private LayoutInflater inflater;
	/**
	 * 详情面板布局
	 */
	private RelativeLayout detailLayout;
	/**
	 * 关注文字和图标布局
	 */
	private LinearLayout focusButton;
	/**
	 * 图标
	 */
	private ImageView focusButtonImage;
	/**
	 * 关注字样
	 */
	private TextViewWithFont focusTipText;
	/**
	 * 姓名
	 */
	private TextViewWithFont nameText;
	/**
	 * 地点
	 */
	private TextViewWithFont locationText;
	/**
	 * 主播的内容
	 */
	private TextViewWithFont contentText;
	private TextViewWithFont fansText;
	private TextViewWithFont voteText;
	/**
	 * 点击监听
	 */
	private HostFocusListener l;
	/**
	 * 头部面板监听
	 */
	private PanelListener panelListener;
	/**
	 * 是否关注
	 */
	private boolean following = false;
	private stuPlayInfo playInfo;
	private Handler handler;
	UserBean host;

	public HostFocusView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);

	}

	public HostFocusView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initView(context);
	}

	public HostFocusView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Only 1 means following; any other value shows the follow button. The following flag decides
	 * whether the next button tap follows or unfollows.
	 */
	void updateFollowState(int follow) {
		if (follow == 1) {
			following = true;
			focusTipText.setTextColor(context.getResources().getColor(R.color.color_T3));
			focusTipText.setText("取消关注");
			focusButtonImage.setVisibility(View.GONE);
			focusButton.setBackgroundResource(R.drawable.detail_focus_btn_disable);
		} else {
			following = false;
			focusTipText.setTextColor(context.getResources().getColor(R.color.white));
			focusTipText.setText("关注");
			focusButtonImage.setVisibility(View.VISIBLE);
			focusButton.setBackgroundResource(R.drawable.bg_detail_focus_tips_btn_selector);
		}
	}

	private void initView(Context context) {
		handler = new HostFocusHandler(this);
		this.context = context;
		inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.comment_host_focus, this);
		outsideLayout = (FrameLayout) findViewById(R.id.outside);
		outsideLayout.setOnClickListener(this);
		iconImage = (RoundedImageView) findViewById(R.id.img_icon);
		iconImage.setOnClickListener(this);
		detailLayout = (RelativeLayout) findViewById(R.id.detail_layout);
		focusButton = (LinearLayout) findViewById(R.id.btn_focus);
		focusButton.setOnClickListener(this);
		focusButtonImage = (ImageView) findViewById(R.id.image_btn_focus);
		focusTipText = (TextViewWithFont) findViewById(R.id.tips_focus);
		nameText = (TextViewWithFont) findViewById(R.id.tips_name);
		locationText = (TextViewWithFont) findViewById(R.id.tips_location);
		contentText = (TextViewWithFont) findViewById(R.id.tips_text);
		fansText = (TextViewWithFont) findViewById(R.id.fans);
		voteText = (TextViewWithFont) findViewById(R.id.vote);
	}

	/**
	 * Empty content keeps the previous intro text; the fans label shows the viewers argument.
	 */
	void updateCounts(String contentFromStrToInt, int viewers, int likenumfromStrToInt) {
		if (!TextUtils.isEmpty(contentFromStrToInt)) {
			contentText.setText(contentFromStrToInt);
		}
		fansText.setText(String.valueOf(viewers));
		voteText.setText(String.valueOf(likenumfromStrToInt));
	}

	private void updateHostInfo(String url, String name, String location) {
		// The whole view becomes visible whenever host info is applied.
		setVisibility(View.VISIBLE);

		
		// A null bitmap from FontHelper.getBitmap falls back to the default head image.
		Bitmap bmap = FontHelper.getBitmap(url);
		if(bmap != null) {
			iconImage.setImageBitmap(bmap);
		}else{
			iconImage.setImageResource(R.drawable.head_default);
		}

		nameText.setText(name);
		// The check reads playInfo.location while the text uses the location argument; setPlayInfo
		// passes the same value for both. A null or empty location shows the placeholder.
		if (playInfo == null || playInfo.location == null || playInfo.location.length() < 1) {
			locationText.setText("我在：火星");
		} else {
			locationText.setText("我在：" + location);
		}

		// Needs playInfo set, which setPlayInfo does before calling here.
		updateFollowState(playInfo.followState);
	}

	private void showPanel() {
		outsideLayout.setVisibility(View.VISIBLE);
		detailLayout.setVisibility(View.VISIBLE);
		if (panelListener != null) {
			panelListener.onPanelVisibilityChanged(true);
		}
	}

	private void hidePanel() {
		outsideLayout.setVisibility(View.GONE);
		detailLayout.setVisibility(View.GONE);
		if (panelListener != null) {
			panelListener.onPanelVisibilityChanged(false);
		}
	}

	private void followHost() {
		new FollowTask(context, handler, playInfo.uid).start();
	}

	private void unfollowHost() {
		new UnfollowTask(context, handler, playInfo.uid).start();
	}

	public void setPanelListener(PanelListener l) {
		panelListener = l;
	}

	public void setListener(HostFocusListener l) {
		this.l = l;
	}

	public void setPlayInfo(stuPlayInfo i) {
		// Assigned before updateHostInfo because that method reads playInfo.
		playInfo = i;
		updateHostInfo(i.avatarUrl, i.nickname, i.location);
		// uid must be a decimal integer string, or Integer.parseInt throws NumberFormatException.
		new FetchUserInfoTask(context, handler, Integer.parseInt(i.uid)).start();
	}

	public boolean isPanelVisible() {
		return (detailLayout.getVisibility() == View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.outside:
			hidePanel();
			break;
		case R.id.btn_focus:
			// Logged-in users toggle the follow state; others go to MobileLoginActivity with
			// request code 1016, which needs context to be an Activity.
			if (AccountManager.getInstance().isLoggedIn()) {
				if (!following) {
					followHost();
				} else {
					unfollowHost();
				}
			} else {
				Intent intent = new Intent(context, MobileLoginActivity.class);
				((Activity)context).startActivityForResult(intent, 1016);
			}
			break;
		case R.id.img_icon:
			// The avatar toggles the panel, while the outside layer only closes it.
			if (detailLayout.getVisibility() == View.VISIBLE) {
				hidePanel();
			} else {
				showPanel();
			}
			break;
		default:
			break;
		}
		// Runs after the switch, so the listener sees every click, including ones already handled
		// here.
		if (l != null) {
			l.onViewClicked(v);
		}
	}
}
