package com.bralefen.detail.gift.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bralefen.bean.AuchorBean;
import com.bralefen.giftnew.MultiPkRecipientDisplayItem;
import com.bralefen.utils.DisplayUtils;
import com.engine.glide.GlideImageLoader;

/**
 * The round avatar of one anchor in the receiver strip of a multi-PK gift panel (and, as the
 * header, of the selected one). A ring marks it while every anchor is selected.
 */
public class PkGiftViewAuchorSingleView extends FrameLayout {

    private final ImageView avatarView;
    private final GradientDrawable ring = new GradientDrawable();
    private AuchorBean author;
    private boolean header;
    private boolean allSelected;

    public PkGiftViewAuchorSingleView(Context context) {
        this(context, null);
    }

    public PkGiftViewAuchorSingleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        avatarView = new ImageView(context);
        avatarView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(avatarView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        ring.setShape(GradientDrawable.OVAL);
        ring.setColor(Color.TRANSPARENT);
        setForeground(ring);
        updateRing();
    }

    /** Shows the anchor of a display item (its user). */
    public void bindDisplayItem(MultiPkRecipientDisplayItem item, boolean header) {
        bindAuthor(item == null ? null : item.getUser(), header);
    }

    public void bindAuthor(AuchorBean author, boolean header) {
        this.author = author;
        this.header = header;
        String avatar = author == null ? null : author.avatar;
        GlideImageLoader.getInstance().loadImage(avatar, avatarView);
        updateRing();
    }

    public AuchorBean getAuthor() {
        return author;
    }

    public boolean isHeader() {
        return header;
    }

    public void setAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
        setSelected(allSelected);
        updateRing();
    }

    private void updateRing() {
        ring.setStroke(DisplayUtils.dip2px(allSelected ? 2 : 0), Color.parseColor("#FFFFD84D"));
        invalidate();
    }
}
