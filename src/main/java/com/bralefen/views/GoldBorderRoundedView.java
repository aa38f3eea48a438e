package com.bralefen.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.bralefen.bean.AuchorBean;
import com.bumptech.glide.Glide;

/**
 * A round avatar inside a gold ring. {@link #setAvatar} loads the picture from its URL; the ring is
 * {@link #setBorderWidth(int)} pixels wide (0 hides it).
 */
public class GoldBorderRoundedView extends FrameLayout {

    public static final int GOLD = Color.parseColor("#FFD36B");

    private final RoundedImageView avatarView;
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderWidth;

    public GoldBorderRoundedView(Context context) {
        this(context, null);
    }

    public GoldBorderRoundedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        borderWidth = Math.round(2 * context.getResources().getDisplayMetrics().density);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(GOLD);
        avatarView = new RoundedImageView(context);
        avatarView.setScaleType(RoundedImageView.ScaleType.CENTER_CROP);
        addView(avatarView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        applyBorderPadding();
    }

    public RoundedImageView getAvatarView() {
        return avatarView;
    }

    public void setBorderWidth(int width) {
        borderWidth = Math.max(0, width);
        applyBorderPadding();
        invalidate();
    }

    private void applyBorderPadding() {
        setPadding(borderWidth, borderWidth, borderWidth, borderWidth);
    }

    /**
     * Shows the avatar at {@code avatarUrl}; with no URL the picture is cleared.
     *
     * @param user        the user the avatar belongs to (kept as the view's tag)
     * @param placeholder a drawable shown while loading, or 0
     */
    public void setAvatar(Object user, String avatarUrl, int placeholder, Object extra) {
        setTag(user);
        if (TextUtils.isEmpty(avatarUrl)) {
            // The application's manager clears the load also when a release runs after the
            // activity is destroyed (Glide.with(avatarView) then throws).
            Glide.with(getContext().getApplicationContext()).clear(avatarView);
            if (placeholder != 0) {
                avatarView.setImageResource(placeholder);
            } else {
                avatarView.setImageDrawable(null);
            }
            return;
        }
        if (placeholder != 0) {
            Glide.with(avatarView).load(avatarUrl).placeholder(placeholder).into(avatarView);
        } else {
            Glide.with(avatarView).load(avatarUrl).into(avatarView);
        }
    }

    /**
     * Shows the avatar at {@code avatarUrl}, as {@link #setAvatar} does with no placeholder. The
     * verified type and grade code name the badges of a verified avatar, which this view doesn't draw.
     */
    public void setAvatarInfo(Object user, String avatarUrl, int verifiedType, String gradeCode) {
        setAvatar(user, avatarUrl, 0, null);
    }

    /**
     * Shows {@code user}'s avatar: {@code avatarUrl} when given, else the user's own avatar URL.
     *
     * @param placeholder a drawable shown while loading, or 0
     * @param borderWidth the ring's width in pixels; 0 keeps the current width
     */
    public void setData(AuchorBean user, String avatarUrl, int placeholder, int borderWidth) {
        if (borderWidth > 0) {
            setBorderWidth(borderWidth);
        }
        String url = !TextUtils.isEmpty(avatarUrl) ? avatarUrl : (user != null ? user.avatar : null);
        setAvatar(user, url, placeholder, null);
    }

    /**
     * Shows {@code author}'s avatar: {@code avatarUrl} when given, else the author's own avatar URL.
     * The scene and the two options concern an animated avatar, which this view doesn't show.
     *
     * @param placeholder a drawable shown while loading, or 0
     * @param extra       handed on to {@link #setAvatar}
     */
    public void setAuthor(AuchorBean author, DynamicAvatarScene scene, String avatarUrl, int placeholder, Object extra,
                          boolean dynamicOption1, boolean dynamicOption2) {
        String url = !TextUtils.isEmpty(avatarUrl) ? avatarUrl : (author != null ? author.avatar : null);
        setAvatar(author, url, placeholder, extra);
    }

    /**
     * Shows {@code author}'s avatar as {@link #setAuthor} does.
     *
     * @return whether the author has a picture to show
     */
    public boolean setAuchorWithScene(AuchorBean author, DynamicAvatarScene scene, String avatarUrl, int placeholder,
                                      Object extra, boolean dynamicOption1, boolean dynamicOption2) {
        setAuthor(author, scene, avatarUrl, placeholder, extra, dynamicOption1, dynamicOption2);
        return author != null && !TextUtils.isEmpty(!TextUtils.isEmpty(avatarUrl) ? avatarUrl : author.avatar);
    }

    /** The same without a scene; the option concerns an animated avatar border. */
    public boolean setAuchor(AuchorBean author, boolean borderAnim) {
        return setAuchorWithScene(author, null, null, 0, null, borderAnim, false);
    }

    /** {@link #setData} under the name the outgoing image row calls: the URL when given, else the user's. */
    public void showAvatar(AuchorBean user, String avatarUrl, int placeholder, Object extra) {
        setData(user, avatarUrl, placeholder, 0);
    }

    /** {@link #setAvatar} under the name the fish notice row calls. */
    public void loadAvatarUrl(Object user, String avatarUrl, int placeholder, Object extra) {
        setAvatar(user, avatarUrl, placeholder, extra);
    }

    /** {@link #setAuchor} under the name the fish notice row calls. */
    public boolean loadAvatar(AuchorBean author, boolean borderAnim) {
        return setAuchor(author, borderAnim);
    }

    /** Clears the picture and the user it belonged to, before the view shows another user. */
    public void reset() {
        setTag(null);
        Glide.with(avatarView).clear(avatarView);
        avatarView.setImageDrawable(null);
    }

    /**
     * Shows a mystery-online author by the avatar the author carries (the server's stand-in picture
     * for a hidden user); null shows no one.
     */
    public void bindMysteryAuthor(AuchorBean author) {
        if (author == null) {
            reset();
            return;
        }
        setAvatar(author, author.avatar, 0, null);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (borderWidth > 0) {
            borderPaint.setStrokeWidth(borderWidth);
            float half = borderWidth / 2f;
            float radius = Math.min(getWidth(), getHeight()) / 2f - half;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, borderPaint);
        }
    }
}
