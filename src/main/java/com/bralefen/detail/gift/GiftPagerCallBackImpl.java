/*
 * Translates gift panel callbacks into changes on a GiftView, whose fields it reads and writes
 * directly. A chosen gift becomes a GiftSelectRequest that runs through the view's
 * selectRequestHandlers chain from index 0. Panel show, hide and close are forwarded to the view
 * or reset state on it. Welfare gifts are fetched asynchronously and pushed into the view's pager.
 * Asynchronous results check isDestroyed first, and a loaded title is bound only when its giftid
 * matches the gift selected at that moment.
 */
package com.bralefen.detail.gift;

import android.text.TextUtils;
import android.view.View;

import com.bralefen.detail.gift.callback.GiftPagerCallBack;
import com.bralefen.detail.gift.model.GiftCustomRepeatBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.GiftTitleBean;
import com.bralefen.detail.gift.model.list.GiftListBean;
import com.bralefen.detail.gift.views.gifttop.GiftTitleManager;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.view.payBean.PaymentMethod;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

/**
 * 礼物回调实现
 *
 */
class GiftPagerCallBackImpl implements ExpFacade.ExpEventCallback, GiftPagerCallBack,
		GiftTitleManager.OnGiftTitleInfoListener {

	/**
	 * The panel these callbacks drive, set once in the constructor and read by the callbacks
	 * below.
	 */
	GiftView giftView;

	GiftPagerCallBackImpl(GiftView giftView) {
		this.giftView = giftView;
	}

	@Override
	public void onGiftSent(GiftModel giftModel, int gp, LinkPkGetPkInfoBean.ContextBean.PkinfoBean selectedPkAuthor) {
		if (giftModel == null) {
			return;
		}

		// Bundles the gift with the platform code, the current user id and the chosen PK author,
		// so each handler in the chain reads one object.
		GiftSelectRequest request = new GiftSelectRequest.Builder()
				.setGiftView(giftView)
				.setGiftModel(giftModel)
				.setPlatform(gp)
				.setUserId(UserUtils.getUserId())
				.setPkAuthor(selectedPkAuthor).build();

		// Starts at handler index 0 over giftView.selectRequestHandlers; the chain's proceed
		// decides which handlers act and whether later ones run.
		GiftSelectRequestChain chain = new GiftSelectRequestChain(0, giftView.selectRequestHandlers, request);
		chain.proceed(request);
	}

	@Override
	public void onPanelShow() {
		// Runs after a gift is sent or the selection is cleared. It drops the repeat-send state,
		// the selected gift, and the bottom bar's selected and send-enabled flags, so nothing
		// stays armed from the last selection.
		ExpFacade.getInstance().clear();
		giftView.selectedGift = null;
		giftView.bottomBar.setGiftSelected(false);
		giftView.bottomBar.setSendEnabled(false);
		// The pay view's visibility is changed only when it is not hidden; it then follows
		// PaymentMethod.isPayEnabled.
		if (!giftView.isPayViewHidden()) {
			giftView.getPayView().setVisibility(PaymentMethod.isPayEnabled() ? View.VISIBLE : View.GONE);
		}
		// The footer shows only in portrait and only when panelType is not 234.
		giftView.getFooterView().setVisibility(!DisplayUtils.isLandscape() && giftView.panelType != 234 ? View.VISIBLE : View.GONE);
		giftView.titleHolder.clearAll();
		giftView.refreshPanel();
		giftView.setVirtualImageViewLocation(false);
		giftView.extraPanel.hide();
	}

	@Override
	public void onPanelHide() {
		giftView.hidePanel();
	}

	@Override
	public void onGiftListChanged(final int position, final int size, final boolean isWelfareGiften) {
		// Pager callbacks that arrive after teardown, or before the indicator exists, are ignored.
		if (giftView.isDestroyed()) {
			return;
		}

		if (giftView.indicator == null) {
			return;
		}

		giftView.updateIndicator(position, size, false);

		// Only one of the two indicators is visible: the welfare one for the welfare category, the
		// gift one otherwise.
		if (isWelfareGiften) {
			giftView.welfareIndicatorView.setVisibility(View.VISIBLE);
			giftView.giftIndicatorView.setVisibility(View.GONE);

		} else {
			giftView.welfareIndicatorView.setVisibility(View.GONE);
			giftView.giftIndicatorView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPanelClose() {
		giftView.closePanel();
	}

	@Override
	public void onGiftTipShow(String authorID, String liveID) {
		if (giftView.giftViewListener != null) {
			giftView.giftViewListener.onShowPkTip(authorID, liveID);
		}
	}

	@Override
	public void onPkInfoUpdate(LinkPkGetPkInfoBean.ContextBean.PkinfoBean model) {
		if (model != null) {
			LivingLog.debug("SetPKAuthor", " pkSelectedAuthor onSelect authorid " + model.getUid() + "author name " + model.getAuchorBean().getVerifiedName());
		}
		// Stored even when null, which clears the selected PK author; the null is also passed on
		// to the listener.
		giftView.selectedPkAuthor = model;
		if (giftView.giftViewListener != null) {
			giftView.giftViewListener.onPkAuthorSelected(model);
		}
	}

	@Override
	public void onLoadingChanged(boolean loading) {
		// The loading flag is reused as the new-tips flag; the pager passes hasNewGiftTips() here.
		giftView.showNewTips = loading;
		if (giftView.giftViewListener != null) {
			giftView.giftViewListener.onNewTipsChanged(loading);
		}
	}

	@Override
	public void onGiftListLoad() {
		// Fetched asynchronously; both result paths return early if the view was destroyed in the
		// meantime.
		GiftManagerCache.getInstance().requestWelfareGifts(new GiftManagerCache.GetGiftWelfareBeanCallBack() {
			@Override
			public void onWelfareLoaded(GiftListBean model) {
				if (giftView.isDestroyed()) {
					return;
				}

				// When welfare is hidden for the platform, the list is not applied and the
				// new-tips state is left unchanged.
				if (!GiftBaseCache.isWelfareHidden(giftView.platform)) {
					giftView.giftPagerView.applyWelfareList(model, giftView.landscape);
					if (giftView.giftViewListener != null && model != null) {
						giftView.showNewTips = model.showGiftNewTips();
						giftView.giftViewListener.onNewTipsChanged(giftView.showNewTips);
					}
				}
			}

			@Override
			public void onWelfareFailed() {
				if (giftView.isDestroyed()) {
					return;
				}

				// On failure a null list is applied, so the pager's last category is still swapped
				// in or flagged for refresh as applyWelfareList decides.
				giftView.giftPagerView.applyWelfareList(null, giftView.landscape);
			}
		});
	}

	@Override
	public boolean isGiftEnabled() {
		// False while the view or its bottom bar is missing; otherwise it is whatever the bottom
		// bar reports as its pending action.
		return giftView != null && giftView.bottomBar != null && giftView.bottomBar.hasPendingAction();
	}

	@Override
	public void sendRepeatGift() {
		if (giftView == null) {
			return;
		}
		if (giftView.bottomBar == null) {
			return;
		}
		GiftCustomRepeatBean customRepeatGift = giftView.bottomBar.getCustomRepeatBean();
		// A repeat send needs both a custom repeat setting on the bottom bar and a selected gift;
		// otherwise nothing happens.
		if (customRepeatGift != null && giftView.selectedGift != null) {
			ExpFacade.getInstance().startRepeat(customRepeatGift, giftView.selectedGift);
		}
	}

	@Override
	public void onGiftTitleLoaded(GiftTitleBean gift) {
		// A title load can finish after the user picks another gift, so the title is bound only if
		// its giftid equals the selected gift's.
		if (giftView != null && giftView.selectedGift != null && gift != null && TextUtils.equals(giftView.selectedGift.giftid, gift.giftid)) {
			giftView.titleHolder.titleView.bindTitle(gift);
		}
	}

	@Override
	public void onUserClicked() {
		if (giftView != null) {
			// A click on a user hides the gift panel.
			giftView.setPanelVisible(false);
		}
	}
}
