/*
 * Queues incoming chat gifts and plays them one at a time. Full-screen particle gifts go to the
 * VoteSurface; big gifts go to the PNG controller, to the listener's FaceU, 3D or virtual
 * renderers, to a render-engine GiftWidget, or to the local BigGiftView, with a title banner in
 * the LeftGiftAnimView. addChatGift fills two queues and tryStartBigAnim sets animDoing and starts
 * the head gift. Completion callbacks send MSG_PLAY_TIMEOUT to the WeakHandler, whose
 * handleMessage clears the banner and calls loadNextBig, while a 90-second MSG_ANIM_TIMEOUT
 * watchdog forces that step when no callback arrives. prepareGift and parseTitle fill the shared
 * fields that playLocalGift and the banner read.
 */
package com.bralefen.newimchat.giftplay;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.engine.glide.GlideImageLoader;
import com.engine.logfile.LogManager;
import com.bralefen.GlobalFunctionsLite;
import com.bralefen.R;
import com.bralefen.apmlibrary.ReportManager;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.chat.ChatGift;
import com.bralefen.bean.chat.ChatJsonUtils;
import com.bralefen.bean.comment.GiftBean;
import com.bralefen.bean.comment.GiftPropertyAndroid;
import com.bralefen.bean.comment.GiftPropertyBean;
import com.bralefen.bean.comment.GiftPropertyEffect;
import com.bralefen.bean.comment.GiftRelativeInfo;
import com.bralefen.detail.gift.LegacyGiftPlaybackTelemetry;
import com.bralefen.detail.gift.RenderGiftInfo;
import com.bralefen.detail.gift.model.GiftEffectModel;
import com.bralefen.detail.refactor.livefeature.gift.BigGiftView;
import com.bralefen.detail.refactor.livefeature.gift.BigGiftWrapper;
import com.bralefen.detail.refactor.livefeature.gift.GiftUtil;
import com.bralefen.detail.refactor.livefeature.gift.PngGiftController;
import com.bralefen.dynamicloader.DynamicLoaderMgr;
import com.bralefen.dynamicloader.FilesWishList;
import com.bralefen.env.WidgetZorder;
import com.bralefen.gift.anim.AnimCaptureCallback;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.gift.view.LeftGiftAnimView;
import com.bralefen.live.config.HardwareSupport;
import com.bralefen.manager.PreferenceManager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.StringUtils;
import com.bralefen.video_render.IGiftInfo;
import com.bralefen.video_render.engine.TargetScreenSurface;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.video_render.gift.GiftRenderPlayList;
import com.bralefen.video_render.widget.GiftWidget;
import com.bralefen.views.VoteSurface;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;
import com.bribenor.FaceUBaseSurface;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Receives end, failure and progress callbacks from the effect renderers, the handler, the
 * BigGiftView, the VoteSurface and the PNG controller, and turns each into a step of the queue.
 */
public class ImBigGiftWrapper implements EffectAnimCallback, WeakHandler.IHandler, BigGiftView.LoadNextBigGiftListener,
		VoteSurface.playFullParticleAnimCallBack, PngGiftController.PngGiftListener {
    /**
     * Message that advances to the next gift: handleMessage removes both pending messages, clears
     * the banner and calls loadNextBig.
     */
    private static final int MSG_PLAY_TIMEOUT = 505;
	/**
	 * Watchdog message armed by resetAnimTimeout; when it fires, handleMessage sends
	 * MSG_PLAY_TIMEOUT so a renderer that never reports back cannot block the queue.
	 */
	private final int MSG_ANIM_TIMEOUT = 606;
	private BigGiftWrapper.BigGiftWrapperListener listener;
	/**
	 * Set true by the constructor; loadNextBig and onFullScreenFinished check it before starting a
	 * queued big gift.
	 */
	private AtomicBoolean ready = new AtomicBoolean();
	private BigGiftView bigGiftView;
	/**
	 * Created lazily in showGiftWidget and reused for later gifts; stopCurrentAnim and destroy
	 * remove it from VideoRenderEngine.
	 */
	GiftWidget giftWidget;
	/**
	 * Forwarded to the listener's FaceU, 3D and virtual renderers and notified from
	 * onGiftBestTime; null-checked before use and cleared by destroy.
	 */
	private AnimCaptureCallback captureCallback;
	private VoteSurface voteSurface;

	/**
	 * True while a big gift counts as running; set in tryStartBigAnim and cleared by loadNextBig,
	 * reset and clearAll, and it blocks starting another gift or a full-screen animation.
	 */
	public AtomicBoolean animDoing = new AtomicBoolean(false);
	/**
	 * Big-gift queue; gifts with largev == 1 or effect-only gifts are inserted ahead of the first
	 * entry whose largev is not 1, and all others are appended.
	 */
	private LinkedList<ChatGift> giftQueue = new LinkedList<>();
	/**
	 * Full-screen queue whose head is the gift being loaded or played; the head is removed only in
	 * onFullScreenFinished.
	 */
	private LinkedList<ChatGift> fullScreenGiftQueue = new LinkedList<>();

	private WeakHandler handler = new WeakHandler(this);
	/**
	 * Cached readiness of the FaceU resource files; once true it is not checked again, otherwise
	 * showGiftWidget asks DynamicLoaderMgr on each call.
	 */
	private boolean faceUResourcesReady = false;

	private boolean inPlayback = false;

	/**
	 * When false, 3D and virtual gifts are also subject to the anchor FaceU filter in addChatGift.
	 */
	private boolean allow3DLocal = true;

	/**
	 * Recomputed by parseTitle for every gift; chooses the PK title format.
	 */
	private boolean pkSupported = false;
	private boolean hasLinkRoom = false;
	/**
	 * Together with the gift's property type, decides in addChatGift whether a gift not sent to
	 * the current user is dropped.
	 */
	private boolean anchorSupportsFaceU;

	/**
	 * Two colors for the receiver name in PK titles, indexed by supportNo - 1 after supportNo is
	 * clamped to 1 or 2.
	 */
	private int[] titleColors = new int[]{
			Color.parseColor("#ff55c1"),
			Color.parseColor("#00b1ef")
	};
	private PngGiftController pngGiftController;
	/**
	 * Set when the PNG controller accepts a gift and cleared in onShowSuccessed.
	 */
	private boolean animLocked = false;

	/**
	 * leftGiftAnimView is used without a null check here, so it must be non-null; bigGiftView and
	 * voteSurface may be null and are then simply not registered.
	 */
	public ImBigGiftWrapper(BigGiftView bigGiftView, VoteSurface voteSurface, LeftGiftAnimView leftGiftAnimView) {
		this.bigGiftView = bigGiftView;
		this.voteSurface = voteSurface;
		pngGiftController = new PngGiftController(this);
		if (this.bigGiftView != null) {
			this.bigGiftView.setLoadNextBigGiftListener(this);
		}
		if (this.voteSurface != null) {
			this.voteSurface.setFullParticleAnimCallBack(this);
		}
		// Allows loadNextBig and onFullScreenFinished to start queued big gifts.
		ready.set(true);
		// Banner sound is muted.
		leftGiftAnimView.setSoundOpen(false);
		this.leftGiftAnimView = leftGiftAnimView;
	}

	LeftGiftAnimView leftGiftAnimView;

	/**
	 * Plays the gift through the listener's FaceU, 3D or virtual renderer when supported,
	 * otherwise falls back to the local big gift animation.
	 */
	private boolean doLocalEffect(ChatGift chatBean) {
		// Relies on prepareGift having run first, since giftId and title in the log and the local
		// fallback read fields it sets.
		GiftRelativeInfo relativeInfo = chatBean.mGiftBean.relativeInfo;
		String senderId = chatBean.mAuthorBean != null ? chatBean.mAuthorBean.uid : "";
		LogManager.getInstance().d("faceU, doLocalEffect, giftId:" + giftId + ", title:" + title + ", useFaceU:" + HardwareSupport.useFaceU() + ", senderId:" + senderId);
		// All of these must hold for a renderer path; otherwise control drops to the local
		// animation at the end.
		if (HardwareSupport.useFaceU() && listener != null && listener.isSupportFaceU() && relativeInfo != null && relativeInfo.property != null) {
			GiftPropertyAndroid property_android = relativeInfo.property.property_android;
			if (property_android != null && (property_android.isFaceU() || property_android.isInteractive() || property_android.is3DGift() || property_android.iseffectVirtualGift())) {
				GiftPropertyEffect giftPropertyEffect = property_android.effect;
				if (giftPropertyEffect != null) {
					String faceuRepeatNum = property_android.faceuRepeatNum;
					GiftEffectModel effectModel = giftPropertyEffect.toEffectModel();
					// Interactive gifts carry their interactive_info into the effect model so the
					// renderer receives it.
					if (property_android.isInteractive()) {
						effectModel.interactiveInfo = chatBean.mGiftBean.interactive_info;
					}
					String url = effectModel.url;
					// A destroyed listener is skipped and the gift falls through to the local
					// animation.
					if (!listener.isDestroyed()) {
						LogManager.getInstance().d("faceU, before doRandomFaceU, giftId:" + giftId + ", title:" + title + ", pic:" + url);
						GiftUtil.markGiftOptTime(url);
						if (property_android.is3DGift()) {
							// With 3D gifts turned off in preferences, the gift plays locally
							// instead.
							if (!PreferenceManager.is3DGiftEnabled()) {
								playLocalGift();
								return true;
							}
							listener.do3DGift(new RenderGiftInfo(chatBean), this, captureCallback);
						} else if (property_android.iseffectVirtualGift()) {
							listener.doVirtualGift(new RenderGiftInfo(chatBean), this, captureCallback);
						} else {
							// Repeat count: a numeric faceuRepeatNum such as "3" gives 3, a
							// non-numeric one gives 2, and an empty one gives 1 for interactive
							// gifts and 2 otherwise.
							int faceuRepeatNumInt;
							if (!TextUtils.isEmpty(faceuRepeatNum)) {
								try {
									faceuRepeatNumInt = Integer.parseInt(faceuRepeatNum);
								} catch (Exception e) {
									faceuRepeatNumInt = 2;
								}
							} else {
								if (property_android.isInteractive()) {
									faceuRepeatNumInt = 1;
								} else {
									faceuRepeatNumInt = 2;
								}
							}
							listener.doFaceUGift(effectModel, this, captureCallback, faceuRepeatNumInt);
						}
						// The renderer reports back through onEffectEnd or onEffectFailed on this
						// object; the watchdog covers the case where neither arrives.
						resetAnimTimeout();
						return true;
					}
				}
			}
		}
		// Every path returns true, so tryStartBigAnim's caller removes the gift from the queue.
		playLocalGift();
		return true;
	}

	/**
	 * Plays animPicUrl, giftId and amount as filled by prepareGift, then shows the banner or hides
	 * it when the title is empty.
	 */
	private void playLocalGift() {
		GiftUtil.markGiftOptTime(animPicUrl);
		if (bigGiftView != null) {
			bigGiftView.showGift(animPicUrl, giftId, amount);
		}
		resetAnimTimeout();
		if (TextUtils.isEmpty(title)) {
			hideLeftAnim();
		} else {
			showLeftAnimTitle();
		}
	}

	/**
	 * Removing before sending keeps at most one watchdog pending; 90 * 1000 ms is 90 seconds.
	 */
	private void resetAnimTimeout() {
		handler.removeMessages(MSG_ANIM_TIMEOUT);
		handler.sendEmptyMessageDelayed(MSG_ANIM_TIMEOUT, 90 * 1000);
	}

	private void hideLeftAnim() {
		if (leftGiftAnimView != null)
			leftGiftAnimView.setVisibility(View.INVISIBLE);
	}

	/**
	 * Receives render-engine events for giftWidget; giftInfo is replaced by showGiftWidget before
	 * each showGift call.
	 */
	private class GiftListener implements GiftWidget.GiftListener {
		IGiftInfo giftInfo;

		/**
		 * Deletes the cached face effect directory for the effect's version, built as app dir +
		 * "faceeff" + separator + ver, on an IO worker; returns early if any link in the property
		 * chain or the version is missing.
		 */
		private void clearFaceEffectCache(GiftBean giftBean) {
			//清除魔法表情相关缓存
			if (giftBean == null || giftBean.relativeInfo == null || giftBean.relativeInfo.property == null || giftBean.relativeInfo.property.property_android == null || giftBean.relativeInfo.property.property_android.effect == null ||
					TextUtils.isEmpty(giftBean.relativeInfo.property.property_android.effect.ver)) {
				return;
			}
			final String ver = giftBean.relativeInfo.property.property_android.effect.ver;
			JobWorker.submit_IO(new JobWorker.Task<Object>() {
				@Override
				public Object doInBackground() {
					FileUtilsLite.deleteRecursive(GlobalFunctionsLite.getAppDir(BaseApplication.getContext()) + "faceeff" + File.separator + ver);
					return null;
				}
			});
		}

		@Override
		public void onGiftBestTime() {
			if (null != captureCallback) {
				captureCallback.onCaptureTime();
			}
		}

		@Override
		public void onShowStart() {

			// Effect-only gifts show no title, so the banner is not refreshed for them.
			if (currentGift != null) {
				if (currentGift.isOnlyEffect()) {
					return;
				}
				refreshTitle(currentGift);
			}
		}

		@Override
		public void onShowSuccessed() {
			// Success advances the queue at once through MSG_PLAY_TIMEOUT.
			animLocked = false;
			handler.sendEmptyMessage(MSG_PLAY_TIMEOUT);
		}

		@Override
		public void onShowGiftError(String errorMessage) {
			// The cast assumes showGiftWidget was given a RenderGiftInfo.
			RenderGiftInfo renderGiftInfo = (RenderGiftInfo) giftInfo;
			ChatGift bean = renderGiftInfo.getChatGift();
			// Building and sending the error report is wrapped so a failure there only prints a
			// stack trace and the fallback below still runs.
			try {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("uid", UserUtilsLite.getUserId());
				params.put("giftid", bean.mGiftBean.giftid);
				params.put("giftname", bean.mGiftBean.giftname);
				params.put("url", renderGiftInfo.getEffectModel().url);
				params.put("errormsg", errorMessage);
				ReportManager.report("im_gift_play_error", params);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// With a usable gift the failed surface effect is replayed as the local animation and
			// its cached face effect files are removed; otherwise the queue advances.
			if (bean != null && bean.mGiftBean != null) {
				LogManager.getInstance().d("surface gift anim show failed, giftId:" + bean.mGiftBean.giftid + ", title:" + bean.mGiftBean.giftname);
				prepareGift(bean);
				playLocalGift();
				clearFaceEffectCache(bean.mGiftBean);
			} else {
				ImBigGiftWrapper.this.onEffectEnd();
				LogManager.getInstance().d("surface gift anim show failed, bean=" + bean);
			}
		}

		@Nullable
		@Override
		public String getGiftScene() {
			return "other";
		}

		/**
		 * The sprite, seat, face and viewport callbacks have no role here and return empty
		 * defaults.
		 */
		@Override
		public void onShowSpriteError(int i, @Nullable String s, @Nullable String s1) {
		}

		@Override
		public void onShowSpriteStart(int i, @Nullable String s) {
		}

		@Override
		public void onShowSpriteEnd(int i, @Nullable String s) {
		}

		@Override
		public void onShowSpriteNext(int i, @Nullable String s) {
		}

		@Override
		public void onChangeSpriteViewPort(int i, int i1) {
		}

		@Nullable
		@Override
		public GiftRenderPlayList.SeatRectInfo getSeatRectInfo(@Nullable String p0) {
			return null;
		}

		@Override
		public int getGiftFaceInfo(@Nullable String giftId, @Nullable FaceUBaseSurface.FaceUFaceInfo[] faceInfo, boolean isTouchMode, long time) {
			return -1;
		}

		@Override
		public void setFaceFind(String giftId, boolean isFaceFind) {
		}
	}

	/**
	 * One listener instance serves the single widget; its giftInfo field tracks the gift last
	 * shown.
	 */
	private GiftListener giftListener = new GiftListener();

	/**
	 * Without a listener nothing is shown and no end callback is sent, so only the watchdog
	 * advances the queue.
	 */
	private void showGiftWidget(IGiftInfo giftInfo, String picUrl, int repeatNum, GiftWidget.GiftType giftType) {
		if (listener == null) {
			return;
		}
		if (giftWidget == null) {
			giftWidget = new GiftWidget(giftListener, WidgetZorder.gift.ordinal());
			giftWidget.setLooping(false);
		}
		giftListener.giftInfo = giftInfo;
		TargetScreenSurface targetScreenSurface = listener.getTargetScreen();
		if (!faceUResourcesReady) {
			faceUResourcesReady = DynamicLoaderMgr.getInstance().isFilesReady(Arrays.asList(FilesWishList.FACEU_FILES));
		}
		// Local copy of the cached readiness passed to showGift.
		boolean faceUResourcesReady = this.faceUResourcesReady;
		// Without a target screen the gift cannot render, so onEffectEnd advances to the next one.
		if (targetScreenSurface != null) {
			LegacyGiftPlaybackTelemetry.reportGiftPlayback(giftType, LegacyGiftPlaybackTelemetry.Scene.IM_GIFT, giftInfo);
		} else {
			onEffectEnd();
			return;
		}
		// repeatNum carries the video orientation when called from showH264Gift or showWebmGift.
		giftWidget.showGift(giftType, targetScreenSurface, giftInfo.getReceverUid(), picUrl, repeatNum, targetScreenSurface.getDisplayRect(), giftInfo.getScreenShottime(), faceUResourcesReady);
	}

	private String giftId;
	private String title;
	private SpannableString titleSpan;
	private long amount;
	private String animPicUrl;
	private ChatGift currentGift;

	/**
	 * Needs mAuthorBean, which parseTitle reads; mGiftBean is dereferenced without a check.
	 */
	private void prepareGift(ChatGift chatBean) {
		if (chatBean == null || chatBean.mAuthorBean == null) {
			return;
		}
		GiftRelativeInfo relativeInfo = chatBean.mGiftBean.relativeInfo;
		parseTitle(chatBean, relativeInfo);
		// The Android property pic replaces the default animated pic unless it is empty or ends in
		// ".zip"; for example "a.webp" replaces it while "a.zip" keeps getAnimPic().
		animPicUrl = chatBean.mGiftBean.getAnimPic();
		if (relativeInfo != null && relativeInfo.property != null && relativeInfo.property.property_android != null) {
			String pic = relativeInfo.property.property_android.pic;
			if (!TextUtils.isEmpty(pic) && !pic.endsWith(".zip")) {
				animPicUrl = pic;
			}
		}
		currentGift = chatBean;
		GiftUtil.setCurrentGift(chatBean);
		amount = chatBean.mGiftBean.amount;
	}

	/**
	 * Fills giftId, pkSupported, hasLinkRoom, title and titleSpan; the title format depends on PK
	 * state, link room, hidden repeat, receiver and gift kind.
	 */
	private void parseTitle(ChatGift chatBean, GiftRelativeInfo relativeInfo) {
		giftId = chatBean.mGiftBean.giftid;
		String senderName = chatBean.mAuthorBean.getVerifiedName();

		boolean isHideRepeatGift = false;
		if (chatBean.mGiftBean.relativeInfo != null && chatBean.mGiftBean.relativeInfo.property != null) {
			GiftPropertyBean giftPropertyBean = chatBean.mGiftBean.relativeInfo.property;
			isHideRepeatGift = giftPropertyBean.isHideRepeatGift();
		}

		// PK format needs PK info with a supported player and no hidden repeat; a link room id
		// turns it on regardless.
		pkSupported = (chatBean.mPkInfo != null) && chatBean.mPkInfo.hasSupportPlayer()
				&& (!isHideRepeatGift);
		hasLinkRoom = !TextUtils.isEmpty(chatBean.link_room_id);
		if (hasLinkRoom) {
			pkSupported = true;
		}
		if (pkSupported) {
			if (!hasLinkRoom) {
				AuchorBean receiver = chatBean.mReceiver;
				LinkPkGetPkInfoBean pkInfo = chatBean.mPkInfo;
				// Support side defaults to 1 and is clamped into 1..2, so 0 becomes 1 and 3
				// becomes 2, keeping titleColors in range.
				int supportNo = 1;
				LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkinfoBean = pkInfo.getSupportPkinfoBean();
				if (pkinfoBean != null) {
					supportNo = pkinfoBean.getNo();
				}
				if (supportNo > 2) {
					supportNo = 2;
				} else if (supportNo < 1) {
					supportNo = 1;
				}
				// In official PK, a receiver who is not a supported player is replaced by the side's anchor
				if (receiver != null && pkinfoBean != null && pkInfo.isOfficial() && !pkinfoBean.isSupportPlayer(receiver.uid) && pkinfoBean.getAuchorBean() != null) {
					receiver = pkinfoBean.getAuchorBean();
				}
				// Names longer than 6 characters are cut to 6 plus "...", so a 9-character name
				// becomes 9 characters with the ellipsis.
				int max = 6;
				if (senderName.length() > max) {
					senderName = StringUtils.subString(senderName, 0, max) + "...";
				}
				String receiverName = receiver == null ? "" : receiver.getVerifiedName();
				int max2 = 6;
				if (receiverName.length() > max2) {
					receiverName = StringUtils.subString(receiverName, 0, max2) + "...";
				}
				GiftBean giftBean = chatBean.mGiftBean;
				// relativeInfo is dereferenced here without a check; a repeat count above 1
				// selects the repeat PK string.
				boolean multipleNum = giftBean.relativeInfo.effect_repeat_num > 1;
				title = StringUtils.getString(multipleNum ? R.string.big_gift_title_pk_repeat : R.string.big_gift_title_pk, senderName, receiverName, giftBean.giftname);
				titleSpan = new SpannableString(title);
				// The colored range assumes the formatted string places the receiver name 2
				// characters after the sender name in the repeat form and 3 in the plain form;
				// with sender "Alice" and receiver "Bob" in the plain form the span covers indexes
				// 8 to 11.
				final int newTextEndIndex = senderName.length();
				int rIndex = 0;
				if (multipleNum) {
					rIndex = newTextEndIndex + 2;
				} else {
					rIndex = newTextEndIndex + 3;
				}
				final int playerEndIndex = receiverName.length() + rIndex;
				titleSpan.setSpan(new ForegroundColorSpan(titleColors[supportNo - 1]), rIndex, playerEndIndex, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			} else {
				// Link-room PK titles use the same strings but get no color span.
				AuchorBean receiver = chatBean.mReceiver;
				int max = 6;
				if (senderName.length() > max) {
					senderName = StringUtils.subString(senderName, 0, max) + "...";
				}
				String receiverName = receiver == null ? "" : receiver.getVerifiedName();
				int max2 = 6;
				if (receiverName.length() > max2) {
					receiverName = StringUtils.subString(receiverName, 0, max2) + "...";
				}
				GiftBean giftBean = chatBean.mGiftBean;
				title = StringUtils.getString(giftBean.relativeInfo.effect_repeat_num > 1 ? R.string.big_gift_title_pk_repeat : R.string.big_gift_title_pk, senderName, receiverName, giftBean.giftname);
				titleSpan = new SpannableString(title);
			}
		} else {
			// Non-PK titles allow names of up to 8 characters before truncation.
			String receiverName = "";
			int max = 8;
			if (senderName.length() > max) {
				senderName = StringUtils.subString(senderName, 0, max) + "...";
			}
			// A receiver is named only when the live anchor uid from mRelateId is known and
			// differs from the receiver's uid.
			String liveAuchorUid = ChatJsonUtils.getLiveAuchorUid(chatBean.mRelateId);
			if (!TextUtils.isEmpty(liveAuchorUid) && chatBean.mReceiver != null && !TextUtils.equals(liveAuchorUid, chatBean.mReceiver.getUid())) {
				receiverName = chatBean.mReceiver.getVerifiedName();
				if (!TextUtils.isEmpty(receiverName) && receiverName.length() > max) {
					receiverName = StringUtils.subString(receiverName, 0, max) + "...";
				}
			}
			// Hidden-repeat gifts show the repeat gift's count and name instead of this gift's
			// name.
			if (isHideRepeatGift) {
				GiftPropertyBean repeatProperty = chatBean.mGiftBean.relativeInfo.property;
				title = StringUtils.getString(R.string.big_gift_title_random_repeat, senderName, repeatProperty.repeat_gift_num, repeatProperty.repeat_gift_name);

			} else if (TextUtils.isEmpty(receiverName)) {
				if (relativeInfo != null && relativeInfo.isKTV()) {
					title = StringUtils.getString(R.string.big_gift_title_ktv, senderName, chatBean.mGiftBean.giftname);
				} else if (chatBean.mGiftBean.isSunGift()) {
					title = StringUtils.getString(R.string.big_gift_title_sun, senderName, chatBean.mGiftBean.giftname);
				} else {
					int id = relativeInfo != null && relativeInfo.effect_repeat_num > 1 ? R.string.big_gift_title_repeat : R.string.big_gift_title;
					title = StringUtils.getString(id, senderName, chatBean.mGiftBean.giftname);
				}
			} else {
				int id = relativeInfo != null && relativeInfo.effect_repeat_num > 1 ? R.string.big_gift_title_to_repeat : R.string.big_gift_title_to;
				title = StringUtils.getString(id, senderName, receiverName, chatBean.mGiftBean.giftname);
			}
			titleSpan = new SpannableString(title);
		}
	}

	/**
	 * Called when the renderer starts showing, so the banner reflects the current gift.
	 */
	private void refreshTitle(ChatGift chatBean) {
		if (chatBean != null && chatBean.mGiftBean != null) {
			parseTitle(chatBean, chatBean.mGiftBean.relativeInfo);
			showLeftAnimTitle();
		}
	}

	/**
	 * Receiver and title are set only when a receiver exists; the banner still shows and animates
	 * without one.
	 */
	private void playLeftAnim() {
		if (currentGift != null && currentGift.mReceiver != null) {
			leftGiftAnimView.setReceiver(currentGift.mReceiver.uid, false);
			leftGiftAnimView.setTitle(title, titleSpan);
		}
		leftGiftAnimView.showGift(currentGift, false, true);
		leftGiftAnimView.startAnim();
	}

	/**
	 * The banner is used only when the listener asks for the left big animation.
	 */
	private void showLeftAnimTitle() {
		if (usesLeftBigAnim()) {
			playLeftAnim();
		}
	}

	/**
	 * ============================ 全屏礼物动画
	 */

	private void loadFullScreenAnim(ChatGift chatBean) {
		// Type 0 loads the bitmap from fullScreenAnimUrl through Glide, type 1 decodes a bundled
		// drawable, and other types start nothing.
		if (chatBean.fullScreenType == 0) {
			if (TextUtils.isEmpty(chatBean.fullScreenAnimUrl)) {
				return;
			}
			GlideImageLoader.Companion.getInstance().loadBitmap(chatBean.fullScreenAnimUrl, BaseApplication.getContext(), new CustomTarget<Bitmap>() {
				@Override
				public void onLoadCleared(@Nullable Drawable placeholder) {
				}

				@Override
				public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
					if (voteSurface != null) {
						if (resource != null && !resource.isRecycled()) {
							// The loaded bitmap is passed on as a new Bitmap. If the bitmap is
							// unusable or the surface is gone, the full-screen step is finished
							// through onFullScreenFinished() on the UI thread so the queue keeps moving.
							Bitmap bitmapFullScreen = Bitmap.createBitmap(resource);
							voteSurface.playFullParticleAnim(bitmapFullScreen, chatBean.fullScreenType);
						} else {
							JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
								@Override
								public void onComplete(Object o) {
									if (voteSurface != null) {
										ImBigGiftWrapper.this.onFullScreenFinished(chatBean.fullScreenType);
									}
								}
							});
						}
					} else {
						// With no surface the full-screen step is finished on the UI thread so the
						// next gift can start.
						JobWorker.submitOnUiThread(new JobWorker.Task<Object>() {
							@Override
							public void onComplete(Object o) {
								if (voteSurface != null) {
									ImBigGiftWrapper.this.onFullScreenFinished(chatBean.fullScreenType);
								}
							}
						});
					}
				}
			});

		} else if (chatBean.fullScreenType == 1) {
			// The bundled drawable is decoded on an IO worker and handed to the surface in
			// onComplete.
			JobWorker.submit_IO(new JobWorker.Task<Bitmap>() {
				@Override
				public Bitmap doInBackground() {
					Resources ressource = BaseApplication.getContext().getResources();
					return BitmapFactory.decodeResource(ressource, R.drawable.big_gift_world_red_packet_icon);
				}

				@Override
				public void onComplete(Bitmap resource) {
					if (voteSurface != null) {
						voteSurface.playFullParticleAnim(resource, chatBean.fullScreenType);
					} else {
						ImBigGiftWrapper.this.onFullScreenFinished(chatBean.fullScreenType);
					}
				}
			});
		}
	}

	/**
	 * Synchronized so concurrent calls do not interleave queue updates.
	 */
	public synchronized void addChatGift(ChatGift chatBean) {
		if (chatBean == null)
			return;
		// A gift without a full-screen URL is a big gift and may be dropped: when it is not
		// addressed to the current user, is FaceU, interactive, tuya, or 3D or virtual while
		// allow3DLocal is false, and anchorSupportsFaceU is set.
		if (TextUtils.isEmpty(chatBean.fullScreenAnimUrl)) {
			boolean isMe = chatBean.mReceiver != null && chatBean.mReceiver.getUid() != null && chatBean.mReceiver.getUid().equals(UserUtilsLite.getUserId());
			GiftPropertyBean propertyBean = null;
			GiftRelativeInfo relativeInfo = chatBean.mGiftBean != null ? chatBean.mGiftBean.relativeInfo : null;
			if (!isMe && relativeInfo != null && relativeInfo.property != null) {
				propertyBean = relativeInfo.property;
				GiftPropertyAndroid property_android = propertyBean.property_android;
				if (property_android != null
						&& (property_android.isFaceU() || property_android.isInteractive() || property_android.isTuyaGift() || ((!allow3DLocal) && (property_android.is3DGift() || property_android.iseffectVirtualGift())))
						&& anchorSupportsFaceU) {
					LogManager.getInstance().d("bigGift, anchor support faceU, roomid:" + chatBean.roomId + ", giftId:" + chatBean.mGiftBean.giftid);
					return;
				}
			}
		} else {
			// A full-screen gift always joins its queue; it starts at once only when that queue
			// was empty, no big gift is running and the surface is not playing, otherwise an end
			// callback starts it later.
			boolean fullScreenIdle = fullScreenGiftQueue.isEmpty();
			fullScreenGiftQueue.add(chatBean);
			if (fullScreenIdle && !animDoing.get() && (voteSurface == null || !voteSurface.fullParticlePlaying)) {
				loadFullScreenAnim(chatBean);
			}
			return;
		}
		if (chatBean.mGiftBean != null && chatBean.mAuthorBean != null) {
			LogManager.getInstance().log("gift", "bigGift, addChatGift, giftId:" + chatBean.mGiftBean.giftid + ", giftName:" + chatBean.mGiftBean.giftname + ", senderId:" + chatBean.mAuthorBean.getUid());
		}
		// Priority insertion: with [A(largev 1), B(0), C(0)] a new D with largev 1 becomes [A, D,
		// B, C]; if no lower entry exists it is appended.
		if (chatBean.largev == 1 || chatBean.isOnlyEffect()) {
			int size = giftQueue.size();
			try {
				boolean isInserted = false;
				for (int i = 0; i < size; i++) {
					ChatGift bean = giftQueue.get(i);
					if (bean != null && bean.largev != 1) {
						isInserted = true;
						giftQueue.add(i, chatBean);
						break;
					}
				}
				if (!isInserted) {
					giftQueue.add(chatBean);
				}
			} catch (Exception e) {
				e.printStackTrace();
				// If insertion throws, the gift goes to the front.
				giftQueue.addFirst(chatBean);//add the first that avoid the error
			}
		} else {
			giftQueue.addLast(chatBean);
		}
		// The head is only peeked; it is removed only when tryStartBigAnim reports it consumed, so
		// a gift that cannot start yet stays queued for loadNextBig or onFullScreenFinished() to retry.
		ChatGift currentChatBean = giftQueue.peek();
		// A running full-screen particle animation defers the big gift until onFullScreenFinished.
		if(voteSurface == null || !voteSurface.fullParticlePlaying){
			if (tryStartBigAnim(currentChatBean)) {
				giftQueue.poll();
			}
		}
	}

	/**
	 * Clears only the big-gift queue and running flag; the full-screen queue and pending messages
	 * stay.
	 */
	public void clearAll() {
		if (bigGiftView != null) {
			bigGiftView.clearAnimation();
		}
		if (leftGiftAnimView != null) {
			leftGiftAnimView.clear();
		}
		if (giftQueue != null) {
			giftQueue.clear();
		}
		animDoing.set(false);
	}


	public boolean usesLeftBigAnim() {
		if (listener != null) {
			return listener.useLeftBigAnim();
		} else {
			return false;
		}
	}


	/**
	 * Starts the big gift animation unless one is already running.
	 *
	 * @return whether the gift was consumed and can be removed from the queue
	 */
	private boolean tryStartBigAnim(ChatGift chatBean) {
		// While a gift runs the new one is kept in the queue and retried after the current one
		// ends.
		if (animDoing.get()) {
			if (chatBean != null && chatBean.mGiftBean != null && chatBean.mAuthorBean != null) {
				LogManager.getInstance().d("bigGift, canAnim: false, giftId:" + chatBean.mGiftBean.giftid + ", giftName:" + chatBean.mGiftBean.giftname + ", senderId:" + chatBean.mAuthorBean.getUid());
			}
			return false;
		}
		if (chatBean != null && chatBean.mGiftBean != null && chatBean.mAuthorBean != null) {
			// The flag is set before any renderer starts so callbacks and new additions see the
			// gift as running.
			animDoing.set(true);
			// Copies the relative property into property when it is missing, so later readers of
			// property find it.
			if (chatBean.mGiftBean.property == null && chatBean.mGiftBean.relativeInfo != null && chatBean.mGiftBean.relativeInfo.property != null) {
				chatBean.mGiftBean.property = chatBean.mGiftBean.relativeInfo.property;
			}
			LogManager.getInstance().log("gift", "bigGift, doBigAnim, giftId:" + chatBean.mGiftBean.giftid + ", giftName:" + chatBean.mGiftBean.giftname + ", senderId:" + chatBean.mAuthorBean.getUid());
			if (null != bigGiftView) {
				bigGiftView.prepare();
			}
			// The PNG controller is tried first when a listener exists; if it accepts the gift,
			// the result arrives through showPngListGift, showH264Gift or showWebmGift and the
			// watchdog is armed.
			if (null != listener) {
				currentGift = chatBean;
				GiftUtil.setCurrentGift(chatBean);
				if (pngGiftController.showGift(chatBean)) {
					animLocked = true;
					resetAnimTimeout();
					return true;
				}
			}
			prepareGift(chatBean);
			return doLocalEffect(chatBean);
		} else {
			LogManager.getInstance().d("bigGift, canAnim, chatBean.giftInfo or chatBean.sender  is null:");
			return true;
		}
	}


	/**
	 * Ready for the next gift: the pending watchdog is dropped and no animation counts as running.
	 */
	public void reset() {
		handler.removeMessages(MSG_ANIM_TIMEOUT);
		animDoing.set(false);
	}

	public void hideBigGift() {
		if (bigGiftView != null) {
			bigGiftView.setVisibility(View.INVISIBLE);
		}
		hideLeftAnim();
	}

	/**
	 * Stops playback and releases the views and callbacks.
	 */
	public void destroy() {
		// Pending messages go first so no queued advance runs on released views; the asynchronous
		// full-screen callbacks check voteSurface, which is nulled below.
		handler.removeMessages(MSG_ANIM_TIMEOUT);
		handler.removeMessages(MSG_PLAY_TIMEOUT);
		giftQueue.clear();
		fullScreenGiftQueue.clear();
		if (giftWidget != null) {
			VideoRenderEngine.INSTANCE.removeWidget(giftWidget, true);
		}
		if (bigGiftView != null)
			bigGiftView.onDestroy();
		if (pngGiftController != null) {
			pngGiftController.destroy();
		}
		if (leftGiftAnimView != null) {
			leftGiftAnimView.onDestroy();
		}
		listener = null;
		captureCallback = null;
		bigGiftView = null;
		voteSurface = null;
		giftWidget = null;
	}

	/**
	 * 处理收到的信息
	 *
	 * @param msg msg
	 */
	@Override
	public void handleMessage(Message msg) {
		// Advance step: drops both pending messages so a late watchdog does not advance again.
		if (msg.what == MSG_PLAY_TIMEOUT) {
			handler.removeMessages(MSG_ANIM_TIMEOUT);
			handler.removeMessages(MSG_PLAY_TIMEOUT);
			if (leftGiftAnimView != null) {
				leftGiftAnimView.clear();
			}
			loadNextBig();
		} else if (msg.what == MSG_ANIM_TIMEOUT) {
			handler.sendEmptyMessage(MSG_PLAY_TIMEOUT);
			if (currentGift != null && currentGift.mGiftBean != null) {
				LogManager.getInstance().log("gift", "bigGift, MSG_ANIM_TIMEOUT, giftId:" + currentGift.mGiftBean.giftid);
			} else {
				LogManager.getInstance().log("gift", "bigGift, MSG_ANIM_TIMEOUT, currentChatBean is null");
			}
		}
	}

	@Override
	public void onFullParticleAnimEnd() {
		// End of a full-screen particle animation takes the normal advance path.
		handler.sendEmptyMessage(MSG_PLAY_TIMEOUT);
	}


	@Override
	public void onEffectEnd() {
		// Removing before sending leaves a single pending advance when several end reports arrive
		// together.
		handler.removeMessages(MSG_PLAY_TIMEOUT);
		handler.sendEmptyMessage(MSG_PLAY_TIMEOUT);
	}

	@Override
	public void onEffectFailed() {
		LogManager.getInstance().d("effect anim failed, giftId:" + giftId + ", title:" + title);

		// Interactive gifts are not replayed locally on failure; the queue moves on.
		if (currentGift != null && currentGift.mGiftBean != null && currentGift.mGiftBean.isAndroidInteractive()) {
			handler.sendEmptyMessage(MSG_PLAY_TIMEOUT);
			return;
		}
		playLocalGift();
	}


	public void loadNextBig() {
		LogManager.getInstance().log("gift", "bigGift, loadNextBig, mIsAnimDoing:" + animDoing.get());
		// Only advances while a gift is marked running. The flag is cleared first so
		// tryStartBigAnim can start the next one. Full-screen gifts take precedence over big
		// gifts; the finished full-screen gift is removed in onFullScreenFinished(), not here.
		if (animDoing.get()) {
			animDoing.set(false);
			ChatGift chatBean = null;
			//现在先显示全屏礼物，再显示大礼物
			if (fullScreenGiftQueue.size() > 0) {
				chatBean = fullScreenGiftQueue.peek();
				if (chatBean != null) {
					if (!TextUtils.isEmpty(chatBean.fullScreenAnimUrl)) {
						loadFullScreenAnim(chatBean);
					}
				}
			} else {
				chatBean = giftQueue.peek();
				if (chatBean != null && ready.get()) {
					if (tryStartBigAnim(chatBean)) {
						giftQueue.poll();
					}
				}
			}
		}
	}


	/**
	 * Called by BigGiftView between big gifts to show or hide the banner according to the current
	 * title.
	 */
	@Override
	public void onLoadNextBigGift() {
		if (TextUtils.isEmpty(title)) {
			hideLeftAnim();
		} else {
			showLeftAnimTitle();
		}
	}

	@Override
	public void onAnimCancel() {
		stopCurrentAnim();
	}

	/**
	 * Stops the widget, the listener's renderer and the banner; the running flag and queues are
	 * left as they are.
	 */
	private void stopCurrentAnim() {
		if (giftWidget != null) {
			VideoRenderEngine.INSTANCE.removeWidget(giftWidget, true);
		}
		if (listener != null) {
			listener.stopCurrentGift();
		}
		if (leftGiftAnimView != null) {
			leftGiftAnimView.stopAnim();
		}
	}

	public void setListener(BigGiftWrapper.BigGiftWrapperListener listener) {
		this.listener = listener;
	}

	@Override
	public void onFullScreenFinished(int type) {
		// After destroy bigGiftView is null and late full-screen ends are ignored.
		if (bigGiftView == null) {
			return;
		}
		// Posted to the handler so the queues are changed on the handler's thread, after the
		// surface callback returns.
		handler.post(new Runnable() {
			@Override
			public void run() {
				//现在先显示全屏礼物，再显示大礼物
				ChatGift chatBean = null;
				// Removes the finished head, then starts the next full-screen gift or, when none
				// is left, the head big gift.
				fullScreenGiftQueue.poll();
				if (fullScreenGiftQueue.size() > 0) {
					chatBean = fullScreenGiftQueue.peek();
					if (chatBean != null) {
						if (!TextUtils.isEmpty(chatBean.fullScreenAnimUrl)) {
							loadFullScreenAnim(chatBean);
						}
					}
				} else {
					chatBean = giftQueue.peek();
					if (chatBean != null && ready.get()) {
						if (tryStartBigAnim(chatBean)) {
							giftQueue.poll();
						}
					}
				}
			}
		});
	}

	@Override
	public void showPngListGift(IGiftInfo giftInfo, String imgPath) {
		// PNG list gifts are shown once, with repeat count 1.
		showGiftWidget(giftInfo, imgPath, 1, GiftWidget.GiftType.Gift_PngList);

	}

	@Override
	public void showH264Gift(IGiftInfo giftInfo, String videoPath1, int videoOrientation) {
		// The video orientation is passed in the repeat count slot of showGiftWidget.
		showGiftWidget(giftInfo, videoPath1, videoOrientation, GiftWidget.GiftType.Gift_VideoH264);
	}

	@Override
	public void showWebmGift(IGiftInfo giftInfo, String webmPath, int videoOrientation) {
		showGiftWidget(giftInfo, webmPath, videoOrientation, GiftWidget.GiftType.Gift_VideoWebm);
	}


	@Override
	public void onDownloadFailed(IGiftInfo giftInfo) {
		GiftUtil.reportGiftError(40);
		if (giftInfo == null) {
			onEffectEnd();
			LogManager.getInstance().d("surface gift anim download failed, bean=" + giftInfo);
			return;
		}
		// The cast assumes the controller reports RenderGiftInfo instances.
		ChatGift chatBean = ((RenderGiftInfo) giftInfo).getChatGift();
		if (chatBean == null || chatBean.mGiftBean == null) {
			onEffectEnd();
			LogManager.getInstance().d("surface gift anim download failed, bean=" + chatBean);
			return;
		}
		LogManager.getInstance().d("surface gift anim download failed, giftId:" + chatBean.mGiftBean.giftid + ", title:" + chatBean.mGiftBean.giftname);
		prepareGift(chatBean);
		playLocalGift();
	}

	/**
	 * Playlist and PNG group gifts are ignored here and produce no end callback.
	 */
	@Override
	public void showPlayListGift(IGiftInfo giftInfo, String imgPath) {

	}

	@Override
	public void showPngGroupGift(IGiftInfo giftInfo, String videoPath) {

	}
}
