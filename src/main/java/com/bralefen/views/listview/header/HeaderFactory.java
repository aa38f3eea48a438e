package com.bralefen.views.listview.header;

import android.content.Context;

/** Makes the pull-to-refresh header that the refreshing lists put on top. */
public class HeaderFactory {
    public static AbsRefreshHeader createHeader(Context context) {
        return new RefreshHeaderExample(context);
    }
}
