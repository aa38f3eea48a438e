/*
 * A tappable tab title that inflates its own layout, shows its item's title, and sends taps
 * through ExploreVideoMultiTitleView$1 to the listener.
 */
package com.bralefen.main.exploretag.video;

import com.bralefen.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class ExploreVideoMultiTitleView extends RelativeLayout {
    private TextView titleView;
    /**
     * Package-private so the click handler can read item and listener when tapped; either may
     * still be null then.
     */
    ExploreVideoFragItem item;
    ExploreVideoMultiTitleView$Listener listener;

    public ExploreVideoMultiTitleView(Context context) {
        super(context);
        init(context);
    }

    public ExploreVideoMultiTitleView(Context context, AttributeSet set) {
        super(context, set);
        init(context);
    }

    public ExploreVideoMultiTitleView(Context context, AttributeSet set, int def) {
        super(context, set, def);
        init(context);
    }

    private void init(Context context) {
        // Every constructor runs init, so the text view and click handler exist before setItem is
        // called.
        LayoutInflater.from(context).inflate(R.layout.explore_video_title_item, this);
        titleView = (TextView) findViewById(R.id.explore_video_title);
        setOnClickListener(new ExploreVideoMultiTitleView$1(this));
    }

    public void setItem(ExploreVideoFragItem item) {
        this.item = item;
        // Needs a non-null item; the title is read once here and not refreshed later.
        titleView.setText(item.getTitle());
    }

    public void setListener(ExploreVideoMultiTitleView$Listener listener) {
        this.listener = listener;
    }

}
