/*
 * Drives a horizontal strip of author avatars used to choose who receives a gift in a multi-PK
 * room, with a select-all toggle and a side panel that slides in to show one chosen recipient. New
 * author lists arrive through updateData, which either merges (only when the set of uids changed)
 * or replaces the data. Both paths copy it into authors and displayItems, restore the choice in
 * receiverSelection, rebuild the avatar views and the selectData summary, and then call
 * applySelectionState. That method brings the views, the listener, the panel and NamedGiftManager
 * in line with receiverSelection. init must run before any update, because the update paths use
 * the views it finds; destroy clears context, so later rebuilds do nothing.
 */
package com.bralefen.giftnew.manager.authorlist.multipk;

import android.animation.Animator;
import android.animation.IntEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.views.PkGiftViewAuchorSingleView;
import com.bralefen.giftnew.MultiPkNamedGiftSelectionHelper;
import com.bralefen.giftnew.MultiPkReceiverSelection;
import com.bralefen.giftnew.MultiPkRecipientDisplayItem;
import com.bralefen.giftnew.MultiPkSelectionState;
import com.bralefen.giftnew.NamedGiftManager;
import com.bralefen.giftnew.manager.authorlist.IGiftAuthorViewManager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.DisplayUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps receiverSelection as the record of what is chosen and mirrors it into selectData and the
 * views; every listener call is guarded against a null listener.
 */
public class MultipkGiftAuthorViewManager implements IGiftAuthorViewManager<MultipkGiftAuthorData> {
    /**
     * All view fields are filled by initViews and stay null until init runs.
     */
    private View rootView;
    private RelativeLayout scaleContainer;
    private LinearLayout listContainer;
    private HorizontalScrollView scrollView;
    private TextView selectAllView;
    private RelativeLayout slidePanel;
    private View collapseView;
    private PkGiftViewAuchorSingleView singleView;
    private TextView sendToView;
    private Button followButton;

    private MultipkGiftAuthorListener listener;

    /**
     * The show trio runs on an animated expand and the hide trio on an animated collapse; each
     * animated call cancels and replaces the previous instance of its trio.
     */
    private ValueAnimator showScaleAnimator;
    private ObjectAnimator showMoveAnimator;
    private ValueAnimator showChildAnimator;
    private ValueAnimator hideScaleAnimator;
    private ObjectAnimator hideMoveAnimator;
    private ValueAnimator hideChildAnimator;
    /**
     * Used for click-driven expand and collapse; the update paths pass 0 instead, which selects
     * the instant expandWithoutAnimation and collapseWithoutAnimation paths.
     */
    private long animDuration = 200;
    /**
     * Re-read from child 0 on every expand or collapse frame, so the stacked target x for child i
     * is always firstChildLeft + itemSpacing * i against the current layout.
     */
    private int firstChildLeft;
    /**
     * The default is replaced in initViews by a dimension resource, in pixels; it is the gap
     * between avatars once they are stacked.
     */
    private int itemSpacing = 10;
    /**
     * Set in initViews to screen width minus 73dp; expandPanel subtracts the stacked avatars'
     * width from it to size the panel.
     */
    private int panelWidth = 0;
    private boolean destroyed;

    /**
     * Index-aligned with displayItems: displayItems[i], when present, describes authors[i];
     * displayItems may be shorter, and the bean is used wherever no item exists.
     */
    private List<AuchorBean> authors = new CopyOnWriteArrayList<>();
    private List<MultiPkRecipientDisplayItem> displayItems = new CopyOnWriteArrayList<>();
    /**
     * receiverSelection decides which uid or select-all is active; selectData is the summary
     * handed to the listener and is rebuilt from receiverSelection.
     */
    private MultiPkReceiverSelection receiverSelection = new MultiPkReceiverSelection();
    private MultipkGiftAuthorSelectData selectData = new MultipkGiftAuthorSelectData();

    /**
     * active is set at the start of an expand and cleared on collapse; clearSelectionAndCollapse
     * does nothing unless it is set.
     */
    private boolean active = false;
    /**
     * While true, avatar taps are ignored; set when an animated expand or collapse starts and
     * cleared when its scale animation ends.
     */
    private boolean animating = false;
    /**
     * Returned by the scroll view's touch listener, so the strip cannot be scrolled while the
     * panel is open or animating.
     */
    private boolean expanded;
    private Context context;

    public MultipkGiftAuthorViewManager(MultipkGiftAuthorListener l) {
        this.listener = l;
    }

    /**
     * Only destroy calls this; it cancels all six animators and drops their per-frame update
     * listeners.
     */
    private void cancelAnimations() {
        if (hideMoveAnimator != null) {
            hideMoveAnimator.cancel();
            hideMoveAnimator.removeAllUpdateListeners();
        }
        if (hideScaleAnimator != null) {
            hideScaleAnimator.cancel();
            hideScaleAnimator.removeAllUpdateListeners();
        }
        if (hideChildAnimator != null) {
            hideChildAnimator.cancel();
            hideChildAnimator.removeAllUpdateListeners();
        }

        if (showMoveAnimator != null) {
            showMoveAnimator.cancel();
            showMoveAnimator.removeAllUpdateListeners();
        }
        if (showScaleAnimator != null) {
            showScaleAnimator.cancel();
            showScaleAnimator.removeAllUpdateListeners();
        }
        if (showChildAnimator != null) {
            showChildAnimator.cancel();
            showChildAnimator.removeAllUpdateListeners();
        }
    }

    /**
     * One listener serves followButton, selectAllView and every avatar; avatars match neither id
     * check and fall to the last branch, which reads the index from their tag.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            // This branch handles followButton, the view stored under this id in initViews; it
            // reports the selected author and does nothing when no single author is chosen.
            if (id == R.id.ij) {
                if (listener != null && findSelectedAuthor() != null) {
                    listener.onAuthorLongClicked(findSelectedAuthor());
                }
            } else if (id == R.id.bK) {
                // Turning select-all off re-applies the state, passing findSelectedAuthor as the
                // previous author; turning it on first clears any single choice and collapses the
                // panel, then applies the state with no previous author.
                if (receiverSelection.getCurrentState().isSelectAll()) {
                    onSelectAllChanged("1");
                    receiverSelection.selectAll(false);
                    updateSelectionWith(findSelectedAuthor());
                } else {
                    onSelectAllChanged("0");
                    clearSelectionAndCollapse();
                    receiverSelection.selectAll(true);
                    updateSelectionWith(null);
                }
                // applySelectionState has already pushed its resolved selection; this pushes again
                // with no uids and only the select-all flag.
                NamedGiftManager.instance.updateSelectUids(null, receiverSelection.getCurrentState().isSelectAll());
            } else {
                // Avatar taps are dropped while an expand or collapse animation is running, so the
                // two animation chains cannot be restarted mid-flight.
                if (MultipkGiftAuthorViewManager.this.animating) {
                    return;
                }
                // The tag is the position that rebuildAuthorViews gave the child, which matches
                // the authors index because each rebuild follows a list update.
                int position = (int) v.getTag();
                // In select-all mode, tapping an avatar does nothing; select-all has to be turned
                // off first.
                if (!selectAllView.isSelected()) {
                    selectAuthor(position);
                }
            }
        }
    };

    private void updateSelectionWith(AuchorBean lastSelectedAuchor) {
        applySelectionState(lastSelectedAuchor);
    }

    /**
     * Tapping the author who is already single-selected changes nothing; any other author becomes
     * the only receiver, the panel expands with animation, exactly one uid is pushed to
     * NamedGiftManager and the listener is told.
     */
    private void selectAuthor(int position) {
        MultiPkSelectionState state = receiverSelection.getCurrentState();
        AuchorBean selectedAuthor = authors.get(position);
        if (!TextUtils.equals(state.getSingleSelectedUid(), selectedAuthor.getUid())) {
            receiverSelection.selectSingleReceiver(selectedAuthor.getUid());
            expandPanel(animDuration);
            selectData.setSelectedAuthor(selectedAuthor);
            selectData.setAllSelected(false);
            List<AuchorBean> list = new ArrayList<>();
            list.add(selectedAuthor);
            NamedGiftManager.instance.updateSelectUids(NamedGiftManager.instance.mapAuchorUids(list), false);
            // The display item is passed only when one exists at this index; otherwise the header
            // binds the bean itself.
            updateHeader(selectedAuthor, selectedAuthor, position >= 0 && position < displayItems.size() ? displayItems.get(position) : null);
            if (listener != null) {
                listener.onAuthorSelected(selectedAuthor, selectData);
            }
        }
    }

    /**
     * 选中全部/全部取消选中
     */
    private void onSelectAllChanged(String selectAll) {
    }

    /**
     * Acts only while the panel is active; the author is read before clearing so the listener
     * receives the one being deselected, followed by an empty uid push.
     */
    private void clearSelectionAndCollapse() {
        if (this.active) {
            collapsePanel(animDuration);
            AuchorBean lastAuchor = findSelectedAuthor();
            receiverSelection.clearSelection();
            selectData.setSelectedAuthor(null);
            if (listener != null) {
                listener.onAuthorSelectionChanged(lastAuchor, selectData);
            }
            NamedGiftManager.instance.updateSelectUids(null, false);
        }
    }

    /**
     * Returns a clone of the first non-null author with quanmaiType set, or null for a null, empty
     * or all-null list; for [null, A, B] it returns a clone of A, because the null check on anchor
     * keeps the first hit.
     */
    private AuchorBean cloneFirstAuthor(List<AuchorBean> anchorList) {
        if (anchorList != null && anchorList.size() > 0) {
            AuchorBean anchor = null;
            for (int i = 0; i < anchorList.size(); i++) {
                AuchorBean author = anchorList.get(i);
                if (author != null && anchor == null) {
                    anchor = author.clone();
                }
            }
            if (anchor != null) {
                anchor.quanmaiType = true;
            }
            return anchor;
        }
        return null;
    }

    /**
     * Linear uid match against the current list; returns -1 when there is no single uid or when
     * that uid is no longer in the list, and the first match when uids repeat.
     */
    private int findSelectedIndex() {
        int selectedIndex = -1;
        MultiPkSelectionState state = receiverSelection.getCurrentState();
        if (state.getSingleSelectedUid() != null) {
            for (int i = 0; i < authors.size(); i++) {
                if (authors.get(i) != null && TextUtils.equals(authors.get(i).getUid(), state.getSingleSelectedUid())) {
                    selectedIndex = i;
                    break;
                }
            }
        }
        return selectedIndex;
    }

    private AuchorBean findSelectedAuthor() {
        int position = findSelectedIndex();
        return position >= 0 ? authors.get(position) : null;
    }

    /**
     * Because a root is passed, inflate attaches the layout to viewGroup and returns viewGroup
     * itself, so every later findViewById searches the whole container.
     */
    private void initViews(Context context, ViewGroup viewGroup) {
        rootView = LayoutInflater.from(context).inflate(R.layout.multipk_gift_author_view, viewGroup);
        selectAllView = rootView.findViewById(R.id.bK);
        selectAllView.setSelected(false);
        selectAllView.setOnClickListener(clickListener);
        collapseView = rootView.findViewById(R.id.ej);
        collapseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelectionAndCollapse();
            }
        });

        scrollView = (HorizontalScrollView) rootView.findViewById(R.id.fj);
        // Consuming touches while expanded freezes scrollX, which the avatar translations were
        // computed from.
        scrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return expanded;
            }
        });
        scaleContainer = (RelativeLayout) rootView.findViewById(R.id.hj);
        listContainer = rootView.findViewById(R.id.dj);

        slidePanel = (RelativeLayout) rootView.findViewById(R.id.gj);
        singleView = (PkGiftViewAuchorSingleView) rootView.findViewById(R.id.jj);
        sendToView = (TextView) rootView.findViewById(R.id.kj);
        followButton = (Button) rootView.findViewById(R.id.ij);
        followButton.setOnClickListener(clickListener);
        // The panel starts one screen width to the right, off-screen; a pivot of 0 makes the scale
        // animations grow and shrink from the left edge.
        slidePanel.setTranslationX(DisplayUtils.getScreenWidth());
        scaleContainer.setPivotX(0);

        // swallow clicks so they don't reach the views below the panel
        slidePanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        // itemSpacing and panelWidth are read here, once, so expandPanel relies on init having
        // run.
        itemSpacing = viewGroup.getResources().getDimensionPixelOffset(R.dimen.h0);
        panelWidth = DisplayUtils.getScreenWidth() - DisplayUtils.dip2px(73);
    }

    /**
     * A no-op before init or after destroy, since context is null then. The tag is the index
     * the click listener reads back, and it is only valid until the next rebuild.
     */
    private void rebuildAuthorViews() {
        if (listContainer == null || context == null) {
            return;
        }
        listContainer.clearAnimation();
        listContainer.removeAllViews();
        for (int i = 0; i < authors.size(); i++) {
            PkGiftViewAuchorSingleView childView = new PkGiftViewAuchorSingleView(context);
            childView.setTag(i);
            childView.setOnClickListener(clickListener);
            // Each avatar is 33dp square with 1dp left and 17dp right margins, a 51dp pitch while
            // spread out; expanding slides them together to the itemSpacing pitch.
            LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(DisplayUtils.dip2px(33), DisplayUtils.dip2px(33));
            childParams.leftMargin = DisplayUtils.dip2px(1);
            childParams.rightMargin = DisplayUtils.dip2px(17);
            listContainer.addView(childView, childParams);
            // Children beyond the end of displayItems fall back to binding the bean.
            if (i < displayItems.size()) {
                childView.bindDisplayItem(displayItems.get(i), false);
            } else {
                childView.bindAuthor(authors.get(i), false);
            }
        }
    }

    /**
     * True when the sizes differ or when a new uid is missing from the old list, so order alone
     * doesn't count: old [A, B] against new [B, A] gives false, and so does old [A, B] against new
     * [A, A].
     */
    private boolean isAuthorListChanged(List<AuchorBean> anchorList) {
        List<AuchorBean> oldList = authors;
        if ((oldList == null && anchorList != null) || (oldList != null && anchorList == null)) {
            return true;
        } else if (oldList.size() != anchorList.size()) {
            return true;
        } else {
            for (AuchorBean anchor : anchorList) {
                boolean isHit = false;
                for (AuchorBean oldAnchor : oldList) {
                    if (oldAnchor.uid.equals(anchor.uid)) {
                        isHit = true;
                    }
                }

                if (!isHit) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs after a layout pass that was posted from applySelectionState; it expands instantly only
     * if the same uid is still selected, so a choice changed in the meantime doesn't reopen the
     * panel.
     */
    private void onSelectedUidReady(String selectedUid) {
        MultiPkSelectionState state = receiverSelection.getCurrentState();
        if (TextUtils.equals(selectedUid, state.getSingleSelectedUid())) {
            expandPanel(0);
        }
    }

    /**
     * The offset is the width of the stacked avatars: with 4 children and itemSpacing 10 it is 30,
     * so the panel is 30px narrower than panelWidth and its translationX ends at 30.
     */
    private void expandPanel(long duration) {
        new StringBuilder().append("left:").append(duration);
        new RuntimeException("left");
        active = true;
        final int offset = (listContainer.getChildCount() - 1) * itemSpacing;
        // The width is set through whichever LayoutParams class the parent uses; any other parent
        // type leaves the width unchanged.
        if (slidePanel.getParent() != null) {
            if (slidePanel.getParent() instanceof RelativeLayout) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) slidePanel.getLayoutParams();
                params.width = panelWidth - offset;
                slidePanel.setLayoutParams(params);
            } else if (slidePanel.getParent() instanceof FrameLayout) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) slidePanel.getLayoutParams();
                params.width = panelWidth - offset;
                slidePanel.setLayoutParams(params);
            } else if (slidePanel.getParent() instanceof LinearLayout) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) slidePanel.getLayoutParams();
                params.width = panelWidth - offset;
                slidePanel.setLayoutParams(params);
            }
        }

        if (duration == 0) {
            expandWithoutAnimation(offset);
        } else {
            if (showScaleAnimator != null) {
                showScaleAnimator.cancel();
                showScaleAnimator.removeAllUpdateListeners();
            }
            // The 0..100 values are only carriers: the evaluator gets the interpolated fraction
            // and sets scaleX from it, so the overshoot interpolator lets the scale briefly pass 1
            // before settling.
            showScaleAnimator = ValueAnimator.ofInt(0, 100);
            showScaleAnimator.setDuration(duration);
            showScaleAnimator.setInterpolator(new OvershootInterpolator(1.1f));
            showScaleAnimator.setEvaluator(new IntEvaluator() {
                @Override
                public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                    scaleContainer.setScaleX(fraction);
                    return super.evaluate(fraction, startValue, endValue);
                }
            });
            showScaleAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // This is the last animation in the show chain, so animating is cleared here
                    // rather than when the child animation ends.
                    animating = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            if (showMoveAnimator != null) {
                showMoveAnimator.cancel();
                showMoveAnimator.removeAllUpdateListeners();
            }
            // Starting from the current translation lets an expand that interrupts a collapse
            // carry on from wherever the panel is.
            showMoveAnimator = ObjectAnimator.ofFloat(slidePanel, "translationX", slidePanel.getTranslationX(), offset);
            showMoveAnimator.setDuration(duration);

            if (showChildAnimator != null) {
                showChildAnimator.cancel();
                showChildAnimator.removeAllUpdateListeners();
            }
            // Each frame sets child i's translationX to fraction * (scrollX - left +
            // firstChildLeft + itemSpacing * i); with scrollX 0, firstChildLeft 0 and spacing 10,
            // a child at left 102 with i = 2 ends at -82, which puts it at x 20.
            showChildAnimator = ValueAnimator.ofInt(0, 100);
            showChildAnimator.setDuration(duration);
            showChildAnimator.setInterpolator(new LinearInterpolator());
            showChildAnimator.setEvaluator(new IntEvaluator() {
                @Override
                public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                    for (int i = 0; i < listContainer.getChildCount(); i++) {
                        View child = listContainer.getChildAt(i);
                        if (child != null) {
                            if (i == 0) {
                                firstChildLeft = child.getLeft();
                            }
                            int traTo = firstChildLeft + itemSpacing * i;
                            float value = scrollView.getScrollX() * fraction - child.getLeft() * fraction + traTo * fraction;
                            child.setTranslationX(value);
                        }
                    }
                    return super.evaluate(fraction, startValue, endValue);
                }
            });
            // The chain runs as: the child animation starts and starts the panel move beside it;
            // when it ends the scale animation starts, unless it was cancelled, because Android
            // also calls onAnimationEnd after a cancel.
            showChildAnimator.addListener(new Animator.AnimatorListener() {
                private boolean cancelled;

                @Override
                public void onAnimationStart(Animator animation) {
                    // Set at the start, not the end, so the strip is locked for the whole expand.
                    expanded = true;
                    showMoveAnimator.start();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    if (!cancelled) {
                        showScaleAnimator.start();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    cancelled = true;
                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            setPanelVisibility(View.GONE);
            showChildAnimator.start();
            animating = true;
        }
    }

    /**
     * Reaches the same end state as the animated path at fraction 1, in one pass; it leaves
     * animating untouched.
     */
    private void expandWithoutAnimation(int offset) {
        active = true;
        scaleContainer.setScaleX(1);
        slidePanel.setTranslationX(offset);
        expanded = true;
        for (int i = 0; i < listContainer.getChildCount(); i++) {
            View child = listContainer.getChildAt(i);
            if (child != null) {
                if (i == 0) {
                    firstChildLeft = child.getLeft();
                }
                int n = scrollView.getScrollX() - child.getLeft();
                int traTo = firstChildLeft + itemSpacing * i;
                float value = n + traTo;
                child.setTranslationX(value);
            }
        }
        setPanelVisibility(View.GONE);
    }

    /**
     * An animated collapse cancels the show chain first, then starts the child animation, which
     * starts the panel move and the scale-down together; the scale's end clears animating and
     * expanded.
     */
    private void collapsePanel(long duration) {
        new StringBuilder().append("right:").append(duration);
        new RuntimeException("right");
        if (duration == 0) {
            collapseWithoutAnimation();
        } else {
            active = false;
            cancelShowAnimations();
            if (hideMoveAnimator != null) {
                hideMoveAnimator.cancel();
                hideMoveAnimator.removeAllUpdateListeners();
            }
            // The panel slides from its current position back to one screen width, which is where
            // initViews put it.
            hideMoveAnimator = ObjectAnimator.ofFloat(slidePanel, "translationX", slidePanel.getTranslationX(), DisplayUtils.getScreenWidth());
            hideMoveAnimator.setDuration(duration);

            if (hideScaleAnimator != null) {
                hideScaleAnimator.cancel();
                hideScaleAnimator.removeAllUpdateListeners();
            }
            hideScaleAnimator = ValueAnimator.ofInt(0, 100);
            hideScaleAnimator.setDuration(duration);
            hideScaleAnimator.setInterpolator(new LinearInterpolator());
            hideScaleAnimator.setEvaluator(new IntEvaluator() {
                @Override
                public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                    // Linear scale from 1 down to 0, the reverse of the expand's overshoot scale.
                    scaleContainer.setScaleX(1 - fraction);
                    return super.evaluate(fraction, startValue, endValue);
                }
            });
            hideScaleAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animating = false;
                    expanded = false;
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            if (hideChildAnimator != null) {
                hideChildAnimator.cancel();
                hideChildAnimator.removeAllUpdateListeners();
            }
            hideChildAnimator = ValueAnimator.ofInt(0, 100);
            hideChildAnimator.setDuration(duration);
            hideChildAnimator.setInterpolator(new LinearInterpolator());
            hideChildAnimator.setEvaluator(new IntEvaluator() {
                @Override
                public Integer evaluate(float fraction, Integer startValue, Integer endValue) {
                    float fa = 1 - fraction;
                    for (int i = 0; i < listContainer.getChildCount(); i++) {
                        View child = listContainer.getChildAt(i);
                        if (child != null) {
                            if (i == 0) {
                                firstChildLeft = child.getLeft();
                            }
                            // Translation is (scrollX + traTo - left) * (1 - fraction). It shrinks
                            // to 0, so the avatars return to their laid-out positions. As in the
                            // expand path, the scrollX term cancels the strip's scroll offset.
                            float n = scrollView.getScrollX() - child.getLeft();
                            float traTo = firstChildLeft + itemSpacing * i;
                            float value = n * fa + traTo * fa;
                            child.setTranslationX(value);
                        }
                    }
                    return super.evaluate(fraction, startValue, endValue);
                }
            });
            hideChildAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // expanded stays true until the scale-down ends, so scrolling stays locked
                    // while the avatars spread out again.
                    expanded = true;
                    hideScaleAnimator.start();
                    hideMoveAnimator.start();
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            hideChildAnimator.start();
            setPanelVisibility(View.VISIBLE);
            animating = true;
        }
    }

    /**
     * Only cancels and keeps the listeners; the child animation's cancelled flag then stops the
     * show scale from starting on its end callback.
     */
    private void cancelShowAnimations() {
        if (showChildAnimator != null) {
            showChildAnimator.cancel();
        }
        if (showMoveAnimator != null) {
            showMoveAnimator.cancel();
        }
        if (showScaleAnimator != null) {
            showScaleAnimator.cancel();
        }
    }

    /**
     * Puts everything back at rest at once: panel off-screen, scale 0, avatars untranslated, flags
     * cleared; the update paths and refresh use this.
     */
    private void collapseWithoutAnimation() {
        cancelShowAnimations();
        active = false;
        slidePanel.setTranslationX(DisplayUtils.getScreenWidth());
        scaleContainer.setScaleX(0);
        for (int i = 0; i < listContainer.getChildCount(); i++) {
            View child = listContainer.getChildAt(i);
            if (child != null) {
                child.setTranslationX(0);
            }
        }
        setPanelVisibility(View.VISIBLE);
        expanded = false;
        animating = false;
    }

    /**
     * The header shows the display item when one is given, otherwise the bean; the item's followed
     * value, when not null, overrides the bean's, and the follow button hides only when followed
     * and logged in, so a followed author stays shown to a logged-out user.
     */
    private void updateHeader(AuchorBean selected, AuchorBean sourceAuchor, MultiPkRecipientDisplayItem selectedItem) {
        if (selectedItem != null) {
            singleView.bindDisplayItem(selectedItem, true);
        } else {
            singleView.bindAuthor(sourceAuchor, true);
        }
        sendToView.setText("送给 " + selected.getVerifiedName());

        boolean followed = selected.followed;
        if (selectedItem != null && selectedItem.getFollowed() != null) {
            followed = selectedItem.getFollowed();
        }
        if (followed && UserUtilsLite.isLogin()) {
            followButton.setVisibility(View.GONE);
        } else {
            followButton.setVisibility(View.VISIBLE);
        }
    }

    private void setPanelVisibility(int visibility) {
    }

    /**
     * The helper turns the select-all flag and optional uid into the uid list and flag that
     * NamedGiftManager receives.
     */
    private void notifyNamedGiftSelection(MultiPkSelectionState state, AuchorBean anchor) {
        MultiPkNamedGiftSelectionHelper.Selection selection = MultiPkNamedGiftSelectionHelper.resolveSelection(state.isSelectAll(), anchor != null ? anchor.getUid() : null);
        NamedGiftManager.instance.updateSelectUids(selection.getUids(), selection.getSelectAll());
    }

    /**
     * The previous select-all flag is read before selectData is overwritten, so the branches below
     * can tell that select-all was just turned off.
     */
    private void applySelectionState(AuchorBean lastSelectedAuchor) {
        MultiPkSelectionState state = receiverSelection.getCurrentState();
        boolean lastSelectAllState = selectData.isSelectAll();
        selectData.setAllSelected(state.isSelectAll());
        LogManager.getInstance().log("GiftSendManager", "MultipkGiftAuthorViewManager setAllSelected:" + state.isSelectAll());
        int index = findSelectedIndex();
        AuchorBean author = null;
        if (index >= 0) {
            author = authors.get(index);
        }
        selectData.setSelectedAuthor(author);
        this.selectAllView.setVisibility(View.GONE);
        this.selectAllView.setVisibility(View.VISIBLE);
        selectAllView.setSelected(state.isSelectAll());
        // Every avatar is told the select-all flag, for both turning it on and turning it off.
        for (int j = 0; j < listContainer.getChildCount(); j++) {
            if (listContainer.getChildAt(j) instanceof PkGiftViewAuchorSingleView) {
                ((PkGiftViewAuchorSingleView) listContainer.getChildAt(j)).setAllSelected(state.isSelectAll());
            }
        }
        // There are three outcomes: select-all reports a clone of the first author as deselected;
        // a single uid still in the list opens the panel; a uid that has vanished, or no choice at
        // all, reports the previous author and collapses at once.
        if (state.isSelectAll()) {
            AuchorBean firstAuchor = cloneFirstAuthor(authors);
            if (firstAuchor != null && listener != null) {
                listener.onAuthorDeselected(firstAuchor, selectData);
            }
        } else if (state.getSingleSelectedUid() != null) { // 有作者被选中，展开面板
            if (author != null) {
                if (listContainer != null) {
                    final String selectedUid = state.getSingleSelectedUid();
                    // Posted because the children were just rebuilt and their getLeft values,
                    // which the expand math uses, are only valid after the next layout pass.
                    listContainer.post(new Runnable() {
                        @Override
                        public void run() {
                            onSelectedUidReady(selectedUid);
                        }
                    });
                }

                updateHeader(author, author, index >= 0 && index < displayItems.size() ? displayItems.get(index) : null);
                if (listener != null) {
                    // onAuthorClicked is called before onAuthorSelected, and on every apply where
                    // the chosen author is still present, not only on taps.
                    listener.onAuthorClicked(author);
                    listener.onAuthorSelected(author, selectData);
                }
            } else {
                if (listener != null && lastSelectedAuchor != null) {
                    listener.onAuthorSelectionChanged(lastSelectedAuchor, selectData);
                }
                collapsePanel(0);
            }
        } else {
            if (listener != null) {
                // Leaving select-all is reported with the first-author clone, matching how
                // entering it was reported; otherwise the last single author is reported.
                if (lastSelectAllState) {
                    listener.onAuthorDeselected(cloneFirstAuthor(authors), selectData);
                } else if (lastSelectedAuchor != null) {
                    listener.onAuthorSelectionChanged(lastSelectedAuchor, selectData);
                }
            }
            collapsePanel(0);
        }
        // Runs on every branch, so NamedGiftManager always ends up matching receiverSelection.
        notifyNamedGiftSelection(state, author);
    }

    /**
     * Builds comma-joined uids and feature levels, skipping null authors; the level comes from the
     * aligned display item, else from the bean, so A (bean level 2) plus B (item level 5) gives
     * "A,B" and "2,5".
     */
    private void buildSelectionData(List<AuchorBean> mAuthors, List<MultiPkRecipientDisplayItem> mAuthorDisplayItems, List<PKMember> authorFeedMap) {
        StringBuffer uids = new StringBuffer();
        StringBuffer featureLevels = new StringBuffer();
        for (int i = 0; i < mAuthors.size(); i++) {
            AuchorBean anchor = mAuthors.get(i);
            MultiPkRecipientDisplayItem item = mAuthorDisplayItems != null && i < mAuthorDisplayItems.size() ? mAuthorDisplayItems.get(i) : null;
            if (anchor != null) {
                int featureLevel = item != null ? item.getFeatureLevel() : anchor.feature_level;
                if (i == 0) {
                    uids.append(anchor.getUid());
                    featureLevels.append(featureLevel);
                    this.selectData.setFirstAuthor(anchor.clone());
                } else {
                    uids.append("," + anchor.getUid());
                    featureLevels.append("," + featureLevel);
                }
            }
        }
        selectData.setUids(uids.toString());
        selectData.setFeatureLevels(featureLevels.toString());
        // The count is the raw list size, so null entries are still counted.
        selectData.setAuthorCount(mAuthors.size());
        selectData.setAuthorArray(authorFeedMap);
    }

    /**
     * The link room id is stored even when the list is null; while the root is shown an unchanged
     * uid set returns early, ignoring position, but when hidden the data is always replaced.
     */
    public void updateWithNewData(String link_room_id, List<AuchorBean> mAuthors, List<MultiPkRecipientDisplayItem> mAuthorDisplayItems, List<PKMember> authorData, int position) {
        this.selectData.setLinkRoomId(link_room_id);
        if (mAuthors == null) {
            return;
        }
        if (rootView.isShown()) {
            if (!isAuthorListChanged(mAuthors)) {
                return;
            }
        }
        // Read before the lists are replaced, so applySelectionState can report the author who was
        // chosen under the old list.
        AuchorBean lastSelectedAuchor = findSelectedAuthor();
        authors.clear();
        authors.addAll(mAuthors);
        displayItems.clear();
        if (mAuthorDisplayItems != null) {
            displayItems.addAll(mAuthorDisplayItems);
        }
        // A valid position forces that author as the single receiver; otherwise receiverSelection
        // restores its choice against the new display items.
        if (position >= 0 && position < authors.size()) {
            receiverSelection.selectSingleReceiver(authors.get(position).getUid());
        } else {
            receiverSelection.restoreSelectionAfterListUpdate(displayItems);
        }
        // The rebuild has to come before applySelectionState, which walks listContainer's children
        // and posts the expand that measures them.
        rebuildAuthorViews();
        buildSelectionData(mAuthors, displayItems, authorData);
        applySelectionState(lastSelectedAuchor);
    }

    /**
     * Unlike updateWithNewData, it always skips an unchanged uid set, takes no position and leaves
     * the link room id alone.
     */
    public void mergeUpdatedData(List<AuchorBean> mAuthors, List<MultiPkRecipientDisplayItem> mAuthorDisplayItems, List<PKMember> authorFeedMap) {
        if (mAuthors == null) {
            return;
        }
        if (!isAuthorListChanged(mAuthors)) {
            return;
        }
        AuchorBean lastSelectedAuchor = findSelectedAuthor();
        authors.clear();
        authors.addAll(mAuthors);
        displayItems.clear();
        if (mAuthorDisplayItems != null) {
            displayItems.addAll(mAuthorDisplayItems);
        }
        receiverSelection.restoreSelectionAfterListUpdate(displayItems);
        rebuildAuthorViews();
        buildSelectionData(mAuthors, displayItems, authorFeedMap);
        applySelectionState(lastSelectedAuchor);
    }

    @Override
    public void updateData(MultipkGiftAuthorData data) {
        if (data.update) {
            mergeUpdatedData(data.userList, data.displayItems, data.authorArray);
        } else {
            updateWithNewData(data.linkRoomId, data.userList, data.displayItems, data.authorArray, data.selectSinglePosition);
        }
    }

    @Override
    public void updateStates(Map<String, Boolean> userStates) {
        for (AuchorBean author : authors) {
            if (author != null) {
                Boolean state = userStates.get(author.getUid());
                if (state != null) {
                    author.followed = state;
                }
            }
        }

        // Only the follow button is refreshed; unlike updateHeader, this ignores login state and
        // any display item's followed value.
        AuchorBean selected = findSelectedAuthor();
        if (selected != null) {
            Boolean state = userStates.get(selected.getUid());
            if (state != null) {
                selected.followed = state;
                if (!selected.followed) {
                    followButton.setVisibility(View.VISIBLE);
                } else {
                    followButton.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void refresh() {
        receiverSelection.clearSelection();
        selectData.setSelectedAuthor(null);
        selectData.setAllSelected(false);
        collapsePanel(0);
        for (int i = 0; i < listContainer.getChildCount(); i++) {
            if (listContainer.getChildAt(i) instanceof PkGiftViewAuchorSingleView) {
                ((PkGiftViewAuchorSingleView) listContainer.getChildAt(i)).setAllSelected(false);
            }
        }
        scrollView.fullScroll(View.FOCUS_UP);
        selectAllView.setSelected(false);
    }

    @Override
    public void init(Context context, ViewGroup viewGroup) {
        this.context = context;
        this.destroyed = false;
        initViews(context, viewGroup);
    }

    @Override
    public void destroy() {
        this.destroyed = true;
        this.context = null;
        cancelAnimations();
    }

    @Override
    public void dismiss() {
        refresh();
    }

    /**
     * Uid and feed id pair kept in selectData's author array; equality and hash use both fields,
     * so two members with the same uid but different feed ids are distinct.
     */
    public static class PKMember implements Parcelable {
        public String uid;
        public String feedid;

        public PKMember(String uid, String feedid) {
            this.uid = uid;
            this.feedid = feedid;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            PKMember pkMember = (PKMember) o;
            return Objects.equals(uid, pkMember.uid) && Objects.equals(feedid, pkMember.feedid);
        }

        @Override
        public int hashCode() {
            return Objects.hash(uid, feedid);
        }

        @Override
        public String toString() {
            return "PKMember{" +
                    "uid='" + uid + '\'' +
                    ", feedid='" + feedid + '\'' +
                    '}';
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.uid);
            dest.writeString(this.feedid);
        }

        protected PKMember(Parcel in) {
            this.uid = in.readString();
            this.feedid = in.readString();
        }

        /**
         * Parcelable requires this static CREATOR to rebuild instances and arrays from a Parcel.
         */
        public static final Parcelable.Creator<PKMember> CREATOR = new Parcelable.Creator<PKMember>() {
            @Override
            public PKMember createFromParcel(Parcel source) {
                return new PKMember(source);
            }

            @Override
            public PKMember[] newArray(int size) {
                return new PKMember[size];
            }
        };
    }
}
