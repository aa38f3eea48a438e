package com.bralefen.main;

/**
 * A page of a tabbed home screen, told by its container when its tab is selected, tapped again,
 * left, shown or hidden, or asked to scroll to the top and refresh. Each page handles only what it
 * needs.
 */
public interface TabFragListener {

    default void onTabSelected() {
        onFragmentSelected();
    }

    /** {@link #onTabSelected} under the name that some pages override. */
    default void onFragmentSelected() {
    }

    default void onTabReselected() {
        onTabReselected(true);
    }

    /** {@link #onTabReselected()} under the form that some pages override (a tap on the tab bar is physical). */
    default void onTabReselected(boolean isPhysical) {
    }

    /** The shown tab was tapped again (the square's feed container): {@link #onTabReselected(boolean)}. */
    default void refresh(boolean isPhysical) {
        onTabReselected(isPhysical);
    }

    default void onTabLeave() {
    }

    default void onRefreshTop() {
    }

    default void onVisibilityChanged(boolean visible) {
    }

    /** Jump back to the first row and load the first page again. */
    default void scrollToTopAndRefresh(boolean flag) {
    }

    /** Load the first page again (auto: not asked for by the user). */
    default void onRefreshRequested(boolean auto) {
    }

    /** The user tapped the page's empty view. */
    default void onEmptyClick() {
    }

    /** How far the page is scrolled from its top (the explore video page asks its current tab). */
    default int getScrollOffset() {
        return 0;
    }

    /** The page's tab was selected or left (the explore video page tells its current tab). */
    default void setTabSelected(boolean isSelected) {
    }
}
