/*
 * A RelativeLayout holding the gift panel: it inflates the panel layout into itself and forwards
 * most calls to one GiftViewManager that it creates in its constructor. The manager also follows
 * the view's lifecycle, seeing each attach and detach, and gates touch handling. A tap that
 * reaches the root layout dismisses the panel. Several calls post their reset and show steps on a
 * main-looper WeakHandler, so those steps run in posting order after the current message.
 * Detaching from the window drops any steps still queued.
 */
package com.bralefen.giftnew.manager;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.GetLinkMembersListener;
import com.bralefen.detail.gift.GiftManagerCache;
import com.bralefen.detail.gift.OnGiftCallBack;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.view.ScrollController;
import com.bralefen.finder.event.LiveRoomCommonEventData;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkAuthorSelectListener;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorData;
import com.bralefen.giftnew.manager.authorlist.multipk.PkAuthorSelectListener;
import com.bralefen.giftnew.manager.authorlist.proom.ProomAuthorSelectListener;
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftAuthorData;
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftViewListener;
import com.bralefen.detail.gift.model.backpack.BackpackItem;
import com.bralefen.giftnew.manager.center.backpack.BackpackView;
import com.bralefen.giftnew.manager.top.emperor.EmperorAuthor;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.bralefen.h5plugin.PopupViewObserver;
import com.bralefen.proom.ProomStateGetter;
import com.bralefen.view.payBean.extraTitle.GiftExtraTitleBean;
import com.prinono.zego.NobleInvisibleHelper;
import com.prinono.zego.bean.LinkPkGetPkInfoBean;

import java.util.List;
import java.util.Map;

public class LiveGiftView extends RelativeLayout implements View.OnClickListener, WeakHandler.IHandler {
	/**
	 * Assigned in both constructors before initView and never reassigned here, so it is non-null
	 * for every call after construction.
	 */
	private GiftViewManager giftViewManager;
	/**
	 * Used here only to post Runnables; they run one after another on the main thread in the order
	 * posted.
	 */
	private WeakHandler handler;

	public LiveGiftView(Context context) {
		super(context);
		// Must exist before initView runs, because initView calls init on it.
		giftViewManager = new GiftViewManager();
		handler = new WeakHandler(this, Looper.getMainLooper());
		initView(context);
	}

	public LiveGiftView(Context context, AttributeSet attrs) {
		super(context, attrs);
		giftViewManager = new GiftViewManager();
		handler = new WeakHandler(this, Looper.getMainLooper());
		initView(context);
	}

	private void initView(Context context) {
		// Only clicks that no child consumes land on the root layout and reach onClick.
		setOnClickListener(this);
		inflate(context, R.layout.layout_livegiftview, this);
		// Runs after inflation, so the layout's children already exist when the manager gets this
		// view.
		giftViewManager.init(context, this);
	}

	public void setEventSubject(GiftEventSubject subject) {
		if (giftViewManager != null) {
			giftViewManager.setEventSubject(subject);
		}
	}

	@Override
	public void onClick(View v) {
		// A background tap passes false, and dismissGiftView also clears the gift list callback.
		dismissGiftView(false);
	}

	@Override
	public void handleMessage(Message msg) {

	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (giftViewManager != null) {
			giftViewManager.onAttach();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (handler != null) {
			// Drops steps still queued by refreshAll, showMultipkGift or showProomGift, so they
			// never run against a detached view.
			handler.removeCallbacksAndMessages(null);
		}
		if (giftViewManager != null) {
			giftViewManager.onDetach();
		}
	}

	private void enableGiftViewManager() {
		if (giftViewManager != null) {
			giftViewManager.setEnabled(true);
		}
	}

	private void disableGiftViewManager() {
		if (giftViewManager != null) {
			giftViewManager.setEnabled(false);
		}
	}

	private void disableGiftViewManagerAfterProom() {
		if (giftViewManager != null) {
			giftViewManager.setEnabled(false);
		}
	}

	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// The manager sees each event that passes through interception, but it never changes
		// whether this layout intercepts.
		giftViewManager.onInterceptTouch(ev);
		return super.onInterceptTouchEvent(ev);

	}

	public void reloadGiftData() {
		if (giftViewManager == null) {
			return;
		}
		giftViewManager.reloadGiftData();
	}

	public void clearGiftCache() {
		giftViewManager.clearGiftCache();
	}

	public void setLoading(boolean loading, boolean wealthEnough) {
		giftViewManager.setLoading(loading, wealthEnough);
	}

	public void sendGiftRequest(String anchorid, String giftid, int starNum, int sendWay, int bean) {
		if (giftViewManager == null) {
			return;
		}
		giftViewManager.sendGiftRequest(anchorid, giftid, starNum, sendWay, bean);
	}

	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
	}

	// 最后一个参数在 proom 房间内为 32，否则为 25
	public void sendGiftRequestAuto(String anchorid, String giftid, int starNum, int sendWay) {
		if (ProomStateGetter.isInProom()) {
			sendGiftRequest(anchorid, giftid, starNum, sendWay, 32);
		} else {
			sendGiftRequest(anchorid, giftid, starNum, sendWay, 25);
		}
	}

	public void setGiftIds(String from, String contributionRank) {
		giftViewManager.setGiftIds(from, contributionRank);
	}

	public void setGiftTrigger(boolean giftTrigger) {
		giftViewManager.setGiftTrigger(giftTrigger);
	}

	public void showGiftModel(GiftModel giftModel) {
		if (giftViewManager != null) {
			giftViewManager.showGiftModel(giftModel);
		}
	}

	public void setAnchorInfo(AuchorBean currentPlayBean) {
		giftViewManager.setAnchorInfo(currentPlayBean);
	}

	public void setOnGiftCallBack(OnGiftCallBack callBack) {
		giftViewManager.setOnGiftCallBack(callBack);
	}

	public void setBackpackUseListener(BackpackView.BackpackUseListener listener) {
		giftViewManager.setBackpackUseListener(listener);
	}

	public void setPopupViewObserver(PopupViewObserver popupViewObserver) {
		giftViewManager.setPopupViewObserver(popupViewObserver);
	}

	public void setGiftListCallBack(GiftManagerCache.GetGiftListBeanCallBack callback) {
		if (giftViewManager == null) {
			return;
		}
		giftViewManager.setGiftListCallBack(callback);
	}

	public void setGiftPanelEnabled(boolean isShow) {
		if (giftViewManager == null) {
			return;
		}
		giftViewManager.setGiftPanelEnabled(isShow);
	}

	public void setGiftExtraTitle(GiftExtraTitleBean giftExtraTitleBean) {
		giftViewManager.setGiftExtraTitle(giftExtraTitleBean);
	}

	public void setLinkMembersListener(GetLinkMembersListener listener) {
		if (giftViewManager != null) {
			giftViewManager.setLinkMembersListener(listener);
		}
	}

	public void setAnchorBean(AuchorBean bean) {
		giftViewManager.setAnchorBean(bean);
	}

	public void onRoomCommonEvent(LiveRoomCommonEventData commonEventData) {
		giftViewManager.onRoomCommonEvent(commonEventData);
	}

	/**
	 * Always passes false for the private-members flag; setShowGiftViewWithFlag lets the caller
	 * choose it.
	 */
	public void setShowGiftView(boolean isShow) {
		giftViewManager.setShowGiftView(isShow, false);
	}

	public void setShowGiftViewWithFlag(boolean isShow, boolean isPrivateMembersManager) {
		giftViewManager.setShowGiftView(isShow, isPrivateMembersManager);
	}

	public void setInvisibleCallBack(NobleInvisibleHelper.InvisibleCallBack cb) {
		giftViewManager.setInvisibleCallBack(cb);
	}

	public void setGiftViewType(int displayType) {
		giftViewManager.setGiftViewType(displayType);
	}


	public void setGiftTag(String giftTag) {
		giftViewManager.setGiftTag(giftTag);
	}

	public void setScrollController(ScrollController scrollController) {
		giftViewManager.setScrollController(scrollController);
	}

	public void setGiftSlot(int giftSlot) {
		giftViewManager.setGiftSlot(giftSlot);
	}

	public void setGiftLocked(boolean locked) {
		giftViewManager.setGiftLocked(locked);
	}

	public void setGiftEnabled(boolean enabled) {
		giftViewManager.setGiftEnabled(enabled);
	}

	public void setRoomId(String roomId) {
		giftViewManager.setRoomId(roomId);
	}

	public void setGiftPosition(int position) {
		giftViewManager.setGiftPosition(position);
	}

	public void setUserId(long userId) {
		giftViewManager.setUserId(userId);
	}

	/**
	 * Asynchronous: right after return the authors are not yet reset; resetAuthors runs first,
	 * then the manager is enabled.
	 */
	public void refreshAll() {
		handler.post(this::resetAuthors);
		handler.post(this::enableGiftViewManager);
	}

	/**
	 * Each dismissal, a background tap included, also sets the gift list callback to null; a
	 * caller that still needs it must set it again through setGiftListCallBack.
	 */
	public void dismissGiftView(boolean isDismiss) {
		giftViewManager.dismissGiftView(isDismiss);
		giftViewManager.setGiftListCallBack(null);
	}

	/**
	 * Unlike the multipk and proom variants, this runs at once. A null pkBean skips showPkInfo,
	 * and the manager is disabled only when pkInnerLogic is true; otherwise its enabled state is
	 * left as it was.
	 */
	public void showPkGift(LinkPkGetPkInfoBean pkBean, PkAuthorSelectListener listener, boolean pkInnerLogic) {
		if (giftViewManager != null) {
			giftViewManager.setPkAuthorSelectListener(listener);
		}
		resetAuthors();
		resetGiftView();
		if (pkBean != null) {
			showPkInfo(pkBean);
		}
		if (giftViewManager != null && pkInnerLogic) {
			giftViewManager.setEnabled(false);
		}
	}

	/**
	 * The listener is set at once, but the four steps are queued: reset authors, reset the panel,
	 * show the authors, then disable the manager. The lambda keeps anchorBean and the data until
	 * its step runs.
	 */
	public void showMultipkGift(AuchorBean anchorBean, MultipkGiftAuthorData multipkGiftAuthorData,
	                            MultipkAuthorSelectListener listener) {
		if (giftViewManager != null) {
			giftViewManager.setMultipkAuthorSelectListener(listener);
		}
		handler.post(this::resetAuthors);
		handler.post(this::resetGiftView);
		handler.post(() -> showMultipkAuthor(anchorBean, multipkGiftAuthorData));
		handler.post(this::disableGiftViewManager);
	}

	/**
	 * Same queued order as showMultipkGift, ending with the manager disabled; both listeners are
	 * set before any step runs.
	 */
	public void showProomGift(AuchorBean pkBean, ProomGiftAuthorData data,
	                          ProomAuthorSelectListener listener, ProomGiftViewListener viewListener) {
		if (giftViewManager != null) {
			giftViewManager.setProomAuthorSelectListener(listener);
			giftViewManager.setProomGiftViewListener(viewListener);
		}
		handler.post(this::resetAuthors);
		handler.post(this::resetGiftView);
		handler.post(() -> showProomAuthor(pkBean, data));
		handler.post(this::disableGiftViewManagerAfterProom);
	}

	/** Mode 2 is the backpack (BackpackItemCollector sets it before a backpack item is picked). */
	public void setGiftViewMode(int mode) {
		giftViewManager.setMode(mode);
	}

	/** A backpack item is used from outside the panel: its listener hears of it as of a tap on it. */
	public void backpackUse(Object data, BackpackView.BackpackUseListener listener) {
		// Null data, or data that is not a BackpackItem, is ignored, since instanceof is false for
		// null; this view is passed as the second argument to onItemUsed.
		if (listener != null && data instanceof BackpackItem) {
			listener.onItemUsed((BackpackItem) data, this);
		}
	}

	/**
	 * Picks the gift in the panel as a tap on it would; the bottom bar's send button sends the picked
	 * gift. Nothing here tells a forced pick from another.
	 */
	public void sendGiftLikeClick(GiftModel gift, boolean force) {
		showGiftModel(gift);
	}

	/** Sends on the given platform: the panel takes the platform and opens the sub tab. */
	public void sendGiftLikeClick(int platform, int subTabIndex, int flags) {
		giftViewManager.setPlatform(platform);
		giftViewManager.setGiftSubTab(subTabIndex);
	}

	public void setGiftViewSelect(boolean select, String fromSource, int position) {
		// With select false nothing changes.
		if (select) {
			giftViewManager.setGiftPosition(position);
		}
	}

	public void setGiftPlatformAndSource(int platform, int source, int scrollToPosition) {
		// The three values go to setPlatform, setGiftSlot and setGiftPosition, in that order.
		giftViewManager.setPlatform(platform);
		giftViewManager.setGiftSlot(source);
		giftViewManager.setGiftPosition(scrollToPosition);
	}

	/** After the show animation: the panel takes touches again. */
	public void dispatchRelease() {
		giftViewManager.setTouchable(true);
	}

	/** The pandao state of the receivers does not change the list; the list is asked for again. */
	public void updateGiftList(List<String> uids, boolean inPandao) {
		updateGiftList(uids);
	}

	public void setGiftTabIndex(int tabGroupIndex) {
		giftViewManager.setGiftTabIndex(tabGroupIndex);
	}

	public void setGiftSubTab(int position) {
		giftViewManager.setGiftSubTab(position);
	}

	public void resetGiftView() {
		giftViewManager.resetGiftView();
	}

	/**
	 * The tabs list is not passed on; the manager is only told to update its list.
	 */
	public void updateGiftList(List<String> tabs) {
		if (giftViewManager == null) {
			return;
		}
		giftViewManager.updateGiftList();
	}

	public void setEmperorAuthor(EmperorAuthor author) {
		if (giftViewManager == null) {
			return;
		}
		giftViewManager.setEmperorAuthor(author);
	}

	public void setAuthorSelection(Map<String, Boolean> states) {
		giftViewManager.setAuthorSelection(states);
	}

	public void resetAuthors() {
		giftViewManager.resetAuthors();
	}


	/**
	 * When the manager refuses an event, false is returned and neither this layout nor its
	 * children see it; a refused ACTION_DOWN means Android sends no further events of that gesture
	 * here.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (giftViewManager.shouldDispatchTouch(ev)) {
			return super.dispatchTouchEvent(ev);
		} else {
			return false;
		}
	}

	public void setGiftViewHeight(int height) {
		if (giftViewManager != null) {
			giftViewManager.setGiftViewHeight(height);
		}
	}

	/**
	 * This and showMultipkAuthor are the steps queued by showProomGift and showMultipkGift; each
	 * only calls the matching update method.
	 */
	public void showProomAuthor(AuchorBean anchorBean, ProomGiftAuthorData data) {
		updateProomAuthor(anchorBean, data);
	}

	public void showMultipkAuthor(AuchorBean anchorBean, MultipkGiftAuthorData data) {
		updateMultipkAuthor(anchorBean, data);
	}

	public void updateMultipkAuthor(AuchorBean anchorBean, MultipkGiftAuthorData data) {
		if (giftViewManager != null) {
			giftViewManager.updateMultipkAuthor(anchorBean, data);
		}
	}

	public void updateProomAuthor(AuchorBean anchorBean, ProomGiftAuthorData data) {
		if (giftViewManager != null) {
			giftViewManager.updateProomAuthor(anchorBean, data);
		}
	}

	public void release() {
		giftViewManager.release();
	}

	public void showPkInfo(LinkPkGetPkInfoBean pkBean) {
		giftViewManager.showPkInfo(pkBean);
	}

	/**
	 * splay is stored on the manager and also passed with the send; the last argument is always 0.
	 */
	public void sendGift(int giftplayid, String giftname, String splay) {
		giftViewManager.setSplay(splay);
		giftViewManager.sendGift(giftplayid, giftname, splay, 0);
	}
}
