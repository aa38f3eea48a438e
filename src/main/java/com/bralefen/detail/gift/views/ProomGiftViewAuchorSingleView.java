package com.bralefen.detail.gift.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.live.layout.bean.ContentsBean;
import com.engine.glide.GlideImageLoader;

/**
 * One anchor of the party room's receiver row in the old gift panel: the seat's avatar with a check
 * mark while it is picked (all anchors are picked together with "quanmai"). The mark is hidden while
 * the row is stacked behind the picked anchor's panel.
 */
public class ProomGiftViewAuchorSingleView extends FrameLayout {
    private final ImageView avatarView;
    private final TextView checkView;
    private boolean picked;
    private int markVisibility = VISIBLE;

    public ProomGiftViewAuchorSingleView(Context context) {
        this(context, null);
    }

    public ProomGiftViewAuchorSingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        avatarView = new ImageView(context);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        avatarView.setImageResource(R.drawable.default_avatar);
        addView(avatarView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        checkView = new TextView(context);
        checkView.setText("✓");
        checkView.setTextColor(0xFFFFFFFF);
        checkView.setTextSize(10);
        checkView.setGravity(Gravity.CENTER);
        checkView.setBackgroundColor(0xFFFF3B6A);
        addView(checkView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.BOTTOM));
        updateMark();
    }

    /** Shows the seat's anchor; selected checks it. */
    public void setData(ContentsBean contents, boolean selected) {
        AuchorBean author = contents == null || contents.getContent() == null ? null : contents.getContent().getAuthor();
        GlideImageLoader.Companion.getInstance().loadImage(author == null ? null : author.avatar, avatarView,
                R.drawable.default_avatar);
        setSelete(selected);
    }

    public void setSelete(boolean selected) {
        picked = selected;
        setSelected(selected);
        updateMark();
    }

    /** Shows or hides the check mark (the row hides it while stacked). */
    public void setVisib(int visibility) {
        markVisibility = visibility;
        updateMark();
    }

    private void updateMark() {
        checkView.setVisibility(picked && markVisibility == VISIBLE ? VISIBLE : GONE);
    }
}
