package com.bralefen.bean;

/**
 * A change to a feed that a linear feed row is told about (LinearFooterView.onFeedUpdate). The
 * rows read nothing from it yet.
 */
public class FeedUpdateInfo {
}
