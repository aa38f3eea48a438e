package com.bralefen.views.listview;

/** What the finger pulls in a refreshing list: nothing yet, the header, or the footer. */
public enum PullType {
    RESET,
    PULL_HEADER,
    PULL_FOOTER
}
