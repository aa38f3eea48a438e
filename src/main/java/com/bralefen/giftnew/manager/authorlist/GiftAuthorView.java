/*
 * A container for the author list of the gift panel: it hosts at most one IGiftAuthorViewManager
 * at a time, chosen by the mode. setMode tears down the old manager and its views, then builds a
 * new one with the listener stored at that moment, so listeners must be set before the mode
 * changes. Update calls are ignored until a nonzero mode has been shown and while the view is
 * invalid. Each setMode path reports the panel's visibility to the event subject. After release
 * the view stays invalid for good.
 */
package com.bralefen.giftnew.manager.authorlist;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorData;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorListener;
import com.bralefen.giftnew.manager.authorlist.multipk.MultipkGiftAuthorViewManager;
import com.bralefen.giftnew.manager.authorlist.pk.PKGiftAuthorData;
import com.bralefen.giftnew.manager.authorlist.pk.PKGiftAuthorListener;
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftAuthorData;
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftAuthorListener;
import com.bralefen.giftnew.manager.authorlist.proom.ProomGiftAuthorViewManager;
import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventSubject;

import java.util.Map;

public class GiftAuthorView extends RelativeLayout {
	private Context context;
	private IGiftAuthorViewManager viewManager;
	private GiftEventSubject eventSubject;
	// 是否已经显示
	private boolean displayed;
	// 是否已经destroy
	private boolean destroyed;

	public void setInteractive(boolean interactive) {
		this.interactive = interactive;
	}

	private boolean interactive;

	private PKGiftAuthorListener pkListener;
	private ProomGiftAuthorListener proomListener;
	private MultipkGiftAuthorListener multipkListener;
	// 当前的Mode
	private int authorMode;

	/**
	 * Casts context to Activity, so the view must be inflated with an Activity context or a
	 * ClassCastException follows; release makes this return true from then on.
	 */
	private boolean isInvalid() {
		if (destroyed) {
			return true;
		}
		if (context == null) {
			return true;
		}

		return ((Activity) context).isFinishing();
	}

	public GiftAuthorView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void setEventSubjectRef(GiftEventSubject eventSubject) {
		this.eventSubject = eventSubject;
	}

	/**
	 * Does nothing without a subject. The value sent is the real visibility only while a multipk
	 * or proom manager is active; otherwise it is GONE, even when the view itself is visible.
	 */
	public void notifyVisibility() {
		if (eventSubject != null) {
			GiftEvent authorShowEvent = GiftEvent.create(
					GiftEvent.TYPE.GIFT_AUTHOR_VIEW_SELECT_AUTHOR_CHANGE,
					"giftAuthorViewVisibilityChange",
					(viewManager != null && (viewManager instanceof MultipkGiftAuthorViewManager || viewManager instanceof ProomGiftAuthorViewManager)) ? getVisibility() : GONE);
			eventSubject.postEvent(authorShowEvent);
		}
	}

	/**
	 * After this, setMode only reports visibility, and every update method returns early.
	 */
	public void release() {
		destroyed = true;
		context = null;
		displayed = false;
		pkListener = null;
		proomListener = null;
		multipkListener = null;
		if (viewManager != null) {
			viewManager.destroy();
		}
	}

	public void setMode(int mode) {
		if (isInvalid()) {
			notifyVisibility();
			return;
		}
		// A repeated mode keeps the current manager, so a listener set since the last change does
		// not reach it until the mode changes.
		if (authorMode == mode) {
			notifyVisibility();
			return;
		}
		authorMode = mode;
		// Mode 0 clears the children, hides the view and resets displayed, so the update methods
		// are ignored until a nonzero mode is set.
		if (mode == 0) {
			// 不显示该View
			displayed = false;
			removeAllViews();
			setVisibility(GONE);
			notifyVisibility();
			return;
		} else {
			if (!displayed) {
				displayed = true;
				setVisibility(VISIBLE);
			}
		}
		// Mode 4 keeps the view hidden although it counts as displayed; any other mode shows it.
		if (mode == 4) {
			setVisibility(GONE);
		} else {
			setVisibility(VISIBLE);
		}
		// The old children and manager go first, so only one manager's views are ever in this
		// layout.
		removeAllViews();
		if (viewManager != null) {
			viewManager.destroy();
			viewManager = null;
		}
		authorMode = mode;
		// Only modes 2, 3, 4 and 5 build a manager. For setMode(1), viewManager stays null, the
		// view is visible but empty, and notifyVisibility reports GONE.
		switch (mode) {
			case 2:
			case 4:
			case 5:
				// Takes proomListener as it is now; a later setProomListener does not reach this
				// manager.
				viewManager = new ProomGiftAuthorViewManager(proomListener);
				break;
			case 3:
				viewManager = new MultipkGiftAuthorViewManager(multipkListener);
				break;
		}
		if (viewManager != null) {
			viewManager.init(context, this);
		}
		notifyVisibility();
	}

	public void dismiss() {
		if (viewManager != null) {
			viewManager.dismiss();
		}
	}

	public void setMultipkListener(MultipkGiftAuthorListener multipkListener) {
		this.multipkListener = multipkListener;
	}

	public void setPkListener(PKGiftAuthorListener pkListener) {
		this.pkListener = pkListener;
	}

	public void setProomListener(ProomGiftAuthorListener proomListener) {
		this.proomListener = proomListener;
	}

	public void refresh() {
		if (viewManager != null) {
			viewManager.refresh();
		}
	}

	public void updateStates(Map<String, Boolean> states) {
		if (!displayed) {
			return;
		}
		if (isInvalid()) {
			return;
		}
		if (viewManager != null) {
			viewManager.updateStates(states);
		}
	}

	public void updateMultipkData(MultipkGiftAuthorData data) {
		if (!displayed) {
			return;
		}
		if (isInvalid()) {
			return;
		}
		// Data of the other mode's kind is dropped: multipk data reaches only a multipk manager,
		// and proom data only a proom manager.
		if (viewManager != null && viewManager instanceof MultipkGiftAuthorViewManager) {
			viewManager.updateData(data);
		}
	}

	public void notifyPkAuthor(PKGiftAuthorData data) {
		if (!displayed) {
			return;
		}
		if (isInvalid()) {
			return;
		}
		// Requires pkListener to be set and pkInfoList to be non-empty; only the first entry is
		// passed, together with the anchor.
		pkListener.onPkAuthorSelected(data.anchor, data.pkInfoList.get(0));
	}

	public void updateProomData(ProomGiftAuthorData data) {
		if (!displayed) {
			return;
		}
		if (isInvalid()) {
			return;
		}
		if (viewManager != null && viewManager instanceof ProomGiftAuthorViewManager) {
			viewManager.updateData(data);
		}
	}
}
