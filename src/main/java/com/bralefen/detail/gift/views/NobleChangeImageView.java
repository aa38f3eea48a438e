/*
 * An image view that remembers the last resource set on it, so it can switch between a default
 * image and either a noble or a normal image chosen from the current user's bean, and report which
 * one is showing. The toggle and both query methods read currentImageRes, which the
 * setImageResource override keeps in step with whatever resource was last applied.
 */
package com.bralefen.detail.gift.views;

import android.content.Context;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.AuthorBeanHelper;
import com.bralefen.user.UserUtils;

public class NobleChangeImageView extends AppCompatImageView {

    private final int normalImageRes = 2131167315;
    private final int defaultImageRes = 2131167314;
    private final int nobleImageRes = 2131167317;

    /**
     * Resource id last passed to setImageResource; it is zero until the first call, so the first
     * toggle always lands on the default image.
     */
    private int currentImageRes;

    public NobleChangeImageView(Context context) {
        super(context);
    }

    public NobleChangeImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public NobleChangeImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        currentImageRes = resId;
    }

    // Switches between the default image and the noble/normal image of the current user.
    public void toggleNobleImage() {
        AuchorBean authorBean = UserUtils.getMyAuchorBean();
        if (currentImageRes != defaultImageRes) {
            currentImageRes = defaultImageRes;
        } else {
            // A missing bean falls back to the normal image.
            currentImageRes = authorBean != null && AuthorBeanHelper.isNoble(authorBean)
                    ? nobleImageRes : normalImageRes;
        }
        setImageResource(currentImageRes);
    }

    public boolean isNobleImageShown() {
        return currentImageRes == nobleImageRes;
    }

    public boolean isNormalImageShown() {
        return currentImageRes == normalImageRes;
    }
}
