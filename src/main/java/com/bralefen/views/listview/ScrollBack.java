package com.bralefen.views.listview;

/** Which height a refreshing list animates back, from which state to which. */
public enum ScrollBack {
    RESET,
    HEADER_READY_TO_REFRESH,
    HEADER_REFRESH_TO_REFRESH,
    HEADER_NORMAL_TO_HIDDEN,
    HEADER_REFRESH_TO_HIDDEN,
    HEADER_NORMAL_TO_REFRESH,
    FOOTER_CALL_BACK
}
