package com.bralefen.detail.gift.views.top;

import android.content.Context;
import android.widget.TextView;

/** The old gift panel's header for the title-only layouts (platforms 20, 21 and 26): one line. */
public class GiftTitleTopView extends TextView {
    public GiftTitleTopView(Context context) {
        super(context);
        setSingleLine(true);
    }
}
