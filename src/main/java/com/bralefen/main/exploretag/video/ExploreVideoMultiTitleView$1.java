/*
 * Click handler for a title view: when a listener is set, it passes the tapped view and that
 * view's item, both read at click time.
 */
package com.bralefen.main.exploretag.video;

import android.view.View;

class ExploreVideoMultiTitleView$1 implements View.OnClickListener {
    final ExploreVideoMultiTitleView owner;

    ExploreVideoMultiTitleView$1(ExploreVideoMultiTitleView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        if (this.owner.listener != null) {
            this.owner.listener.onTitleClick(v, this.owner.item);
        }
    }
}
