/*
 * Finds and keeps an item view's icon ImageView and label TextView by id, so they need not be
 * looked up again.
 */
package com.bralefen.share;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.baseui.R;

class Holder {

    ImageView icon;
    TextView label;

    public Holder(View view) {
        icon = (ImageView) view.findViewById(R.id.i4);
        label = (TextView) view.findViewById(R.id.j4);
    }
}
