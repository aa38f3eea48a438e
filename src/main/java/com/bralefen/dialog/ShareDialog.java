/*
 * Shows a bottom share sheet with buttons for Weibo, WeChat Moments, WeChat, QQ Zone, QQ, copying
 * the link and cancel. Callers get an instance from create, fill the shared ShareInfo through
 * setShareInfo, setTrackingInfo and setMeAndFrom, and then show the dialog. Each channel click
 * logs a share event with relateid, page and resource type, then hands the channel to
 * ShareOperation. Any click ends by hiding the dialog.
 */
package com.bralefen.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;

import com.rallavel.lib.asocial.share.ShareManager;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.share.ShareInfo;
import com.bralefen.share.ShareOperation;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.TextViewWithBlodFont;

public class ShareDialog extends Dialog implements OnClickListener {

	/**
	 * These texts are resolved through StringUtils once, when the class is loaded.
	 */
	public static final String titleOtherCard = StringUtils.getString(R.string.dialog_share_other_card_title, new Object[0]);
	public static final String titleMyCard = StringUtils.getString(R.string.dialog_share_my_card_title, new Object[0]);
	public static final String textOtherCard = StringUtils.getString(R.string.dialog_share_other_card_text, new Object[0]);
	public static final String textMyCard = StringUtils.getString(R.string.dialog_share_my_card_text, new Object[0]);

	public static final String defaultOtherText = textOtherCard;
	public static final String defaultMyText = textMyCard;

	private Context context;

	private boolean isMe;

	/**
	 * Holds the ShareInfo given in setShareInfo. The later setters change that same shareInfo
	 * object in place.
	 */
	private ShareOperation shareOperation = new ShareOperation();
	private ShareInfo shareInfo = new ShareInfo();
	/**
	 * Never changed in this class, so doSocialShare always receives false.
	 */
	private boolean socialSharing = false;

	private String shareTitle = StringUtils.getString(R.string.dialog_invent_join, new Object[0]);

	private ShareDialog(Context context) {
		super(context);
		this.context = context;
	}

	private ShareDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	/**
	 * The constructors are private, so this is the entry point. The no-title feature is requested
	 * here, before onCreate calls setContentView, which is the order Android requires.
	 */
	public static final ShareDialog create(Context context) {
		final ShareDialog mProgressDialog = new ShareDialog(context, R.style.MMTheme_DataSheet);
		mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return mProgressDialog;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_share);
		initViews();
	}

	/**
	 * The title text is read from shareTitle only here, when the dialog is first created.
	 */
	private void initViews() {
		TextView weibo = (TextView) findViewById(R.id.weibo_share);
		weibo.setOnClickListener(this);

		TextView wxCircle = (TextView) findViewById(R.id.wx_circle);
		wxCircle.setOnClickListener(this);

		TextView wx = (TextView) findViewById(R.id.wx);
		wx.setOnClickListener(this);

		TextView qqzone = (TextView) findViewById(R.id.qqzone);
		qqzone.setOnClickListener(this);

		TextView qq = (TextView) findViewById(R.id.qq);
		qq.setOnClickListener(this);

		TextView copy = (TextView) findViewById(R.id.copy_link);
		copy.setOnClickListener(this);

		View cancel = findViewById(R.id.btn_cancel);
		cancel.setOnClickListener(this);
		TextView title = (TextViewWithBlodFont) findViewById(R.id.share_title);
		title.setText(shareTitle);
	}

	/**
	 * Must run before a channel is clicked, because it is the only place that passes shareInfo to
	 * shareOperation.
	 */
	public void setShareInfo(String relateid, String shareUrl, String title, String descompose, String bigcover, boolean isMe, String author, String nick, String text) {
		shareInfo.releateId = relateid;
		shareInfo.url = shareUrl;
		shareInfo.title = title;
		shareInfo.desc = descompose;
		shareInfo.imageUrl = bigcover;
		shareInfo.author = author;
		shareInfo.isMe = isMe;
		shareInfo.nickName = nick;
		shareInfo.content = text;
		shareOperation.setShareInfo(shareInfo);
	}

	/**
	 * Overwrites the author set by setShareInfo, so the order of these two calls decides which
	 * author is kept.
	 */
	public void setTrackingInfo(String author,String page,String resourceType){
		shareInfo.author = author;
		shareInfo.page = page;
		shareInfo.resourceType = resourceType;
	}

	public void setMeAndFrom(boolean isMe, int from) {
		this.isMe = isMe;
		shareInfo.from = from;
	}

	/**
	 * 已取消setDismissOnTouch方法.
	 */
	public void setDismissOnTouch(boolean check) {
	}

	/**
	 * Only stores the text, so it changes the title only if called before the dialog is first
	 * created; afterwards the title view keeps its old text.
	 */
	@Override
	public void setTitle(CharSequence title) {
		shareTitle = title.toString();
	}

	/**
	 * Copy-link logs its own event name before copying. Cancel only falls through to hide, and
	 * hide keeps the dialog object so it can be shown again.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.weibo_share:
			shareTo(ShareManager.ShareChannel.WEIBO);
			break;
		case R.id.wx_circle:
			shareTo(ShareManager.ShareChannel.WEIXIN_CIRCLE);
			break;
		case R.id.wx:
			shareTo(ShareManager.ShareChannel.WEIXIN);
			break;
		case R.id.qqzone:
			shareTo(ShareManager.ShareChannel.QZONE);
			break;
		case R.id.qq:
			shareTo(ShareManager.ShareChannel.QQ);
			break;
		case R.id.copy_link:
			EventAgentWrapper.onContentShare(BaseApplication.getContext(), "fuzhilianjie", shareInfo.releateId, shareInfo.page, shareInfo.resourceType);
			shareOperation.doCopy(context);
			break;
		case R.id.btn_cancel:
			break;
		}
		hide();
	}

	/**
	 * Forwards a captured image path to the share operation, with this dialog's context.
	 */
	public void onCaptured(String imagePath) {
		shareOperation.afterCapture(context, imagePath);
	}

	/**
	 * The channel is written into shareInfo before the share starts, so the share operation reads
	 * the chosen target.
	 */
	private void shareTo(ShareManager.ShareChannel channel) {
		EventAgentWrapper.onContentShare(BaseApplication.getContext(), channel.getValue(), shareInfo.releateId, shareInfo.page, shareInfo.resourceType);
		shareInfo.channel = channel;
		shareOperation.doSocialShare(context, isMe, socialSharing);
	}


}
