/*
 * Shows a dialog for a parsed share command: the avatar of a feed's author or of a user, a message
 * with that name highlighted, and a confirm button. showFeed or showAuthor fill in the data and
 * both end in setContent. On confirm, a stored author opens that user's profile; otherwise the
 * feed type picks a live, replay, image or video screen. The views are bound in the constructor,
 * so either show method can be called right after construction.
 */
package com.bralefen.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.ImageFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.bean.feed.ReplayFeed;
import com.bralefen.bean.feed.VideoFeed;
import com.bralefen.detail.WatchesListActivity;
import com.bralefen.picturecreate.ActivityPictureDetail;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.replay.ReplayActivity;
import com.bralefen.statistics.Events;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.video.VideoDetailActivity;
import com.bralefen.views.RoundedImageView;

public class CommandParseDialog extends Dialog implements View.OnClickListener {

	public RoundedImageView avatarView;
	public TextView contentText;

	private Activity activity;
	private String content;
	private AuchorBean author;
	private BaseFocusFeed feed;

	private String authorName;
	private int highlightColor;

	public TextView sureButton;
	public TextView cancelButton;

	public CommandParseDialog(Activity activity) {
		// The layout is inflated here, so the button and text fields are ready before any caller
		// uses them.
		super(activity, R.style.CustomDialog);
		this.activity = activity;
		this.highlightColor = activity.getResources().getColor(R.color.black);
		initLayout();
	}

	public void initLayout() {
		setContentView(R.layout.dialog_command_parse);
		initViews();
	}

	@Override
	public void show() {
		super.show();
	}

	public void initViews() {
		sureButton = (TextView) findViewById(R.id.tv_sure);
		cancelButton = (TextView) findViewById(R.id.tv_cancel);
		avatarView = (RoundedImageView) findViewById(R.id.command_user_avatar);
		contentText = (TextView) findViewById(R.id.command_content_tv);

		sureButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
	}

	/**
	 * Every one of the four known types sets the same "watch now" label, and any other type keeps
	 * the layout's default text. The avatar loads only when the feed has an author; authorName
	 * then feeds the highlight in setContent.
	 */
	public void showFeed(String content, BaseFocusFeed feed) {
		this.feed = feed;

		if (feed.author != null) {
			authorName = feed.author.getVerifiedName();
		}

		// 1 直播, 2 回放, 3 图片, 4 视频
		switch (feed.type) {
		case 1:
			sureButton.setText(StringUtils.getString(R.string.dialog_watch_rigth_now, new Object[0]));
			break;
		case 2:
			sureButton.setText(StringUtils.getString(R.string.dialog_watch_rigth_now, new Object[0]));
			break;
		case 3:
			sureButton.setText(StringUtils.getString(R.string.dialog_watch_rigth_now, new Object[0]));
			break;
		case 4:
			sureButton.setText(StringUtils.getString(R.string.dialog_watch_rigth_now, new Object[0]));
			break;
		default:
			break;
		}

		if (feed.author != null) {
			if (avatarView != null) {
				FrescoImageLoader.getInstance().loadImage(avatarView, feed.author.avatar);
			}
		}
		setContent(content);
	}

	/**
	 * Uses the profile label and stores author, which onConfirm checks before the feed, so an
	 * author set here wins even if a feed was also set.
	 */
	public void showAuthor(String content, AuchorBean author) {
		this.author = author;
		authorName = this.author.getVerifiedName();

		if (author != null) {
			if (avatarView != null) {
				FrescoImageLoader.getInstance().loadImage(avatarView, author.avatar);
			}
		}

		sureButton.setText(StringUtils.getString(R.string.dialog_look_main_page, new Object[0]));

		setContent(content);
	}

	/**
	 * Colours only the first occurrence of authorName. With authorName "Lin" and content "Watch
	 * Lin live", indexOf returns 6 and the span covers 6 to 9. If the name is empty or missing,
	 * the text is shown plain. content must not be null, because it is passed to the builder and
	 * searched.
	 */
	public void setContent(String content) {
		this.content = content;

		if (contentText != null) {
			SpannableStringBuilder style = new SpannableStringBuilder(content);
			if (!TextUtils.isEmpty(authorName) && content.contains(authorName)) {
				int start = content.indexOf(authorName);
				if (start > -1) {
					style.setSpan(new ForegroundColorSpan(highlightColor), start, start + authorName.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				}
			}
			contentText.setText(style);
		}
	}

	public void setSureText(String text) {
		sureButton.setText(text);
	}

	@Override
	public void onClick(View v) {
		// The confirm action runs before dismiss, so navigation starts while the dialog is still
		// attached.
		switch (v.getId()) {
		case R.id.tv_sure:
			onConfirm();
			dismiss();
			break;
		case R.id.tv_cancel:
			dismiss();
			break;
		}
	}

	private void onConfirm() {
		if (activity != null && activity instanceof Activity) {
			if (!activity.isFinishing()) {
				if (author != null) {
					PersonalActivity.start(activity, author.getUid(), "", 0);
					return;
				}

				if (feed != null) {
					switch (feed.type) {
					case 1:
						openLive((LiveFeed)feed);
						break;
					case 2:
						openReplay((ReplayFeed)feed);
						break;
					case 3:
						openImage((ImageFeed)feed);
						break;
					case 4:
						openVideo((VideoFeed)feed);
						break;
					default:
						break;
					}
					return;
				}
			}
		}
	}

	/**
	 * VR live feeds are not opened; a toast is shown instead. Other live feeds start the watch
	 * screen from the dialog's context with the notification source.
	 */
	private void openLive(LiveFeed live) {

		Context context = getContext();

		if (live.isVR()) {
			ToastUtils.showToast(context, StringUtils.getString(R.string.dialog_cant_support, new Object[0]));
		} else {
			context.startActivity(WatchesListActivity.WatchIntent.createIntent(context, live, Events.VideoFrom.NOTIFICATION, 0, "", 0));
		}
	}

	private void openReplay(ReplayFeed replay) {

		// A replay with a stream address opens the replay screen; without one the author's profile
		// is opened as a fallback, and nothing happens if the uid is empty.
		if (!TextUtils.isEmpty(replay.m3u8)) {
			ReplayActivity.start(activity, replay.relateid,  Events.VideoFrom.COMMAND.name());
		} else {

			String uid = "";
			if (replay != null && replay.author != null) {
				uid = replay.author.uid;
			}

			if (!TextUtils.isEmpty(uid)) {
				PersonalActivity.start(activity, uid, "", 0);
			}
		}
	}

	/**
	 * Image and video feeds open their detail screens, which receive only the relateid extra.
	 */
	private void openImage(ImageFeed feed) {
		Intent intent = new Intent();
		intent.setClass(activity, ActivityPictureDetail.class);
		intent.putExtra("relateid", feed.relateid);
		activity.startActivity(intent);
	}

	private void openVideo(VideoFeed feed) {
		Intent intent = new Intent();
		intent.setClass(activity, VideoDetailActivity.class);
		intent.putExtra("relateid", feed.relateid);
		activity.startActivity(intent);
	}
}
