package com.bralefen.detail.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bralefen.detail.gift.model.GiftModel;

/**
 * One cell of a gift page. The constructors build the cell through initViews; the lists bind a
 * gift with bindGift and switch the selected look with setSelectedStyle / setUnselectedStyle.
 */
public abstract class GiftBaseItemView extends FrameLayout {
    /** Scale of a selected gift's icon. */
    private static final float SELECTED_ICON_SCALE = 1.1f;

    public GiftBaseItemView(Context context) {
        super(context);
        initViews(context);
    }

    public GiftBaseItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public GiftBaseItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public abstract void initViews(Context context);

    public abstract void setSelectedStyle();

    public abstract void setUnselectedStyle();

    /**
     * @param selected     whether the gift is the selected one
     * @param showMark     show the corner mark in place of the gift's own tag
     * @param multiSelect  the gift takes part in a named (multi-select) group
     * @param allowNaming  the naming prompt may be shown
     */
    public abstract void bindGift(GiftModel model, boolean selected, boolean showMark, boolean multiSelect, boolean allowNaming);

    /** Plays the tag tip of a gift that was just picked by a click. */
    public abstract void startBlink();

    public abstract ImageView getGiftIconView();

    public abstract GiftModel getGiftModel();

    /** X of the icon in the window, as measured by the last updateLocation. */
    public abstract int getLocationX();

    public abstract void updateLocation();

    /** The selected gift's icon is drawn slightly larger. */
    protected void onIconSelected(ImageView icon) {
        if (icon == null) {
            return;
        }
        icon.animate().cancel();
        icon.animate().scaleX(SELECTED_ICON_SCALE).scaleY(SELECTED_ICON_SCALE).setDuration(150).start();
    }

    protected void onIconUnselected(ImageView icon) {
        if (icon == null) {
            return;
        }
        icon.animate().cancel();
        icon.setScaleX(1f);
        icon.setScaleY(1f);
    }
}
