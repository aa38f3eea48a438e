package com.bralefen.detail.refactor.livefeature;

import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.bean.feed.PRoomBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRRoomMicRemoveBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomLinkBean;
import com.bralefen.detail.refactor.livefeature.proom.bean.UploadImageResultBean;
import com.bralefen.detail.refactor.livefeature.proom.utils.ProomUtils;
import com.bralefen.env.AppEnv;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;

import java.io.File;

/**
 * Relays room data pushes from LiveStateBean to the owning LivePRoomBase's managers, views and
 * cached feed.
 */
class LivePRoomBase$8 implements LiveStateBean.OnPRoomDataChangeListener {

	final LivePRoomBase livePRoomBase;

	LivePRoomBase$8(LivePRoomBase livePRoomBase) {
		this.livePRoomBase = livePRoomBase;
	}

	@Override // com.bralefen.detail.refactor.livefeature.LiveStateBean.OnPRoomDataChangeListener
	public void onLinkMessage(PRoomLinkBean pRoomLinkBean) {
		// A null bean is ignored, and types not listed fall through without effect.
		if (pRoomLinkBean != null) {
			switch (pRoomLinkBean.mType) {
				case 163:
					if (this.livePRoomBase.linkManager != null) {
						this.livePRoomBase.linkManager.handleGuestEnter(pRoomLinkBean.getGuestUid());
					}
					break;
				case 164:
					if (this.livePRoomBase.linkManager != null) {
						this.livePRoomBase.linkManager.handleGuestLeave(pRoomLinkBean.getGuestUid());
					}
					break;
				case 165:
					LogManager.getInstance().writeLog("proom push 165:" + pRoomLinkBean.toString());
					if (this.livePRoomBase.micUpManager != null) {
						this.livePRoomBase.micUpManager.handleLinkCall(pRoomLinkBean);
					}
					// Mic-up starts only when the link is marked shangmai. Setting the view to 4
					// (View.INVISIBLE) hides it but keeps its layout space.
					if (this.livePRoomBase.micUpManager != null && pRoomLinkBean.link.isShangmai()) {
						this.livePRoomBase.micUpManager.startMicUp();
						this.livePRoomBase.micUpView.setVisibility(4);
						break;
					}
					break;
				case 166:
					LogManager.getInstance().writeLog("proom push 166:" + pRoomLinkBean.toString());
					if (this.livePRoomBase.linkManager != null) {
						this.livePRoomBase.linkManager.cancelLink();
						break;
					}
					break;
				case 167:
					if (this.livePRoomBase.linkManager != null) {
						this.livePRoomBase.linkManager.handleLinkReply(pRoomLinkBean);
					}
					break;
				case 168:
					if (pRoomLinkBean.link != null) {
						LivePRoomBase.updateLinkTime(this.livePRoomBase, pRoomLinkBean.link, pRoomLinkBean.mTime);
						LivePRoomBase.updateLinkGuest(this.livePRoomBase, pRoomLinkBean.link, pRoomLinkBean.guest);
					}
					if (this.livePRoomBase.micUpManager != null) {
						// The mic-up flag is cleared before the link starts, so later 170 pushes
						// for other links are no longer dropped by the mic-up check below.
						this.livePRoomBase.micUpManager.setMicUping(false);
					}
					if (this.livePRoomBase.linkManager != null) {
						this.livePRoomBase.linkManager.handleLinkStart(pRoomLinkBean);
						LivePRoomBase.onLinkStateChanged(this.livePRoomBase, pRoomLinkBean);
					}
					break;
				case 170:
					if (pRoomLinkBean.link != null && pRoomLinkBean.link.getExtra() != null) {
						LogManager.getInstance().writeLog("proom push 170: mylinkid=" + this.livePRoomBase.linkManager.getLinkId() + " ismicuping=" + this.livePRoomBase.micUpManager.isMicUping());
						// another link changed while this user is going on mic
						if (!TextUtils.equals(pRoomLinkBean.linkid, this.livePRoomBase.linkManager.getLinkId()) && this.livePRoomBase.micUpManager.isMicUping()) {
							// Only when that other link has dropped off mic and its guest is not
							// the current user is the drop reported. Either way the push ends
							// here, with no link change, state update, toast or extra applied.
							if (!pRoomLinkBean.link.isShangmai() && !TextUtils.equals(pRoomLinkBean.guest.getUid(), UserUtilsLite.getUserId())) {
								this.livePRoomBase.linkManager.handleGuestDrop(pRoomLinkBean.guest.getUid());
								return;
							}
							return;
						}
						// Handling order: manager change, shared state update, optional server
						// toast, then the link's extra settings.
						if (this.livePRoomBase.linkManager != null) {
							this.livePRoomBase.linkManager.handleLinkChange(pRoomLinkBean);
						}
						LivePRoomBase.onLinkStateChanged(this.livePRoomBase, pRoomLinkBean);
						if (!TextUtils.isEmpty(pRoomLinkBean.toast)) {
							ToastUtils.show(AppEnvLite.getContext(), pRoomLinkBean.toast);
						}
						LivePRoomBase.applyLinkExtra(this.livePRoomBase, pRoomLinkBean.link);
					}
					break;
				case 172:
					if (this.livePRoomBase.linkManager != null) {
						this.livePRoomBase.linkManager.handleLinkUpdate(pRoomLinkBean);
						LivePRoomBase.onLinkStateChanged(this.livePRoomBase, pRoomLinkBean);
					}
					break;
				case 175:
					// Only the remove subclass is acted on. A plain link bean carrying this type
					// is ignored.
					if (pRoomLinkBean instanceof PRRoomMicRemoveBean) {
						PRRoomMicRemoveBean pRRoomMicRemoveBean = (PRRoomMicRemoveBean) pRoomLinkBean;
						if (pRRoomMicRemoveBean != null && !TextUtils.isEmpty(pRRoomMicRemoveBean.toast)) {
							ToastUtils.showMessage(AppEnvLite.getContext(), pRRoomMicRemoveBean.toast, false);
						}
						// Teardown runs in order: stop the mic-up flow, leave the mic, then record
						// the mic as off. Users not on mic get the toast and the state refresh
						// only.
						if (this.livePRoomBase.linkManager.isOnMic()) {
							this.livePRoomBase.micUpManager.stopMicUp();
							this.livePRoomBase.linkManager.leaveMic();
							LivePRoomBase.setMicState(this.livePRoomBase, false, this.livePRoomBase.micInfo);
						}
						LivePRoomBase.onLinkStateChanged(this.livePRoomBase, pRoomLinkBean);
					}
					break;
				default:
					break;
			}
		}
	}

	@Override
	public void onCountChanged(long j) {
		this.livePRoomBase.updateCount(j);
	}

	@Override
	public void onNameChanged(String prname) {
		if (this.livePRoomBase.roomInfoView != null && this.livePRoomBase.liveFeed != null) {
			// An empty name is ignored, so the feed, room info view and title bar keep the last
			// non-empty name together.
			if (!TextUtils.isEmpty(prname)) {
				this.livePRoomBase.liveFeed.publicroominfo.prname = prname;
				this.livePRoomBase.roomInfoView.setName(prname);
				this.livePRoomBase.titleBar.setName(prname);
			}
		}
	}

	@Override
	public void onCoverPicked(String path) {
		// The failure text is resolved once and reused by the empty-path, missing-file and
		// callback branches.
		String string = StringUtils.getString(R.string.proom_cover_upload_failure, new Object[0]);
		if (TextUtils.isEmpty(path)) {
			ToastUtils.show(AppEnv.getContext(), string);
			return;
		}
		File file = new File(path);
		if (file.exists()) {
			// Cover images are uploaded under the "live" tag, avatars under "avatar".
			ProomUtils.uploadImage(file, "live", new ModelRequestListener<UploadImageResultBean>() {
				@Override
				public void onAsyncResponse(UploadImageResultBean uploadImageResultBean) {

				}

				@Override
				public void onResponse(UploadImageResultBean uploadImageResultBean) {
					// If the feed or its room info is gone by the time the upload returns, nothing
					// happens, not even a failure toast.
					if (LivePRoomBase$8.this.livePRoomBase.liveFeed != null && LivePRoomBase$8.this.livePRoomBase.liveFeed.publicroominfo != null) {
						if (uploadImageResultBean == null || TextUtils.isEmpty(uploadImageResultBean.getUrl())) {
							ToastUtils.show(AppEnv.getContext(), string);
						} else {
							// The cover held now goes along as old_cover, next to the newly
							// uploaded URL.
							updateCover(LivePRoomBase$8.this.livePRoomBase.liveFeed.publicroominfo.prid, LivePRoomBase$8.this.livePRoomBase.liveFeed.publicroominfo.cover, uploadImageResultBean.getUrl());
						}
					}
				}

				@Override
				public void onFailure(HttpError httpError, int i, String str, UploadImageResultBean uploadImageResultBean) {
					// A server-supplied message is shown when present. Otherwise the generic
					// failure text is used.
					if (TextUtils.isEmpty(str)) {
						str = string;
					}
					ToastUtils.show(AppEnv.getContext(), str);
				}

			});
			return;
		}
		ToastUtils.show(AppEnv.getContext(), string);
	}

	/**
	 * Asks the server to swap the room cover from oldCover to newCover, and mirrors the change
	 * locally on success.
	 */
	final void updateCover(String prid, String oldCover, final String newCover) {
		final String string = StringUtils.getString(R.string.proom_cover_upload_failure, new Object[0]);
		ModelRequest<BaseBean> modelRequest = new ModelRequest<BaseBean>(0, HttpConstant.Proom.UPDATE_COVER, new ModelRequestListener<BaseBean>() {

			@Override
			public void onAsyncResponse(BaseBean baseBean) {
			}

			@Override
			public void onResponse(BaseBean baseBean) {
				// Local state and the view change only after the server answers with a non-null
				// bean. If the view or feed has gone, the answer is dropped silently.
				if (LivePRoomBase$8.this.livePRoomBase.liveFeed == null || LivePRoomBase$8.this.livePRoomBase.liveFeed.publicroominfo == null || LivePRoomBase$8.this.livePRoomBase.roomInfoView == null) {
					return;
				}
				if (baseBean == null) {
					ToastUtils.show(AppEnv.getContext(), string);
					return;
				}
				LivePRoomBase$8.this.livePRoomBase.liveFeed.publicroominfo.cover = newCover;
				LivePRoomBase$8.this.livePRoomBase.roomInfoView.setCover(newCover);
				ToastUtils.show(AppEnv.getContext(), StringUtils.getString(R.string.proom_cover_update_success, new Object[0]));
			}

			@Override
			public void onFailure(HttpError httpError, int i, String str, BaseBean bean) {
				if (TextUtils.isEmpty(str)) {
					str = string;
				}
				ToastUtils.show(AppEnv.getContext(), str);
			}
		});
		modelRequest.addParam("room_id", prid);
		modelRequest.addParam("old_cover", oldCover);
		modelRequest.addParam("new_cover", newCover);
		HttpClient.executeAsync(modelRequest);
	}

	@Override
	public void onAvatarPicked(String path) {
		String string = StringUtils.getString(R.string.proom_avatar_upload_failure, new Object[0]);
		if (TextUtils.isEmpty(path)) {
			ToastUtils.show(AppEnv.getContext(), string);
			return;
		}
		File file = new File(path);
		if (file.exists()) {
			ProomUtils.uploadImage(file, "avatar", new ModelRequestListener<UploadImageResultBean>() {
				@Override
				public void onAsyncResponse(UploadImageResultBean uploadImageResultBean) {

				}

				@Override
				public void onResponse(UploadImageResultBean uploadImageResultBean) {
					if (LivePRoomBase$8.this.livePRoomBase.liveFeed != null && LivePRoomBase$8.this.livePRoomBase.liveFeed.publicroominfo != null) {
						if (uploadImageResultBean == null || TextUtils.isEmpty(uploadImageResultBean.getUrl())) {
							ToastUtils.show(AppEnv.getContext(), string);
						} else {
							updateAvatar(LivePRoomBase$8.this.livePRoomBase.liveFeed.publicroominfo.prid, LivePRoomBase$8.this.livePRoomBase.liveFeed.publicroominfo.avatar, uploadImageResultBean.getUrl());
						}
					}
				}

				@Override
				public void onFailure(HttpError httpError, int i, String str, UploadImageResultBean uploadImageResultBean) {
					if (TextUtils.isEmpty(str)) {
						str = string;
					}
					ToastUtils.show(AppEnv.getContext(), str);
				}
			});
			return;
		}
		ToastUtils.show(AppEnv.getContext(), string);
	}

	final void updateAvatar(String prid, String oldAvatar, final String newAvatar) {
		final String string = StringUtils.getString(R.string.proom_avatar_upload_failure, new Object[0]);
		ModelRequest<BaseBean> modelRequest = new ModelRequest<BaseBean>(0, HttpConstant.Proom.UPDATE_AVATAR, new ModelRequestListener<BaseBean>() {

			@Override
			public void onAsyncResponse(BaseBean baseBean) {
			}

			@Override
			public void onResponse(BaseBean baseBean) {
				// The same rules apply as for the cover: update only after a non-null server
				// answer, and drop silently if the view or feed is gone.
				if (LivePRoomBase$8.this.livePRoomBase.liveFeed == null || LivePRoomBase$8.this.livePRoomBase.liveFeed.publicroominfo == null || LivePRoomBase$8.this.livePRoomBase.roomInfoView == null) {
					return;
				}
				if (baseBean == null) {
					ToastUtils.show(AppEnv.getContext(), string);
					return;
				}
				LivePRoomBase$8.this.livePRoomBase.liveFeed.publicroominfo.avatar = newAvatar;
				LivePRoomBase$8.this.livePRoomBase.roomInfoView.setAvatar(newAvatar);
				ToastUtils.show(AppEnv.getContext(), StringUtils.getString(R.string.proom_avatar_update_success, new Object[0]));
			}

			@Override
			public void onFailure(HttpError httpError, int i, String str, BaseBean baseBean) {
				if (TextUtils.isEmpty(str)) {
					str = string;
				}
				ToastUtils.show(AppEnv.getContext(), str);
			}
		});
		modelRequest.addParam("room_id", prid);
		modelRequest.addParam("old_avatar", oldAvatar);
		modelRequest.addParam("new_avatar", newAvatar);
		HttpClient.executeAsync(modelRequest);
	}

	@Override
	public void onRoomInfoChanged(PRoomBean pRoomBean) {
		if (this.livePRoomBase.roomInfoView != null) {
			this.livePRoomBase.roomInfoView.setRoomInfo(pRoomBean);
			// The view is refreshed even without a feed. Once the feed is present, pRoomBean is
			// read field by field, so it must not be null then.
			if (!(this.livePRoomBase.liveFeed == null || this.livePRoomBase.liveFeed.publicroominfo == null)) {
				this.livePRoomBase.liveFeed.publicroominfo.prname = pRoomBean.prname;
				this.livePRoomBase.liveFeed.publicroominfo.avatar = pRoomBean.avatar;
				this.livePRoomBase.liveFeed.publicroominfo.cover = pRoomBean.cover;
				this.livePRoomBase.liveFeed.publicroominfo.background = pRoomBean.background;
			}
		}
	}
}
