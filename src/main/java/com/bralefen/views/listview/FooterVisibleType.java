package com.bralefen.views.listview;

/** When a refreshing list shows its footer: as loading needs it, always, or never. */
public enum FooterVisibleType {
    DEFAULT_NORMAL,
    FORCE_SHOW,
    FORCE_HIDDEN
}
