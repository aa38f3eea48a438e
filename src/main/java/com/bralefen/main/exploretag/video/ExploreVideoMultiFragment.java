/*
 * Hosts the explore video tabs: a row of title views built from ExploreVideoItemManager's list,
 * and a page area where each tab's fragment is added under its item tag. onViewCreated clears
 * stale child pages, builds the titles, and adds only the selected page. Other pages are added on
 * first selection and then hidden, not removed, when another tab is chosen. currentIndex ties
 * title position to list position and survives recreation through the saved bundle. Tab-host
 * callbacks are forwarded to the visible page when it implements TabFragListener.
 */
package com.bralefen.main.exploretag.video;

import android.os.Bundle;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bralefen.R;
import com.bralefen.main.TabFragListener;
import com.bralefen.main.exploretag.BaseExploreFragment;

import java.util.List;

public class ExploreVideoMultiFragment extends BaseExploreFragment implements ExploreVideoMultiTitleView$Listener, TabFragListener {
    private LinearLayout titleContainer;
    private List<ExploreVideoFragItem> fragItems;
    /**
     * The item whose page is shown; null until onViewCreated picks one, and it stays null when the
     * list is empty.
     */
    private ExploreVideoFragItem currentItem;
    /**
     * Position of the selected tab, valid for both fragItems and titleContainer because both are
     * built in the same order.
     */
    private int currentIndex = 0;

    public static ExploreVideoMultiFragment newInstance() {
        Bundle args = new Bundle();
        ExploreVideoMultiFragment fragment = new ExploreVideoMultiFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.explore_video_multi, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fragItems = ExploreVideoItemManager.getFragItems();
        // drop child fragments left over from a saved state; the selected one is added again below
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        int count = 0;
        if (fragItems != null) {
            count = fragItems.size();
            if (count > 0) {
                for (int i = 0; i < count; i++) {
                    String tag = fragItems.get(i).getTag();
                    Fragment existFrag = getChildFragmentManager().findFragmentByTag(tag);
                    if (existFrag != null) {
                        transaction.remove(existFrag);
                    }
                }
            }
        }
        // Commit is queued rather than run at once, and the add further down is queued after it,
        // so a stale page with the same tag is removed before the new one is added.
        transaction.commitAllowingStateLoss();
        titleContainer = (LinearLayout) view.findViewById(R.id.explore_video_titles);
        FragmentActivity activity = getActivity();
        // Titles are added in list order, so child index equals item index; onTitleClick and
        // selectTab rely on this.
        for (ExploreVideoFragItem item : fragItems) {
            ExploreVideoMultiTitleView itemView = new ExploreVideoMultiTitleView(activity);
            itemView.setItem(item);
            itemView.setListener(this);
            titleContainer.addView(itemView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        if (savedInstanceState != null) {
            // Restores the tab chosen before recreation; without a saved bundle the field keeps
            // its default of 0.
            currentIndex = savedInstanceState.getInt("currentIndex", 0);
        }
        if (count > 0) {
            // Falls back to the first item when the restored index is out of range, e.g. a saved 5
            // with 4 items picks item 0.
            currentItem = currentIndex < count ? fragItems.get(currentIndex) : fragItems.get(0);
            FragmentTransaction transaction1 = getChildFragmentManager().beginTransaction();
            ExploreVideoBaseFrag frag = currentItem.createFragment();
            // Only the selected page is created here; the others are added by showFragment when
            // first selected.
            transaction1.add(R.id.explore_video_pages, frag, currentItem.getTag());
            transaction1.show(frag);
            transaction1.commitAllowingStateLoss();
            View selectedTitle = titleContainer.getChildAt(currentIndex);
            selectedTitle.setSelected(true);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the index is saved, because onViewCreated removes any restored pages and rebuilds
        // the selected one.
        outState.putInt("currentIndex", currentIndex);
    }

    @Override
    public void onTitleClick(View v, ExploreVideoFragItem item) {
        // Finds the tapped title's position by view identity; if no child matches, current stays 0
        // and the first tab is chosen.
        int count = titleContainer.getChildCount();
        // Captured before selectTab changes currentIndex, so the slide direction can be worked out
        // from old and new positions.
        int last = currentIndex;
        int current = 0;
        for (int i = 0; i < count; i++) {
            if (titleContainer.getChildAt(i) == v) {
                current = i;
                break;
            }
        }
        selectTab(last, current);
    }

    private void selectTab(int last, int current) {
        // Out-of-range positions are ignored, leaving both the title selection and the shown page
        // unchanged.
        if (fragItems == null || current < 0 || current >= fragItems.size()) {
            return;
        }
        int count = titleContainer.getChildCount();
        for (int i = 0; i < count; i++) {
            View itemView = titleContainer.getChildAt(i);
            if (i == current) {
                itemView.setSelected(true);
                currentIndex = i;
            } else {
                itemView.setSelected(false);
            }
        }
        ExploreVideoFragItem currentItem = fragItems.get(current);
        // Choosing the tab already shown only refreshes title selection; no transaction is built.
        if (!isCurrent(currentItem)) {
            FragmentManager manager = getChildFragmentManager();
            FragmentTransaction transaction = manager.beginTransaction();
            // slide in the direction of the newly selected tab
            if (currentIndex > last) {
                transaction.setCustomAnimations(R.anim.explore_video_in_right, R.anim.explore_video_out_left);
            } else if (currentIndex < last) {
                transaction.setCustomAnimations(R.anim.explore_video_in_left, R.anim.explore_video_out_right);
            }
            // The old page is hidden, not removed, so its state is kept for a later return to that
            // tab.
            if (this.currentItem != null) {
                Fragment currentFrag = manager.findFragmentByTag(this.currentItem.getTag());
                if (currentFrag != null) {
                    transaction.hide(currentFrag);
                }
            }
            // The field is updated before showFragment, so later getScrollOffset and
            // setTabSelected calls reach the new page.
            this.currentItem = currentItem;
            showFragment(currentItem, manager, transaction);
        }
    }

    private void showFragment(ExploreVideoFragItem item, FragmentManager manager, FragmentTransaction transaction) {
        String tag = item.getTag();
        // Reuses a page already added under this tag, otherwise creates and adds one; the same
        // transaction also carries the hide and any animation set by selectTab.
        ExploreVideoBaseFrag frag = (ExploreVideoBaseFrag) manager.findFragmentByTag(tag);
        if (frag == null) {
            frag = item.createFragment();
            transaction.add(R.id.explore_video_pages, frag, tag);
        }
        transaction.show(frag);
        transaction.commitAllowingStateLoss();
    }

    private boolean isCurrent(ExploreVideoFragItem item) {
        // The shown items don't override equals, so this compares identity.
        return currentItem != null && currentItem.equals(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTabReselected() {
        // Reselecting the host tab is passed to the visible page as setTabSelected(false).
        setTabSelected(false);
    }

    @Override
    public int getScrollOffset() {
        // Returns the visible page's offset, or 0 when there is no current item, no page under its
        // tag, or the page doesn't implement TabFragListener.
        if (currentItem != null) {
            Fragment fragment = getChildFragmentManager().findFragmentByTag(currentItem.getTag());
            if (fragment != null && fragment instanceof TabFragListener) {
                return ((TabFragListener) fragment).getScrollOffset();
            }
        }
        return 0;
    }

    @Override
    public void setTabSelected(boolean isSelected) {
        if (currentItem != null) {
            // Looks the page up by tag on each call, so it follows the tab chosen last; nothing
            // happens when the page isn't a TabFragListener.
            Fragment frag = getChildFragmentManager().findFragmentByTag(currentItem.getTag());
            if (frag != null && frag instanceof TabFragListener) {
                TabFragListener listener = (TabFragListener) frag;
                listener.setTabSelected(isSelected);
            }
        }
    }

    @Override
    public void onVisibilityChanged(boolean visible) {

    }

    @Override
    public void onTabLeave() {

    }

    /**
     * Selects a tab from code; the item is matched by identity, and an item not in the list
     * changes nothing.
     */
    public void selectItem(ExploreVideoFragItem item) {
        if (fragItems == null) {
            return;
        }
        int count = fragItems.size();
        int last = currentIndex;
        for (int i = 0; i < count; i++) {
            if (item == fragItems.get(i)) {
                selectTab(last, i);
                break;
            }
        }
    }

}
