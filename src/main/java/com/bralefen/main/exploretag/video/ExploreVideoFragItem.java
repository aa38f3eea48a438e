package com.bralefen.main.exploretag.video;

/**
 * One tab of the explore video page: its title, the tag its child fragment is kept under, and the
 * fragment that shows it (created once, then found again by the tag).
 */
public interface ExploreVideoFragItem {

    String getTitle();

    ExploreVideoBaseFrag createFragment();

    String getTag();
}
