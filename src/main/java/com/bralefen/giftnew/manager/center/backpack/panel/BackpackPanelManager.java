/*
 * Drives the gift panel's backpack tab: it wires a BackpackPanelView, its bottom action bar, its
 * author picker and a page indicator, and keeps the shared selection and room state in one
 * BackpackPanelData. Data flows from an HTTP backpack list, rendered on the main thread, followed
 * by a coupon list that is merged into the same BackpackData and rendered again. Item taps, author
 * picks and GiftEvents all update panelData, and each decides whether the bottom controls are
 * enabled. Sending reads panelData to build a BackpackUseBean for BackpackManager.useItem. Callers
 * construct the manager, then call setEventSubject, setPanelData and requestBackpack, and call
 * destroy to unregister.
 */
package com.bralefen.giftnew.manager.center.backpack.panel;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.XpackConfig;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.BackpackManager;
import com.bralefen.detail.gift.GiftBaseCache;
import com.bralefen.detail.gift.model.backpack.BackpackData;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.detail.gift.model.backpack.BackpackUseBean;
import com.bralefen.detail.gift.model.backpack.Category;
import com.bralefen.dialog.CustomDialogNew;
import com.bralefen.env.AppEnvLite;
import com.bralefen.giftnew.data.BackpackPanelData;
import com.bralefen.giftnew.data.MultipkSelectAuthor;
import com.bralefen.giftnew.manager.authorlist.GiftAuthorView;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorData;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorListener;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorSelectData;
import com.bralefen.giftnew.manager.authorlist.pk.PKGiftAuthorData;
import com.bralefen.giftnew.manager.authorlist.pk.PKGiftAuthorListener;
import com.bralefen.giftnew.manager.authorlist.pk.PkGiftAuthorSelectData;
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftAuthorData;
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftAuthorListener;
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftAuthorSelectData;
import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventObserver;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.bralefen.live.hard.HardLiveActivity;
import com.bralefen.live.hard.HardLiveLandActivity;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.network.Request.SecurityPostModelRequest;
import com.bralefen.payment.PaymentDialogActivity;
import com.bralefen.proom.ProomStateGetter;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleBean;
import com.bralefen.views.ViewPagerDotIndicator;
import com.prinono.zego.NobleInvisibleHelper;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Observes GiftEvents so that platform, author, landscape and id changes from elsewhere in the
 * gift panel land in panelData before the next render or send.
 */
public class BackpackPanelManager implements GiftEventObserver {;
	/**
	 * Pixel margins read once from resources in initDimens and applied by updateLayoutMargins
	 * according to orientation and whether a top hint shows.
	 */
	private int topMargin;
	private int bottomMargin;
	private int topMarginWithHint;
	private int bottomMarginLandscape;
	private FrameLayout containerLayout;
	private BackpackBottomView bottomView;
	private GiftAuthorView authorView;
	private ViewPagerDotIndicator pageIndicator;
	private RelativeLayout.LayoutParams defaultLayoutParams;
	private RelativeLayout.LayoutParams fullLayoutParams;
	private BackpackPanelView panelView;
	private GiftEventSubject eventSubject;
	/**
	 * Starts with an empty instance so listeners can read it before setPanelData runs;
	 * setPanelData swaps the object, and every listener reads the field afresh, so they all see
	 * the new instance.
	 */
	private BackpackPanelData panelData = new BackpackPanelData();
	/**
	 * The last rendered backpack; mergeCategories only merges coupons into it, so it must be set
	 * by a backpack response first, and reset() nulls it so a late coupon response is dropped.
	 */
	private BackpackData backpackData;
	/**
	 * Created once on the first low-balance prompt and reused; its text is fixed at creation.
	 */
	private CustomDialogNew dialog;
	/**
	 * The item that was selected when the main backpack list was last rendered, restored when the
	 * coupon merge re-renders the panel.
	 */
	private BackpackItem lastSelectItem;
	private BackpackPanelView.BackpackShowSearchListener searchListener;

	/**
	 * Supplies the bottom bar with the current room, item and author, and performs the send by
	 * turning panelData into a BackpackUseBean.
	 */
	private BackpackBottomView.BackpackBottomListener bottomListener = new BackpackBottomView.BackpackBottomListener() {
		@Override
		public String getRoomId() {
			// The bottom bar's room id is the feed id, not the proom id, which has its own getter.
			return panelData.getFeedId();
		}

		@Override
		public void onDescClick(View view) {
			// Does nothing when no item is selected, since the description page comes from the
			// selected item's desc_url.
			if (panelData.getSelectedItem() != null) {
				// the dialog height is limited to the space left below the status bar
				int height = DisplayUtils.dip2px(341.0F) > DisplayUtils.getScreenHeight() - DisplayUtils.getStatusBarHeight(view.getContext())
						? DisplayUtils.px2dip(DisplayUtils.getScreenHeight() - DisplayUtils.getStatusBarHeight(view.getContext()) - DisplayUtils.dip2px(61.0F))
						: 280;
				JumpUtils.H5RoundDialog.create(panelData.getSelectedItem().desc_url).setWidth(280).setHeight(height).show();
			}
		}

		@Override
		public BackpackItem getBackpackItem() {
			return panelData.getSelectedItem();
		}

		@Override
		public void onProxyClick(View view) {
			// Acts as a toggle: an existing proxy author is cleared and the UI refreshed,
			// otherwise the search view is opened through searchListener when one is set.
			if (panelData.getProxyAuthor() != null) {
				panelData.setProxyAuthor(null);
				bottomView.updateProxyUi(null, panelData.isProxyEnabled());
			} else if (searchListener != null) {
				searchListener.showSearch();
			}
		}

		@Override
		public String getProomId() {
			return panelData.getProomId();
		}

		@Override
		public void onSendGift(View view, final JSONObject json) {
			// Checks run in order and each failure shows a toast and returns without sending:
			// paying on behalf of oneself, no selected item, a half_purchase coupon in a live
			// activity, then a half_purchase coupon not yet valid.
			final BackpackUseBean useBean = new BackpackUseBean();
			useBean.useFrom = panelData.getUseFrom();
			String payForUid = panelData.getPayForUid();
			// Compares the payer uid with the logged-in user; a match means the user picked
			// themselves as the one paying.
			if (TextUtils.equals(payForUid, UserUtilsLite.getUserId())) {
				ToastUtils.showToast(AppEnvLite.getContext(), "不能为自己代送");
				return;
			}
			useBean.payforUid = payForUid;
			useBean.liveid = panelData.getFeedId();
			final BackpackItem item = panelData.getSelectedItem();
			if (item == null) {
				ToastUtils.showToast(AppEnvLite.getContext(), "请选择背包物品");
				return;
			}
			// Items whose use_schema contains half_purchase are refused while the context is
			// HardLiveActivity or HardLiveLandActivity.
			if (view.getContext() != null && (view.getContext() instanceof HardLiveActivity
					|| view.getContext() instanceof HardLiveLandActivity) && !TextUtils.isEmpty(item.use_schema)
					&& item.use_schema.contains("half_purchase")) {
				ToastUtils.showToast(AppEnvLite.getContext(), "直播时无法使用优惠券");
				return;
			}
			// coupons that only become valid a day or more later
			if ((item.start_time - HttpUtilsLite.getServerTime()) / 1000L >= 86400L && !TextUtils.isEmpty(item.use_schema)
					&& item.use_schema.contains("half_purchase")) {
				String toast = !TextUtils.isEmpty(item.click_toast) ? item.click_toast : "明日可用";
				ToastUtils.showToast(AppEnvLite.getContext(), toast);
				return;
			}
			// From here the receiver depends on room type, checked in order proom, link PK, multi
			// PK, then a plain room that sends to the host.
			boolean forOther = item.isForOther();
			useBean.hostuid = panelData.getAuthorUid();
			// In a proom a for-other item goes to the host in personal mode, otherwise it needs a
			// selected receiver and goes to all mic uids or the single selected uid; an item not
			// for others goes to the host.
			if (panelData.isProom()) {
				useBean.isProom = true;
				ProomGiftAuthorSelectData data = panelData.getProomSelectData();
				if (forOther) {
					if (ProomStateGetter.isPersonalMode()) {
						useBean.isQuanMai = false;
						useBean.userid = panelData.getAuthorUid();
						LogManager.getInstance().log("event", "proom personal 道具" + useBean.userid);
					} else {
						if (!panelData.hasProomReceiver()) {
							LogManager.getInstance().log("event", "proom send backpack for other, but receiver is null");
							ToastUtils.showToast(AppEnvLite.getContext(), "至少选择一位主播才可以赠送哦～");
							return;
						}
						if (data.isQuanMai()) {
							useBean.isQuanMai = true;
							useBean.userid = data.getQuanMaiUids();
							LogManager.getInstance().log("event", "proom 全麦 道具" + useBean.userid);
						} else {
							useBean.userid = data.getSelectedUid();
							LogManager.getInstance().log("event", "proom 某人 道具" + useBean.userid);
						}
					}
				} else {
					useBean.userid = panelData.getAuthorUid();
					LogManager.getInstance().log("event", "proom 给自己 道具" + useBean.userid);
				}
				useBean.proomId = panelData.getProomId();
			} else if (panelData.isLinkPk()) {
				useBean.isLinkPk = true;
				PkGiftAuthorSelectData pkSelectData = panelData.pkSelectData;
				useBean.userid = panelData.getAuthorUid();
				useBean.link_pk_id = pkSelectData.getPkId();
				MultipkGiftAuthorSelectData data = panelData.getMultipkSelectData();
				if (data != null) {
					useBean.link_room_id = data.getLinkRoomId();
					if (data.isSelectAll()) {
						useBean.isQuanMai = true;
						useBean.userid = data.getAllUids();
					} else {
						useBean.userid = data.getSelectedUid();
					}
					useBean.author_array = data.getAuthorArray();
				}
			} else if (panelData.isMultiPk()) {
				// Only for-other items need a selected multi-PK receiver; items for the sender
				// pass without one.
				if (!panelData.hasMultipkReceiver() && forOther) {
					LogManager.getInstance().log("event", "multipk send backpack for other, but receiver is null");
					ToastUtils.showToast(AppEnvLite.getContext(), "至少选择一位主播才可以赠送哦～");
					return;
				}
				useBean.isMultiPK = true;
				MultipkGiftAuthorSelectData data = panelData.getMultipkSelectData();
				if (data != null) {
					useBean.link_room_id = data.getLinkRoomId();
					if (data.isSelectAll()) {
						useBean.isQuanMai = true;
						useBean.userid = data.getAllUids();
					} else {
						useBean.userid = data.getSelectedUid();
					}
					useBean.author_array = data.getAuthorArray();
				}
			} else {
				useBean.isQuanMai = false;
				useBean.userid = panelData.getAuthorUid();
			}
			useBean.tjdot = panelData.getTjdot();
			useBean.platform = panelData.getPlatform();
			useBean.rewardExtra = panelData.getRewardExtra();
			// When is_quit_stealth is 1 the send waits on a dialog: ignore and OK both send, OK
			// also posts NOTIFY_NOBLE_VISIBLE, and cancel sends nothing.
			if (item.is_quit_stealth == 1) {
				NobleInvisibleHelper.getInstance().showDialog(view.getContext(), new NobleInvisibleHelper.InvisibleDialogCallBack() {
					@Override
					public void onInvisibleDialogIgnore() {
						BackpackManager.useItem(useBean, item, json);
					}

					@Override
					public void onInvisibleDialogOK() {
						BackpackManager.useItem(useBean, item, json);
						if (eventSubject != null) {
							eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.NOTIFY_NOBLE_VISIBLE, "backpack_send"));
						}
					}

					@Override
					public void onInvisibleDialogCancel() {
					}
				});
			} else {
				BackpackManager.useItem(useBean, item, json);
			}
		}

		@Override
		public String getGiftId() {
			BackpackItem item = panelData.getSelectedItem();
			// Returns an empty string when nothing is selected so callers never get null.
			return item == null ? "" : String.valueOf(item.item_id);
		}

		@Override
		public String getAuthorUid() {
			return panelData.getAuthorUid();
		}
	};

	/**
	 * Reacts to the panel view's item and page callbacks, keeping the item flags, panelData's
	 * selection and the bottom bar in step.
	 */
	private BackpackSelectListener selectListener = new BackpackSelectListener() {
		@Override
		public void onItemSelected(BackpackItem item) {
			// Only one item carries the selected flag: the previous one is cleared before the new
			// one is stored and flagged.
			BackpackItem lastItem = panelData.getSelectedItem();
			if (lastItem != null) lastItem.setSelected(false);
			panelData.setSelectedItem(item);
			item.setSelected(true);
			// Repeat-send amount mode needs all three: repeat not disabled for the panel, the item
			// itself repeatable, and portrait orientation.
			boolean allow_repeat = !panelData.isRepeatDisabled()
					&& item.isRepeat() && !panelData.isLandscape();
			// 重置底部按钮组可见性
			bottomView.setAmountMode(allow_repeat);
			bottomView.refreshButtons();
			// Proxy sending shows only when both panel and item support it; it stays enabled only
			// if the panel allows it and the item is not is_deny.
			bottomView.setProxyState(panelData.isProxySupported()
							&& item.isSupportPayForAnother(),
					panelData.getProxyAuthor(), panelData.isProxyEnabled()
							&& !item.is_deny);
			// These gates run only while the panel is visible; each disables the controls, shows
			// the details and a toast, and returns before the generic path below.
			if(panelView.isShown()){
				if (item.isDenyUse()) {
					bottomView.disableControls();
					bottomView.bindItemDetails(item);
					ToastUtils.showToast(AppEnvLite.getContext(),
							item.click_toast);
					return;
				} else if (item.isForMe()) {
					// A self-only item cannot be sent while a proom or multi-PK receiver is
					// selected.
					if ((panelData.isProom() && panelData.hasProomReceiver())
							|| (panelData.isMultiPk() && panelData.hasMultipkReceiver()))
					{
						bottomView.disableControls();
						bottomView.bindItemDetails(item);
						ToastUtils.showToast(AppEnvLite.getContext(),
								"请取消选中主播，当前道具只对自己生效");
						return;
					}
				} else {
					// Outside personal mode a for-other item in a proom or multi-PK room needs at
					// least one receiver before it can be used.
					if (!ProomStateGetter.isPersonalMode()) {
						if ((panelData.isProom() && !panelData.hasProomReceiver())
								|| (panelData.isMultiPk() && !panelData.hasMultipkReceiver())) {
							bottomView.disableControls();
							bottomView.bindItemDetails(item);
							ToastUtils.showToast(AppEnvLite.getContext(),
							item.click_toast);
							return;
						}
					}
				}
			}
			// Toast提示
			ToastUtils.showToast(AppEnvLite.getContext(),
					item.click_toast);
			bottomView.bindItemDetails(item);
			// A cooling-down item, checked against the panel's cd time, or an introduce-only item
			// keeps the controls disabled even when every gate above passed.
			if(item.isCDIngNew(panelView.getCdTime())){
				bottomView.disableControls();
			}else{
				if(item.isIntroduce()){
					bottomView.disableControls();
				}else{
					bottomView.enableControls();
				}
			}
		}
		
		@Override
		public void onItemUpdated(BackpackItem item) {
			BackpackItem selectedItem = panelData.getSelectedItem();
			// Refreshes the bottom bar only when the updated item equals the selected one, so
			// updates to other items do not disturb it.
			if (item != null && item.equals(selectedItem) && bottomView != null) bottomView.refreshSelectedItem();
		}
		
		@Override
		public void onSelectionCleared() {
			// Clears the item flag before dropping the reference; otherwise a stale item would
			// still render as selected.
			BackpackItem currentItem = panelData.getSelectedItem();
			if (currentItem != null) {
				currentItem.setSelected(false);
				panelData.setSelectedItem(null);
			}
			resetBottomView();
		}
		
		@Override
		public void onPageChanged(int currentPage, int totalPages) {
			if (bottomView != null) bottomView.onPageChanged();
			updatePageIndicator(currentPage, totalPages);
		}

		@Override
		public void onItemRemoved(BackpackItem item) {
			BackpackItem selectedItem = panelData.getSelectedItem();
			// The selection is dropped only when the removed item is the selected one, but the
			// bottom bar is reset either way.
			if (item != null && selectedItem != null && item.equals(selectedItem)) {
				selectedItem.setSelected(false);
				panelData.setSelectedItem(null);
			}
			resetBottomView();
		}
	};
	
	/**
	 * The three child views must exist in the panel's layout, since initListeners dereferences
	 * authorView and bottomView without null checks.
	 */
	public BackpackPanelManager(BackpackPanelView backpackPanelView) {
		panelView = backpackPanelView;
		containerLayout = (FrameLayout) backpackPanelView.findViewById(R.id.D2);
		bottomView = (BackpackBottomView) backpackPanelView.findViewById(R.id.C2);
		authorView = (GiftAuthorView) backpackPanelView.findViewById(R.id.B2);
		initListeners();
		initDimens();
		initPageIndicator();
	}

	private void initListeners() {
		authorView.setInteractive(true);
		panelView.setSelectListener(selectListener);
		bottomView.setListener(bottomListener);
		bindAuthorListeners();
	}

	private void initDimens() {
		Resources res = panelView.getResources();
		topMargin = res.getDimensionPixelOffset(R.dimen.i);
		bottomMargin = res.getDimensionPixelOffset(R.dimen.f);
		topMarginWithHint = res.getDimensionPixelOffset(R.dimen.h);
		bottomMarginLandscape = res.getDimensionPixelOffset(R.dimen.g);
		
		// Two separate param objects keep landscape and portrait margins from overwriting each
		// other; both sit below the same sibling view.
		defaultLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		fullLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		defaultLayoutParams.addRule(RelativeLayout.BELOW, R.id.Y2);
		fullLayoutParams.addRule(RelativeLayout.BELOW, R.id.Y2);
	}

	private void initPageIndicator() {
		int dotSize = panelView.getResources().getDimensionPixelSize(com.bralefen.gift.R.dimen.e);
		pageIndicator = (ViewPagerDotIndicator) panelView.findViewById(R.id.F2);
		// Example: a dot dimension of 12 px passes 6 and 24.
		pageIndicator.setDotSize(dotSize / 2, dotSize * 2);
	}
	
	private void resetPanelView() {
		if (panelView == null) return;
		// Marks the view for refresh before resetting it so the next bindData redraws instead of
		// reusing content.
		panelView.setNeedRefresh(true);
		panelView.reset();
	}
	
	private void updateGiftExtraTitle(Object extra) {
		if (panelView == null) return;
		// Any value that is not a GiftExtraTitleBean, null included, clears the extra title item.
		if (extra instanceof GiftExtraTitleBean) {
			GiftExtraTitleBean extraTitle = (GiftExtraTitleBean) extra;
			panelView.setExtraTitleItem(extraTitle.item);
		} else {
			panelView.setExtraTitleItem(null);
		}
	}

	/**
	 * Picks the author view mode and whether authors can be selected: multi PK first, then PK
	 * platform, then proom, where link mode splits on all-mic mode, and otherwise a plain room
	 * with mode 0.
	 */
	private void refreshAuthorState() {
		if (authorView != null) {
			if (panelData.isMultiPk()) {
				authorView.setMode(3);
				panelData.setAuthorSelectable(true);
			} else if (GiftBaseCache.isPkPlatform(panelData.getPlatform())) {
				authorView.setMode(1);
				panelData.setAuthorSelectable(false);
			} else if (GiftBaseCache.isProomPlatform(panelData.getPlatform())){
				if (ProomStateGetter.isLinkMode()) {
					if(ProomStateGetter.isQuanMaiMode()) {
						authorView.setMode(5);
						panelData.setAuthorSelectable(true);
					}else{
						authorView.setMode(4);
						panelData.setAuthorSelectable(false);
					}
				}else{
					authorView.setMode(2);
					panelData.setAuthorSelectable(true);
				}
			} else {
				panelData.setAuthorSelectable(false);
				authorView.setMode(0);
			}
		}
	}
	
	private void resetBottomView() {
		if (bottomView != null) bottomView.resetViews();
	}

	/**
	 * The backpack list is processed in onAsyncResponse, then rendered on the main thread, and
	 * only after that the coupon list is requested, so coupons always merge into an already
	 * rendered backpack.
	 */
	private void requestBackpackData(final int platform) {
		Map<String, String> header = new HashMap<String, String>();
		// The app flavor goes into the URL query through the header map, while platform, use_from,
		// token and optional extra go in the secured POST body.
		header.put("f", XpackConfig.getFlavor());
		String url = HttpUtils.buildUrl(HttpConstant.WALLET.BACKPACK_LIST, header);
		HttpRequest pbReq = new SecurityPostModelRequest<>(url, new ModelRequestListener<BackpackData>() {

			@Override
			public void onAsyncResponse(BackpackData response) {
				response.processCategory();
				ThreadUtils.runOnMain(new Runnable() {

					@Override
					public void run() {
						renderBackpack(response, platform, false);
						requestCoupon(platform);
					}
				});
			}

			@Override
			public void onResponse(BackpackData response) {}

			@Override
			public void onFailure(HttpError error, int errno, String message, BackpackData response) {
				onBackpackLoadFailed(platform);;
			}
		});
		pbReq.addSecurityPostParameter("device_platform", "android");
		pbReq.addSecurityPostParameter("platform", platform);
		pbReq.addSecurityPostParameter("use_from", panelData.getUseFrom());
		pbReq.addSecurityPostParameter("token", UserUtilsLite.getToken());
		String extra = panelData.getRewardExtra();
		if (!TextUtils.isEmpty(extra)) {
			pbReq.addSecurityPostParameter("extra", extra);
		}
		HttpClient.executeAsync(pbReq);
	}

	private void mergeCategories(BackpackData couponCategory) {
		// Returns without change when no backpack is loaded or the coupon response has no category
		// or no items.
		if (backpackData == null || couponCategory.getCategory().size() <= 0 || couponCategory.item_list == null
				|| couponCategory.item_list.size() <= 0) {
			return;
		}
		// Only the first coupon category is used: it replaces the backpack category with the same
		// id, and if none matches the category list stays as it was.
		long id = ((Category) couponCategory.getCategory().get(0)).category_id;
		for (int i = 0; i < backpackData.getCategory().size(); i++) {
			if (id == ((Category) backpackData.getCategory().get(i)).category_id) {
				backpackData.getCategory().set(i, couponCategory.getCategory().get(0));
				break;
			}
		}
		// putAll lets coupon entries replace backpack entries with the same key; categories are
		// rebuilt before the coupon-refresh render.
		backpackData.getItem_list().putAll(couponCategory.item_list);
		backpackData.processCategory();
		renderBackpack(backpackData, 0, true);
	}

	private void onBackpackLoadFailed(int platform) {
		if (panelView != null) {
			panelView.setNeedRefresh(true);
			// Binding null data clears the panel, so a failed load shows an empty state rather
			// than stale items.
			panelView.bindData(null, null, panelData.isLandscape());
		}
	}

	private void renderBackpack(BackpackData backpack, int platform, boolean isCouponRefresh) {
		backpackData = backpack;
		// A destroyed or missing panel view skips all UI work, though backpackData is still stored
		// for a later coupon merge.
		if (panelView != null && !panelView.isDestroyed()) {
			panelView.setNeedRefresh(true);
			// A normal render keeps the current selection and remembers it in lastSelectItem; a
			// coupon refresh restores that remembered item, because the panel's selection may have
			// changed in between.
			BackpackItem lastItem = isCouponRefresh ? lastSelectItem
					: panelData.getSelectedItem();
			if (!isCouponRefresh) {
				if (lastItem != null) {
					lastSelectItem = lastItem;
				}
			}
			// bindData returns the item the view actually selected, which becomes panelData's
			// selection and may be null.
			final BackpackItem selectedItem = panelView.bindData(backpackData, lastItem, DisplayUtils.isLandscape());
			panelData.setSelectedItem(selectedItem);
			if (selectedItem != null) {
				// Scrolling and the selection callback are posted so they run after the view has
				// laid out the new data.
				panelView.post(new Runnable() {

					@Override
					public void run() {
						if (panelData.isLandscape()) {
							panelView.scrollToPosition(selectedItem.categoryIndex);
						} else {
							// Portrait scrolls to an absolute position: an item at position 3 in a
							// category starting at 8 scrolls to 11, while landscape scrolls to the
							// category index.
							panelView.scrollToPosition(selectedItem.categoryStartIndex + selectedItem.position);
						}
						if (selectListener != null) {
							selectListener.onItemSelected(selectedItem);
						}
					}
				});
			} else {
				panelView.post(new Runnable() {
					
					@Override
					public void run() {
						panelView.scrollToPosition(0);
					}
				});
			}
			if (bottomView != null) {
				if (selectedItem != null) {
					bottomView.setProxyState(panelData.isProxySupported() && selectedItem.isSupportPayForAnother(), panelData.getProxyAuthor(),
							panelData.isProxyEnabled() && !selectedItem.is_deny);
				} else {
					bottomView.resetProxyViews();
				}
				bottomView.bindItemDetails(selectedItem);
			}
		}
	}
	
	/**
	 * Both refresh methods only refresh the bottom buttons, whatever item is passed.
	 */
	public void refreshItemBottom(BackpackItem item) {
		if (bottomView != null) bottomView.refreshButtons();
	}
	
	public void refreshSelectedItemBottom(BackpackItem item){
		if (bottomView != null) bottomView.refreshButtons();
	}

	/**
	 * Clears the stored selection and proxy author only; item flags and the bottom bar are left as
	 * they are.
	 */
	void clearSelection() {
		panelData.setSelectedItem(null);
		panelData.setProxyAuthor(null);
	}
	
	public void setSearchListener(BackpackPanelView.BackpackShowSearchListener searchListener2) {
		this.searchListener = searchListener2;
	}
	
	public void setPanelData(BackpackPanelData panelData) {
		// The old view is reset before the swap; mode is then recomputed and any author data
		// carried by the new object is pushed to the author view.
		resetPanelView();
		this.panelData = panelData;
		refreshAuthorState();
		updateGiftExtraTitle(panelData.getGiftExtraTitle());
		if (panelData.authorStateMap != null) {
			setAuthorStateMap(panelData.authorStateMap);
		}
		if (panelData.pkAuthorData != null) {
			setPkAuthorData(panelData.pkAuthorData);
		}
		if (panelData.proomAuthorData != null) {
			// Passing null as the selected author makes the proom selected index -1.
			setProomAuthorData(null, panelData.proomAuthorData);
		}
		if (panelData.multipkAuthorData != null) {
			setMultipkAuthorData(null, panelData.multipkAuthorData);
		}
	}
	
	void updateBottomAuthor(AuchorBean author) {
		// Stores the chosen proxy author and redraws the proxy area with the panel's enable flag.
		panelData.setProxyAuthor(author);
		if (bottomView != null) {
			bottomView.updateProxyUi(author, panelData.isProxyEnabled());
		}
	}
	
	void showNoEnoughBalanceDialog(final Context context, int errorId) {
		// Later calls only reshow the existing dialog, so a different errorId or context after the
		// first call does not change its text or the payment target.
		if (dialog == null) {
			dialog = new CustomDialogNew(context);
			dialog.setCanceledOnTouchOutside(false);
			dialog.setTitleText(StringUtils.getString(R.string.E4));

			String content = StringUtils.getString(errorId);
			dialog.setContent(content);

			dialog.setOkText(StringUtils.getString(R.string.T4));
			dialog.setDismissListener(new CustomDialogNew.DismissListener() {

				@Override
				public void onClickCancel() {
				}

				@Override
				public void onCLickOk() {
					// OK opens the payment screen and posts an event so landscape listeners can
					// react.
					openPaymentDialog(context);
					if (eventSubject != null) {
						eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.NO_ENOUGH_BALANCE_ClICKOK_LANDSCAPE,
								"GiftSendManager---showNoEnoughBalanceDialog---onCLickOk"));
					}
				}

				@Override
				public void Trigger(Object arg0) {
				}
			});
			dialog.show();
		} else if (!dialog.isShowing()) {
			dialog.show();
		}
	}
	
	public void refreshAuthorList() {
		if (authorView != null) authorView.refresh();
	}

	public void updateLayoutMargins() {
		if (containerLayout == null)
			return;
		
		// Landscape drops the top margin and uses the landscape bottom margin when a hint shows;
		// portrait keeps the normal bottom margin and picks the larger top margin when a hint
		// shows.
		if (panelData.isLandscape()) {
			if (panelData.hasTopHint()) {
				fullLayoutParams.setMargins(0, 0, 0, bottomMarginLandscape);
			} else {
				fullLayoutParams.setMargins(0, 0, 0, bottomMargin);
			}
			containerLayout.setLayoutParams(fullLayoutParams);
		} else {
			if (panelData.hasTopHint()) {
				defaultLayoutParams.setMargins(0, topMarginWithHint, 0, bottomMargin);
			} else {
				defaultLayoutParams.setMargins(0, topMargin, 0, bottomMargin);
			}
			containerLayout.setLayoutParams(defaultLayoutParams);
		}
	}
	
	public void setAuthorStateMap(Map<String, Boolean> map) {
		if (authorView != null) {
			authorView.updateStates(map);
		}
	}
	
	void updatePageIndicator(int position, int pageCount) {
		// Landscape always hides the dots; portrait shows them only when there is more than one
		// page, for example hidden at pageCount 1 and shown at 2.
		if (pageIndicator == null) return;
		
		if (panelData.isLandscape()) {
			pageIndicator.setVisibility(View.GONE);
		} else {
			if (pageCount > 1) {
				pageIndicator.setVisibility(View.VISIBLE);
				pageIndicator.setPosition(position, pageCount);
			} else {
				pageIndicator.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Callbacks the panel view sends to the manager; selection and removal keep panelData's
	 * selected item in sync with the views.
	 */
	public interface BackpackSelectListener {
		void onItemSelected(BackpackItem item);
		
		void onItemUpdated(BackpackItem item);
		
		void onSelectionCleared();
		
		void onPageChanged(int position, int pageCount);
		
		void onItemRemoved(BackpackItem item);
	}

	public void setMultipkAuthorData(AuchorBean selectedAuthor, MultipkGiftAuthorData multipkAuthorData) {
		if (authorView != null) {
			authorView.updateMultipkData(multipkAuthorData);
		}
	}

	public void setPkAuthorData(PKGiftAuthorData pkGiftAuthorData) {
		if (authorView != null) {
			authorView.notifyPkAuthor(pkGiftAuthorData);
		}
	}

	public void setProomAuthorData(AuchorBean selectedAuthor, ProomGiftAuthorData proomAuthorData) {
		// Stores the index of the user whose uid matches the selected author, skipping null
		// entries, or -1 when there is no author or no match; proomAuthorData must be non-null,
		// since its index is written in every case.
		int selectedPosition = -1;
		if (selectedAuthor != null) {
			// Example: users A, B, C with B selected store 1.
			for (int i = 0; i < proomAuthorData.users.size(); i++) {
				if (proomAuthorData.users.get(i) != null && proomAuthorData.users.get(i).getUser() != null
						&& TextUtils.equals(proomAuthorData.users.get(i).getUser().getUid(), selectedAuthor.getUid())) {
					selectedPosition = i;
					break;
				}
			}
		}
		proomAuthorData.selectedIndex = selectedPosition;
		if (authorView != null) authorView.updateProomData(proomAuthorData);
	}

	@Override
	public void onGiftEvent(GiftEvent event) {
		// Most cases cast event.data straight to the expected type, so senders must pass that
		// type; a null Integer or Boolean would fail on unboxing.
		switch (event.type) {
			case SWITCH_PLATFORM:
				// Changing the platform does not recompute the author mode; that waits for
				// SWITCH_AUTHOR_TYPE.
				panelData.setPlatform((Integer) event.data);
				break;
			case SWITCH_AUTHOR_TYPE:
				refreshAuthorState();
				break;
			case SET_MULTIMEMBER:
				panelData.setMultiMember((Boolean) event.data);
				break;
			case SET_REWARD_EXTRA:
				panelData.setRewardExtra((String) event.data);
				break;
			case SET_LANDSCAPE:
				panelData.setLandscape((Boolean) event.data);
				break;
			case SET_LIVE_AUTHOR:
				if (event.data instanceof AuchorBean) {
					panelData.setLiveAuthor((AuchorBean) event.data);
				}
				break;
			case SET_PROOM_ID:
				panelData.setProomId((String) event.data);
				break;
			case SET_FEED_ID:
				panelData.setFeedId((String) event.data);
				break;
			case SET_GIFT_EXTRA_TITLE:
				updateGiftExtraTitle(event.data);
				break;
			case SET_SOURCE:
				panelData.setSource((Integer) event.data);
				break;
			case SET_TJDOT:
				panelData.setTjdot((String) event.data);
				break;
			case RESET_GIFT_DATA:
				resetPanelView();
				break;
			case SET_IS_PKING: {
				if (event.data instanceof Boolean) {
					panelData.isPking = (Boolean) event.data;
				}
				break;
			}
			case SET_PK_DATA: {
				// A non-null value must be a LinkPkGetPkInfoBean; null clears the stored PK info.
				panelData.pkSelectData.pkInfoBean = (event.data != null ? (LinkPkGetPkInfoBean)event.data : null);
				break;
			}
			case SELECT_BACKPACK_ITEM:
				if (event.data instanceof BackpackItem) {
					// Only stores the selection; item flags and the bottom bar are not updated
					// here.
					panelData.setSelectedItem((BackpackItem) event.data);
				}
				break;
			default:
				break;
		}
	}
	
	public void destroy() {
		// Undoes the registrations made in setEventSubject and releases the author and bottom
		// views.
		if (eventSubject != null) eventSubject.removeObserver(this);
		if (authorView != null) authorView.release();
		if (bottomView != null) bottomView.unregisterObserver();
	}

	void disableUse() {
		if (bottomView != null) bottomView.disableControls();
	}

	void reset() {
		// Dropping backpackData makes a pending coupon response a no-op in mergeCategories.
		backpackData = null;
		lastSelectItem = null;
		if (authorView != null) authorView.dismiss();
	}

	void openPaymentDialog(Context context) {
		PaymentDialogActivity.start(context);
	}

	void requestBackpack() {
		// Platform 1 is used for the backpack request and carried on to the coupon request.
		requestBackpackData(1);
	}

	public void requestCoupon(final int platform) {
		Map<String, String> header = new HashMap<String, String>();
		header.put("f", XpackConfig.getFlavor());
		String url = HttpUtils.buildUrl(HttpConstant.WALLET.COUPON_LIST, header);
		// Unlike the backpack request, the result is handled in onResponse, the coupon flag is
		// set, and the merge happens there; failures are ignored, so the backpack list stays as
		// rendered.
		HttpRequest pbReq = new SecurityPostModelRequest<>(url, new ModelRequestListener<BackpackData>() {

			@Override
			public void onAsyncResponse(BackpackData response) {
			}

			@Override
			public void onResponse(BackpackData response) {
				if (response != null) {
					response.isCoupon = true;
					mergeCategories(response);
				}
			}

			@Override
			public void onFailure(HttpError error, int errno, String message, BackpackData response) {
			}
		});
		pbReq.addSecurityPostParameter("device_platform", "android");
		pbReq.addSecurityPostParameter("platform", platform);
		pbReq.addSecurityPostParameter("use_from", panelData.getUseFrom());
		pbReq.addSecurityPostParameter("token", UserUtilsLite.getToken());
		if (!TextUtils.isEmpty(panelData.getRewardExtra())) {
			pbReq.addSecurityPostParameter("extra", panelData.getRewardExtra());
		}
		HttpClient.executeAsync(pbReq);

	}

	void bindAuthorListeners() {
		authorView.setProomListener(proomListener);
		authorView.setPkListener(pkListener);
		authorView.setMultipkListener(multipkListener);
	}

	/**
	 * Proom author picks store the new selection data, post a matching event, and re-gate the
	 * bottom controls against the selected item.
	 */
	private ProomGiftAuthorListener proomListener = new ProomGiftAuthorListener() {
		@Override
		public void onAuthorClicked(AuchorBean author) {

		}

		@Override
		public void onAuthorLongClicked(AuchorBean author) {
			if (eventSubject != null) {
				eventSubject.postEvent(
						GiftEvent.createWithData(GiftEvent.TYPE.FOLLOW_AUTHOR, "backpack-proomGiftAuthorListener", author));
			}
		}

		@Override
		public void onAuthorSelected(AuchorBean author, ProomGiftAuthorSelectData proomGiftAuthorSelectData) {
			panelData.setProomSelectData(proomGiftAuthorSelectData);
			if (eventSubject != null) {
				eventSubject.postEvent(
						GiftEvent.createWithData(GiftEvent.TYPE.PROOM_SELECT_USER, "backpack-proomGiftAuthorListener", author));
			}
			BackpackItem currentItem = panelData.getSelectedItem();
			if (currentItem != null) {
				// A self-only item conflicts with a chosen author, so it disables the controls
				// with a toast; with no selected item there is nothing to send.
				if (currentItem.isForMe()) {
					ToastUtils.showToast(AppEnvLite.getContext(), "请取消选中主播，当前道具只对自己生效");
					bottomView.disableControls();
				}else{
					if (currentItem.isDenyUse()) {
						bottomView.disableControls();
					} else {
						bottomView.enableControls();
					}
				}
			} else {
				bottomView.disableControls();
			}
		}

		@Override
		public void onAuthorDeselected(AuchorBean author, ProomGiftAuthorSelectData proomGiftAuthorSelectData, boolean anchorNeedNoticed) {
			if (eventSubject != null) {
				eventSubject.postEvent(
						GiftEvent.createWithData(GiftEvent.TYPE.PROOM_CLEAR_SELECT, "backpack-proomGiftAuthorListener", author));
			}
			// When anchorNeedNoticed is set the clear event is still posted, but the old selection
			// data and control state are kept.
			if (anchorNeedNoticed) return;
			panelData.setProomSelectData(proomGiftAuthorSelectData);
			BackpackItem currentItem = panelData.getSelectedItem();
			if (currentItem != null) {
				// After deselecting, only a usable self-only item can be sent.
				if (currentItem.isForMe() && !currentItem.isDenyUse()) {
					bottomView.enableControls();
				} else {
					bottomView.disableControls();
				}
			} else {
				bottomView.disableControls();
			}
		}

		@Override
		public void onAuthorSelectionChanged(AuchorBean author, ProomGiftAuthorSelectData proomGiftAuthorSelectData) {
			panelData.setProomSelectData(proomGiftAuthorSelectData);
			if (eventSubject != null) {
				eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.PROOM_CLEAR_SELECT,
						"backpack-proomGiftAuthorListener"));
			}
			BackpackItem currentItem = panelData.getSelectedItem();
			// All-mic mode acts like having receivers, so self-only items are blocked; otherwise
			// only a usable self-only item enables the controls.
			if (proomGiftAuthorSelectData.isQuanMai()) {
				if (currentItem != null) {
					if (currentItem.isForMe()) {
						ToastUtils.showToast(AppEnvLite.getContext(), "请取消选中主播，当前道具只对自己生效");
						bottomView.disableControls();
					}else{
						if (currentItem.isDenyUse()) {
							bottomView.disableControls();
						} else {
							bottomView.enableControls();
						}
					}
				}else {
					bottomView.disableControls();
				}
			} else {
				if (currentItem != null && currentItem.isDenyUse()) {
					bottomView.disableControls();
				} else if (currentItem != null && currentItem.isForMe()) {
					bottomView.enableControls();
				} else {
					bottomView.disableControls();
				}
			}
		}
	};

	/**
	 * Creates pkSelectData on first use, stores the picked PK info, posts it when non-null, and
	 * enables sending for any usable selected item.
	 */
	private PKGiftAuthorListener pkListener = new PKGiftAuthorListener() {
		@Override
		public void onPkAuthorSelected(AuchorBean author, LinkPkGetPkInfoBean.ContextBean.PkinfoBean pkinfoBean) {
			if (panelData.pkSelectData == null) {
				panelData.pkSelectData = new PkGiftAuthorSelectData();
			}
			panelData.pkSelectData.pkinfo = pkinfoBean;
			if (pkinfoBean != null && eventSubject != null) {
				eventSubject.postEvent(
						GiftEvent.createWithData(GiftEvent.TYPE.PK_SELECT_USER, "backpack-pkGiftAuthorListener", pkinfoBean));
			}
			BackpackItem currentItem = panelData.getSelectedItem();
			if (currentItem != null) {
				if (currentItem.isDenyUse()) {
					bottomView.disableControls();
				} else {
					bottomView.enableControls();
				}
			} else {
				bottomView.disableControls();
			}
		}
	};

	private MultipkGiftAuthorListener multipkListener = new MultipkGiftAuthorListener() {
		@Override
		public void onAuthorClicked(AuchorBean author) {

		}

		@Override
		public void onAuthorLongClicked(AuchorBean author) {
			if (eventSubject != null) {
				eventSubject.postEvent(
						GiftEvent.createWithData(GiftEvent.TYPE.FOLLOW_AUTHOR, "back-multiGiftAuthorListener", author));
			}
		}

		@Override
		public void onAuthorSelected(AuchorBean author, MultipkGiftAuthorSelectData multipkGiftAuthorSelectData) {
			// Same gating as the proom listener, except a usable for-other item enables the
			// controls only when an author was passed; with a null author the controls stay as
			// they were.
			panelData.setMultipkSelectData(multipkGiftAuthorSelectData);
			if (eventSubject != null) {
				eventSubject.postEvent(
						GiftEvent.createWithData(GiftEvent.TYPE.MULTIPK_SELECT_USER, "backpack-multipkGiftAuthorListener", new MultipkSelectAuthor(true, author)));
			}
			BackpackItem currentItem = panelData.getSelectedItem();
			if (currentItem != null) {
				if (currentItem.isForMe()) {
					ToastUtils.showToast(AppEnvLite.getContext(), "请取消选中主播，当前道具只对自己生效");
					bottomView.disableControls();
				}else{
					if (currentItem.isDenyUse()) {
						bottomView.disableControls();
					} else {//选中主播
						if(author!=null){
							bottomView.enableControls();
						}
					}
				}
			} else {
				bottomView.disableControls();
			}
		}

		@Override
		public void onAuthorDeselected(AuchorBean author, MultipkGiftAuthorSelectData multipkGiftAuthorSelectData) {
			panelData.setMultipkSelectData(multipkGiftAuthorSelectData);
			BackpackItem currentItem = panelData.getSelectedItem();
			// Select-all counts as having receivers and is gated like a selection; any other state
			// allows only a usable self-only item.
			if (multipkGiftAuthorSelectData != null && multipkGiftAuthorSelectData.isSelectAll()) {
				if (currentItem != null) {
					if (currentItem.isForMe()) {//只能对自己使用,不能选择其他人
						ToastUtils.showToast(AppEnvLite.getContext(), "请取消选中主播，当前道具只对自己生效");
						bottomView.disableControls();
					}else{
						if (currentItem.isDenyUse()) {
							bottomView.disableControls();
						} else {
							bottomView.enableControls();
						}
					}
				} else {
					bottomView.disableControls();
				}
			} else {
				if (currentItem != null && currentItem.isDenyUse()) {
					bottomView.disableControls();
				} else if (currentItem != null && currentItem.isForMe()) {//只能对自己使用,不能选择其他人
					bottomView.enableControls();
				} else {
					bottomView.disableControls();
				}
			}
		}

		@Override
		public void onAuthorSelectionChanged(AuchorBean author, MultipkGiftAuthorSelectData multipkGiftAuthorSelectData) {
			// Any selection change posts a clear event, and afterwards only a usable self-only
			// item stays enabled.
			panelData.setMultipkSelectData(multipkGiftAuthorSelectData);
			if (eventSubject != null) {
				eventSubject.postEvent(
						GiftEvent.createWithData(GiftEvent.TYPE.MULTIPK_CLEAR_SELECT_USER, "backpack-multipkGiftAuthorListener", author));
			}
			BackpackItem currentItem = panelData.getSelectedItem();
			if (currentItem != null) {
				if (currentItem.isForMe() && !currentItem.isDenyUse()) {
					bottomView.enableControls();
				} else {
					bottomView.disableControls();
				}
			} else {
				bottomView.disableControls();
			}
		}
	};

	void setEventSubject(GiftEventSubject mEventSubject) {
		this.eventSubject = mEventSubject;
		// Registers this manager for GiftEvents and hands the same subject to the bottom bar;
		// destroy undoes the first registration.
		if (eventSubject != null) eventSubject.addObserver(this);
		if (bottomView != null) bottomView.setEventSubject(mEventSubject);
	}

	void onCloseClicked() {
		if (eventSubject != null) eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.CLICK_CLOSE_BACKPACK, "backpack_back"));
	}

	void onBoxButtonClicked(View v) {
		String result = "";
		// The button's tag, when it is a String, is the page URL; otherwise an empty string is
		// used.
		if (v.getTag() instanceof String) {
			result = (String) v.getTag();
		}
		// With the box disabled the click does nothing; when enabled it opens the page with the
		// feed and author ids, then asks the gift view to hide.
		if (panelData.isBoxEnabled()) {
			JumpUtils.H5Inner.create(result).setShowTitle(false).setLiveId(
							panelData.getFeedId())
					.setAuthorId(panelData.getAuthorUid()).start(v.getContext());
			if (eventSubject != null) {
				eventSubject.postEvent(
						GiftEvent.create(GiftEvent.TYPE.HIDE_GIFT_VIEW,
								"onClickBoxBtn"));
			}

		}
	}
}
