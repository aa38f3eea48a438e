/*
 * Shows a horizontal strip of author avatars for picking who receives a gift, with a detail panel
 * for the chosen author and an all-authors toggle. Callers load entries with setPRoomAuchorList or
 * updateAuthorList. Tapping an item goes through selectIndex, which stores the author for the
 * current mode, binds the panel and runs animateExpand. Closing the panel, turning the toggle on
 * or calling resetSelection goes through animateCollapse. Normal mode and backpack mode each keep
 * their own selected index and author, and setBackpackReset switches between them. The expanded,
 * animating and scrollLocked flags are shared by the animations and block item taps and scrolling
 * while items move.
 */
package com.bralefen.detail.gift.views;

import android.animation.Animator;
import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import androidx.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.live.layout.bean.ContentsBean;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GiftProomAuchorListView extends RelativeLayout {
	/**
	 * The view's own list of entries. Child i of authorsLayout carries tag i and stands for
	 * contents.get(i), so the list and the children must always be rebuilt together.
	 */
	private ArrayList<ContentsBean> contents = new ArrayList<ContentsBean>();
	
	/**
	 * Selected position in contents for backpack mode (backpackIndex) and normal mode (listIndex);
	 * -1 means no author is chosen in that mode.
	 */
	private int backpackIndex = -1;
	private int listIndex = -1;
	/**
	 * Selected author for each mode; currentAuthor picks between them by the mode flag passed in.
	 */
	private AuchorBean normalAuthor = null;
	private AuchorBean backpackAuthor = null;
	private boolean backpackMode = false;

	private TextView quanmaiView;
	private View closeView;

	private HorizontalScrollView scrollView;
	private RelativeLayout backLayout;
	private LinearLayout authorsLayout;
	private RelativeLayout authorPanel;
	private ProomGiftViewAuchorSingleView iconView;
	private TextView nameView;

	private Button followButton;
	private Button infoButton;

	/**
	 * Left edge of the first item, re-read on every animation frame; items are stacked from this
	 * point, itemSpace apart.
	 */
	private int firstChildLeft;
	/**
	 * Set at the start of every expand or collapse and cleared only when a collapse ends, so the
	 * strip cannot be scrolled while the panel is open.
	 */
	private boolean scrollLocked;
	
	private boolean expanded = false;
	/**
	 * Set to true right after an animation starts and cleared when its scale step ends; item taps
	 * are ignored while it is true.
	 */
	private boolean animating = false;
	private long animDuration = 200;

	private String liveId;
	private String prid;

	/**
	 * Default that initView overwrites with the gift_proom_slite_space dimension.
	 */
	private int itemSpace = 10;
	/**
	 * Widest the author panel can be. animateExpand narrows it further by the stacking offset.
	 */
	private int panelWidth = 0;

	public GiftProomAuchorListView(Context context) {
		super(context);
		initView(context);
	}

	public GiftProomAuchorListView(Context context,
			@Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView(context);
	}

	public GiftProomAuchorListView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void clearSelectedAuthors(){
		backpackAuthor = null;
		normalAuthor = null;
	}
	
	private void storeAuthor(AuchorBean author,boolean backpack){
		if(backpack){
			backpackAuthor = author;
		}else{
			normalAuthor = author;
		}
	}
	
	private AuchorBean currentAuthor(boolean backpackMode){
		return backpackMode?backpackAuthor:normalAuthor;
	}
	
	/**
	 * The argument order is prid first, then liveid.
	 */
	public void setLiveid(String prid,String liveid){
		liveId = liveid;
		this.prid = prid;
	}
	
	private void initView(Context context) {
		LayoutInflater.from(context).inflate(R.layout.gift_proom_auchor_layout,
				this);
		quanmaiView = (TextView) findViewById(R.id.quanmai_textview);
		// The toggle's selected state is the single record of whether all authors are chosen; the
		// rest of the class reads it through isSelected.
		quanmaiView.setSelected(false);
		quanmaiView.setOnClickListener(clickListener);

		closeView = findViewById(R.id.gift_proom_close);
		closeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				closePanel();
			}
		});

		scrollView = (HorizontalScrollView) findViewById(R.id.gift_proom_scroll_view);
		// swallow touches while the author items are being animated
		scrollView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return scrollLocked;
			}
		});

		backLayout = (RelativeLayout) findViewById(R.id.gift_proom_select_backlayout);

		authorsLayout = (LinearLayout) findViewById(R.id.gift_proom_authors_layout);
		authorPanel = (RelativeLayout) findViewById(R.id.gift_proom_select_author);

		iconView = (ProomGiftViewAuchorSingleView) findViewById(R.id.gift_proom_select_icon);
		nameView = (TextView) findViewById(R.id.gift_proom_select_name);

		followButton = (Button) findViewById(R.id.gift_proom_select_follow);
		followButton.setOnClickListener(clickListener);
		infoButton = (Button) findViewById(R.id.gift_proom_select_info);
		infoButton.setOnClickListener(clickListener);

		// Parks the panel one screen width to the right with no animation, so it starts out of
		// sight; animateCollapse sends it back to the same place.
		authorPanel.animate().setDuration(0).translationX(DisplayUtils.getScreenWidth())
				.start();
		// A pivot of 0 makes the scaleX animations grow and shrink the back layout from its left
		// edge.
		backLayout.setPivotX(0);

		// An empty click listener makes the panel clickable, so taps on it are used up by the
		// panel and do not reach the views under it.
		authorPanel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// nothing
			}
		});
		
		itemSpace = getResources().getDimensionPixelOffset(R.dimen.gift_proom_slite_space);
		// Example: a 1080px screen where 73dp is 219px gives 861px.
		panelWidth = DisplayUtils.getScreenWidth()- DisplayUtils.dip2px(73);
	}
	
	/**
	 * A null list is ignored. listIndex is stored even when it is out of range, but normalAuthor
	 * is replaced only for a valid index; otherwise the previous author stays. The panel is not
	 * opened here.
	 */
	public void setPRoomAuchorList(List<ContentsBean> list, int index) {
		if(list == null)
			return;
		listIndex = index;
		contents.clear();
		contents.addAll(list);
		if (list != null && contents.size() > 0 && index >= 0 && index < contents.size()) {
			AuchorBean author = authorOf(contents.get(index));
			storeAuthor(author, false);
		}
		refreshAuthorViews();
	}

	/**
	 * Returns the internal list itself, so any change the caller makes alters the data that the
	 * item tags index into.
	 */
	public List<ContentsBean> getContents() {
		return contents;
	}
	
	/**
	 * Rebuilding drops every old child together with its translation. Each new item is 32dp
	 * square, with a 1dp left margin and a 17dp right margin, and is tagged with its index for
	 * clickListener.
	 */
	private void refreshAuthorViews() {
		if (authorsLayout != null) {
		    authorsLayout.clearAnimation();
		    authorsLayout.removeAllViews();
			for (int i = 0; i < contents.size(); i++) {
				ProomGiftViewAuchorSingleView item = new ProomGiftViewAuchorSingleView(getContext());
				item.setTag(i);
				item.setOnClickListener(clickListener);
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(DisplayUtils.dip2px(32), DisplayUtils.dip2px(32));
				params.leftMargin = DisplayUtils.dip2px(1);
				params.rightMargin = DisplayUtils.dip2px((float) 17);
				authorsLayout.addView(item, params);
				item.setData(contents.get(i), false);
			}
		}
	}
	
	/**
	 * Passes the value to each item's setVisib. animateExpand passes GONE and animateCollapse
	 * passes VISIBLE. Every child is cast, so authorsLayout must hold only
	 * ProomGiftViewAuchorSingleView items.
	 */
	private void setChildrenVisibility(int visibility){
		if (authorsLayout != null && authorsLayout.getChildCount() > 0) {
			for(int i=0;i<authorsLayout.getChildCount();i++){
				ProomGiftViewAuchorSingleView item = (ProomGiftViewAuchorSingleView)authorsLayout.getChildAt(i);
				item.setVisib(visibility);
			}
		}
	}
	
	/**
	 * Replaces the entries and rebuilds the items, then restores the selection of the active mode
	 * by uid. The toggle is hidden first and shown again only in normal mode. A null list changes
	 * nothing.
	 */
	public void updateAuthorList(List<ContentsBean> list){
		if (list != null) {
			contents.clear();
			contents.addAll(list);
			refreshAuthorViews();
			quanmaiView.setVisibility(View.GONE);
			if(backpackMode){
				if(expanded){
					// The old author is reported as reset before the lookup, and onAuthorChanged
					// then reports the author found in the new list, if any.
					if (selectListener != null && currentAuthor(true) != null) {
						selectListener.onSelectionReset(true,
								currentAuthor(true));
					}
					// Positions can move between lists, so the author is found by uid. Example: if
					// the selected uid now sits at position 2, backpackIndex becomes 2 and the
					// stored author becomes the bean from the new list.
					backpackIndex = indexOfAuthor(currentAuthor(true));
					if (contents != null && backpackIndex >= 0
							&& contents.size() > backpackIndex) {
						AuchorBean author = authorOf(contents.get(backpackIndex));
						storeAuthor(author, true);
					}else{
						storeAuthor(null, true);
					}
					if (currentAuthor(true) != null && backpackIndex >= 0
							&& contents.size() > backpackIndex) {
						// Posted rather than called directly, so the zero-duration expand runs on
						// a later pass of the main thread, after the rebuilt items have had a
						// chance to be laid out. The item offsets it computes read getLeft.
						post(new Runnable() {
							@Override
							public void run() {
								animateExpand(0);
							}
						});
						bindSelectedAuthor(currentAuthor(true), contents.get(backpackIndex));
						if (selectListener != null) {
							selectListener.onAuthorChanged(
									currentAuthor(true), true);
						}
					} else {
						// The selected author is no longer in the list, so the index is cleared
						// and the panel closes at once.
						backpackIndex = -1;
						animateCollapse(0);
					}
				}
			}else{
				quanmaiView.setVisibility(View.VISIBLE);
				// With the toggle on, the selection is applied again so the listener gets the
				// merged author of the new list. An empty list turns the toggle off. In that case
				// neither call to setAllSelected reaches the listener, because mergeAuthors
				// returns null.
				if(quanmaiView.isSelected()){
					boolean selected = quanmaiView.isSelected();
					setAllSelected(selected);
					if(contents == null || contents.size()==0){
						quanmaiView.setSelected(false);
						setAllSelected(false);
					}
				}else{
					// Same restore as the backpack branch above, applied to the normal-mode index
					// and author.
					if(expanded){
						if (selectListener != null && currentAuthor(false) != null) {
							selectListener.onSelectionReset(false,
									currentAuthor(false));
						}
						listIndex = indexOfAuthor(currentAuthor(false));
						if (contents != null && listIndex >= 0
								&& contents.size() > listIndex) {
							AuchorBean author = authorOf(contents.get(listIndex));
							storeAuthor(author, false);
						}else{
							storeAuthor(null, false);
						}
						
						if (currentAuthor(false) != null && listIndex >= 0
								&& contents.size() > listIndex) {
							post(new Runnable() {
								@Override
								public void run() {
									animateExpand(0);
								}
							});
							bindSelectedAuthor(currentAuthor(false), contents.get(listIndex));
							if (selectListener != null) {
								selectListener.onAuthorChanged(currentAuthor(false), false);
							}
						} else {
							listIndex = -1;
							animateCollapse(0);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns false when the toggle view is missing.
	 */
	public boolean isQuanmaiSelected() {
		if(quanmaiView != null){
			return quanmaiView.isSelected();
		}

		return false;
	}
	
	/**
	 * Never returns less than 1: an empty or null list gives 1, and three entries give 3.
	 */
	public int getItemCount(){
		if(contents == null || contents.size() < 1){
			return 1;
		}else{
			return contents.size();
		}
	}
	
	/**
	 * Shared by the toggle, the follow and info buttons and every author item. Items fall into the
	 * default branch and are identified by their tag.
	 */
	private OnClickListener clickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.quanmai_textview:
				// Turning the toggle off reports "1". Turning it on reports "0" and closes the
				// single-author panel first, so that selection is reset before all authors are
				// marked.
				if(quanmaiView.isSelected()){
					trackSelection("1");
					setAllSelected(false);
					quanmaiView.setSelected(false);
				}else{
					trackSelection("0");
					closePanel();
					quanmaiView.setSelected(true);
					setAllSelected(true);
				}
				break;
			case R.id.gift_proom_select_follow:
				// The follow and info buttons act on the author of the current mode, and do
				// nothing when no author is chosen.
				if (selectListener != null
						&& currentAuthor(backpackMode) != null) {
					selectListener
							.onFollowClick(currentAuthor(backpackMode));
				}
				break;
			case R.id.gift_proom_select_info:
				if (selectListener != null
						&& currentAuthor(backpackMode) != null) {
					selectListener.onInfoClick(currentAuthor(backpackMode));
				}
				break;
			default:
				// Item taps are dropped while an expand or collapse is running.
				if (animating) {
					return;
				}
				int index = (Integer) v.getTag();
				// In normal mode with the toggle on, item taps do nothing. Backpack mode ignores
				// the toggle.
				if(!backpackMode && quanmaiView.isSelected()){
				}else{
					selectIndex(index);
				}
				break;
			}
		}
	};
	
	/**
	 * Marks or unmarks every item, then reports the merged author. With no usable authors there is
	 * no callback.
	 */
	private void setAllSelected(boolean selected){
		for(int i=0;i<authorsLayout.getChildCount();i++){
			if(authorsLayout.getChildAt(i) instanceof ProomGiftViewAuchorSingleView){
				((ProomGiftViewAuchorSingleView)authorsLayout.getChildAt(i)).setSelete(selected);
			}
		}
		AuchorBean author = mergeAuthors(contents);
		if (author != null && selectListener != null) {
			selectListener.onQuanmaiChanged(author,selected);
		}
	}
	
	// copy of the first author carrying the comma-separated uids of all authors
	private AuchorBean mergeAuthors(ArrayList<ContentsBean> contents){
		AuchorBean author = null;
		if(contents != null && contents.size()>0){
			StringBuffer sb = new StringBuffer();
			ContentsBean item = null;
			for(int i=0;i<contents.size();i++){
				item = contents.get(i);
				// Entries without an author are skipped. The first author found is the base of the
				// result. Example: uids a, b and c, all present, give "a,b,c".
				if(item != null && item.getContent() != null && item.getContent().getAuthor() != null){
					if(author == null){
						author = item.getContent().getAuthor().clone();
					}
					if(i == 0){
						sb.append(item.getContent().getAuthor().getUid());
					}else{
						sb.append(","+item.getContent().getAuthor().getUid());
					}
				}
			}
			if(author != null){
				author.receverUids = sb.toString();
				author.quanmaiType = true;
			}
		}
		return author;
	}

	/**
	 * Switches mode, moves the panel and always clears backpackIndex. Entering backpack mode hides
	 * the toggle, then either clears the all-authors selection or closes the normal panel. Leaving
	 * backpack mode drops the backpack author and reopens the normal selection if its author is
	 * still in the list.
	 */
	public void setBackpackReset(boolean backpackMode) {
		this.backpackMode = backpackMode;
		backpackIndex = -1;
		updatePanelMargin(backpackMode);
		if(backpackMode){
			quanmaiView.setVisibility(View.GONE);
			if(quanmaiView.isSelected()){
				boolean isSelected = quanmaiView.isSelected();
				if(isSelected){
					setAllSelected(false);
				}
			}else{
				// The normal author is reported as reset but stays in normalAuthor, so leaving
				// backpack mode later can find it again by uid.
				if(expanded){
					if (selectListener != null) {
						selectListener.onSelectionReset(false,
								currentAuthor(false));
					}
					animateCollapse(0);
				}
			}
		}else{
			// Reported before the backpack author is cleared, so the listener still receives it.
			if (selectListener != null && currentAuthor(true) != null) {
				selectListener.onSelectionReset(true, currentAuthor(true));
			}
			animateCollapse(0);
			storeAuthor(null, true);
			backpackIndex = -1;
			quanmaiView.setVisibility(View.VISIBLE);
			if(quanmaiView.isSelected()){
				boolean selected = quanmaiView.isSelected();
				setAllSelected(selected);
				if(contents == null || contents.size()==0){
					quanmaiView.setSelected(false);
					setAllSelected(false);
				}
			}else{
				listIndex = indexOfAuthor(currentAuthor(false));
				if (contents != null && listIndex >= 0 && contents.size() > listIndex) {
					AuchorBean author = authorOf(contents.get(listIndex));
					storeAuthor(author, false);
				}else{
					storeAuthor(null, false);
				}
				if (currentAuthor(false) != null && listIndex >= 0 && contents.size() > listIndex) {
					post(new Runnable() {
						@Override
						public void run() {
							animateExpand(0);
						}
					});
					bindSelectedAuthor(currentAuthor(false), contents.get(listIndex));
					if (selectListener != null) {
						selectListener.onAuthorChanged(currentAuthor(false), false);
					}
				} else {
					listIndex = -1;
					animateCollapse(0);
				}
			}
		}
	}

	/**
	 * Returns the first position whose author has the same uid, or -1 for a null author, an empty
	 * list or no match. The given author's uid must not be null, since equals is called on it.
	 */
	private int indexOfAuthor(AuchorBean author){
		if (author == null) {
			return -1;
		}
		if(contents == null || contents.size() == 0){
			return -1;
		}
		for (int i = 0; i < contents.size(); i++) {
			AuchorBean author2 = authorOf(contents.get(i));

			if (author2 != null && author.getUid().equals(author2.getUid())) {
				return i;
			}
		}
		return -1;
	}
	
	/**
	 * The panel's left margin is 0dp in backpack mode and 71dp in normal mode.
	 */
	private void updatePanelMargin(boolean backpackMode){
		if(backpackMode){
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) authorPanel.getLayoutParams();
			params.leftMargin = DisplayUtils.dip2px(0);
			authorPanel.setLayoutParams(params);
		}else{
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) authorPanel.getLayoutParams();
			params.leftMargin = DisplayUtils.dip2px(71);
			authorPanel.setLayoutParams(params);
		}
	}

	/**
	 * Does nothing while the panel is collapsed. The reset callback runs before the author is
	 * cleared, so it still receives the author that was closed.
	 */
	private void closePanel() {
		if (expanded) {
			animateCollapse(this.animDuration);
			if (backpackMode) {
				backpackIndex = -1;
			} else {
				listIndex = -1;
			}
			if (selectListener != null) {
				selectListener.onSelectionReset(backpackMode,
						currentAuthor(backpackMode));
			}
			storeAuthor(null, backpackMode);
		}
	}

	/**
	 * Tapping the item that is already selected does nothing. The expand starts before the author
	 * is bound. Only the upper bound is checked, because the index comes from a non-negative item
	 * tag.
	 */
	private void selectIndex(int index) {
		if (backpackMode) {
			if (backpackIndex != index) {
				backpackIndex = index;
				animateExpand(animDuration);
				if (contents != null && contents.size() > backpackIndex) {
					AuchorBean author = authorOf(contents.get(backpackIndex));
					storeAuthor(author, backpackMode);
					if (currentAuthor(backpackMode) != null) {
						bindSelectedAuthor(currentAuthor(backpackMode), contents.get(backpackIndex));
						if (selectListener != null) {
							selectListener.onAuthorChanged(currentAuthor(backpackMode), backpackMode);
						}
					}
				}
			}
		} else {
			if (listIndex != index) {
				listIndex = index;
				animateExpand(animDuration);
				if (contents != null && contents.size() > listIndex) {
					AuchorBean author = authorOf(contents.get(listIndex));
					storeAuthor(author, backpackMode);
					if (currentAuthor(backpackMode) != null) {
						bindSelectedAuthor(currentAuthor(backpackMode), contents.get(listIndex));
						if (selectListener != null) {
							selectListener.onAuthorChanged(currentAuthor(backpackMode), backpackMode);
						}
					}
				}
			}
		}
	}

	/**
	 * The icon gets the whole entry and the name gets a fixed prefix. The follow button is hidden
	 * only when the author is followed and the user is logged in.
	 */
	private void bindSelectedAuthor(AuchorBean author, ContentsBean content) {
		iconView.setData(content, false);
		nameView.setText("送给 " + author.getVerifiedName());
		if (author.followed && UserUtils.isLoggedIn()) {
			followButton.setVisibility(View.GONE);
		} else {
			followButton.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Runs in sequence: sa slides the items into a stack and, when it starts, slides the panel in.
	 * When sa ends, scaleAnimator widens the back layout, and its end clears animating.
	 */
	private void animateExpand(long duration) {
		expanded = true;
		// Example: 5 items with itemSpace 10px give an offset of 40px. The panel becomes
		// panelWidth-40 wide and moves to x=40 from its margin.
		int offset = (authorsLayout.getChildCount()-1)*itemSpace;
		if(authorPanel.getParent() != null){
			if(authorPanel.getParent() instanceof RelativeLayout){
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) authorPanel.getLayoutParams();
				params.width = panelWidth-offset;
				authorPanel.setLayoutParams(params);
			}else if(authorPanel.getParent() instanceof FrameLayout){
				FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) authorPanel.getLayoutParams();
				params.width = panelWidth-offset;
				authorPanel.setLayoutParams(params);
			}else if(authorPanel.getParent() instanceof LinearLayout){
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) authorPanel.getLayoutParams();
				params.width = panelWidth-offset;
				authorPanel.setLayoutParams(params);
			}
		}
		
		final ValueAnimator scaleAnimator = ValueAnimator.ofInt(0,100);
		scaleAnimator.setDuration(duration);
		scaleAnimator.setInterpolator(new OvershootInterpolator(1.1f));
		scaleAnimator.setEvaluator(new IntEvaluator() {
			@Override
			public Integer evaluate(float fraction, Integer startValue,
					Integer endValue) {
				// The fraction used here is the interpolated one, so the overshoot briefly scales
				// the back layout past 1.
				backLayout.setScaleX(fraction);
				return super.evaluate(fraction, startValue, endValue);
			}
		});
		scaleAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				animating = false;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});

		final ViewPropertyAnimator panelAnimator = authorPanel.animate().setDuration(duration).translationX(offset);

		ValueAnimator sa = ValueAnimator.ofInt(0, 100);
		sa.setDuration(duration);
		sa.setInterpolator(new LinearInterpolator());
		// stack the author items at the left, one item space apart
		sa.setEvaluator(new IntEvaluator() {
			@Override
			public Integer evaluate(float fraction, Integer startValue, Integer endValue) {

				for(int i=0;i<authorsLayout.getChildCount();i++){
					View item = authorsLayout.getChildAt(i);
					if(item != null){
						if(i == 0){
							firstChildLeft = item.getLeft();
						}
						// At fraction 1 an item is drawn at firstChildLeft+i*itemSpace, measured
						// from the current scroll position. Example: left 200, first left 1, space
						// 10, i 2, scroll 0 gives a translation of -179, so the item is drawn at
						// 21.
						float offset = firstChildLeft+i*itemSpace;
						float x = scrollView.getScrollX() - item.getLeft()*fraction +offset*fraction;
						item.setTranslationX(x);
					}
				}
				return super.evaluate(fraction, startValue, endValue);
			}
		});
		
		sa.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				scrollLocked = true;
				panelAnimator.start();
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				scaleAnimator.start();
			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		
		// animating is set after start, so it is not yet true while sa starts.
		setChildrenVisibility(GONE);
		sa.start();
		animating = true;
	}
	
	/**
	 * The child, scale and panel animations all run together, because the child animator's start
	 * launches the other two. The end of the scale step clears both animating and scrollLocked.
	 */
	private void animateCollapse(long duration) {
		expanded = false;
		final ViewPropertyAnimator panelAnimator = authorPanel.animate().setDuration(duration).translationX(DisplayUtils.getScreenWidth());
		final ValueAnimator scaleAnimator = ValueAnimator.ofInt(0, 100);
		scaleAnimator.setDuration(duration);
		scaleAnimator.setInterpolator(new LinearInterpolator());
		scaleAnimator.setEvaluator(new IntEvaluator() {
			@Override
			public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
				backLayout.setScaleX(1 - fraction);
				return super.evaluate(fraction, startValue, endValue);
			}
		});
		scaleAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}

			@Override
			public void onAnimationRepeat(Animator animation) {
			}

			@Override
			public void onAnimationEnd(Animator animation) {
				animating = false;
				scrollLocked = false;
			}

			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});

		ValueAnimator childAnimator = ValueAnimator.ofInt(0, 100);
		childAnimator.setDuration(duration);
		childAnimator.setInterpolator(new LinearInterpolator());
		// move the author items back to their laid-out positions
		childAnimator.setEvaluator(new IntEvaluator() {
			@Override
			public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
				float reFraction = 1-fraction;
				for(int i=0;i<authorsLayout.getChildCount();i++){
					View item = authorsLayout.getChildAt(i);
					if(item != null){
						if(i == 0){
							firstChildLeft = item.getLeft();
						}
						float offset = firstChildLeft+i*itemSpace;
						// The translation moves from firstChildLeft+i*itemSpace-left back to 0.
						// Unlike the expand, this has no scroll term.
						float x = -item.getLeft()*reFraction+offset*reFraction;
						item.setTranslationX(x);
					}
				}
				return super.evaluate(fraction, startValue, endValue);
			}
		});
		
		childAnimator.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
				scrollLocked = true;
				scaleAnimator.start();
				panelAnimator.start();
			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {


			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}
		});
		
		childAnimator.start();
		setChildrenVisibility(VISIBLE);
		animating = true;
	}

	/**
	 * isPop receives the mode flag that this class passes in, which is true for backpack mode.
	 */
	public interface OnPRoomSelectAuchorListener {
		public void onAuthorChanged(AuchorBean author, boolean isPop);

		public void onSelectionReset(boolean isPop, AuchorBean author);

		public void onInfoClick(AuchorBean author);

		public void onFollowClick(AuchorBean author);

		public void onQuanmaiChanged(AuchorBean author,boolean selected);
	}

	private OnPRoomSelectAuchorListener selectListener;

	public void setOnPRoomSelectAuchorListener(OnPRoomSelectAuchorListener listener) {
		selectListener = listener;
	}
	
	/**
	 * users maps uid to followed state. Authors missing from the map keep their state. users must
	 * not be null whenever any entry or a selected author exists.
	 */
	public void updateFollowState(HashMap<String, Boolean> users){
		for(ContentsBean item:contents){
			Boolean t = authorOf(item) != null ? users.get(authorOf(item).getUid()) : null;
			if(t != null && authorOf(item) != null){
				authorOf(item).followed = t;
			}
		}
		
		// Only the selected author's follow button is updated here, and only when the map has an
		// entry for its uid.
		if (currentAuthor(backpackMode) != null) {
			Boolean t = users.get(currentAuthor(backpackMode).getUid());
			if(t != null){
				currentAuthor(backpackMode).followed = t;
				if(t != null && !t){
					followButton.setVisibility(View.VISIBLE);
				}else{
					followButton.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
	/**
	 * Returns null when the entry, its content or the author is missing.
	 */
	private static AuchorBean authorOf(ContentsBean contentsBean) {
		if (contentsBean == null)
			return null;
		if (contentsBean.getContent() == null)
			return null;
		if (contentsBean.getContent().getAuthor() == null)
			return null;
		return contentsBean.getContent().getAuthor();
	}
	
	/**
	 * Called with "0" when the toggle turns on and "1" when it turns off.
	 */
	private void trackSelection(String state){
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("state", state);
		map.put("userid", UserUtils.getUserId());
		map.put("prid", prid);
		map.put("liveid", liveId);
		EventAgentWrapper.onEvent(AppEnvLite.getContext(), "public_house_whole_wheat_gift","from", "liveroom_barrage");
	}

	/**
	 * Clears both modes, closes the panel at once and unmarks all items. setAllSelected(false)
	 * reports the toggle as off even if it was already off, as long as the list has an author. The
	 * strip is then scrolled back to its left end.
	 */
	public void resetSelection() {
		listIndex = -1;
		backpackIndex = -1;
		clearSelectedAuthors();
		animateCollapse(0);
		setAllSelected(false);
		scrollView.fullScroll(View.FOCUS_UP);
		quanmaiView.setSelected(false);
	}
}
