/*
 * A gift cell that shows one gift in a chat gift panel: bindGift clears what the previous bind
 * left, then fills the icon, title, info line, remaining count and price-buff label from the
 * gift's real model. When FirstSendGiftDiscountManager reports an active first-send discount,
 * loadIcon shows a corner image through Glide and showDiscount runs a countdown label that reposts
 * itself on the main-thread handler until the manager's text comes back empty. Attaching to a
 * window resumes that countdown and detaching cancels it. Selection shows or hides the send panel,
 * and a tap on the send button plays a short pulse and notifies the GiftItemListener.
 */
package com.bralefen.imgift.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.CycleInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.engine.glide.GlideImageLoader;
import com.bralefen.R;
import com.bralefen.detail.gift.GiftBaseItemView;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.GiftPropertyModel;
import com.bralefen.giftnew.manager.FirstSendGiftDiscountItem;
import com.bralefen.giftnew.manager.FirstSendGiftDiscountManager;
import com.bralefen.lashou.view.buff.BuffGiftManager;
import com.bralefen.utils.StringUtils;

public class ImChatGiftItemView extends GiftBaseItemView implements View.OnClickListener {

    private GiftModel gift;
    protected ImageView iconView;

    private TextView infoText;//展示礼物介绍信息
    private TextView titleText;//展示礼物Desc描述信息
    private TextView countText;//用户显示配置礼物数量或者选中礼物的剩余数量
    private ImageView markView;
    private ImageView iconImage;
    private View iconContainer;
    private TextView priceText;
    private TextView tagText;
    private ImageView tagIcon;

    private ViewGroup selectedPanel;
    private TextView clickButton;

    /**
     * Window x of the icon, refreshed by updateLocation on every layout; it stays 0 until the
     * first layout pass.
     */
    private int screenX;
    /**
     * Reused buffer for getLocationInWindow, so layout passes do not allocate a new array.
     */
    private int[] location = new int[2];

    private ImageView cornerImage;
    private TextView badgeView;
    private TextView discountText;
    /**
     * Discount whose countdown is on screen, or null when none is. showDiscount compares against
     * it by identity, so a tick for an item that was cleared or replaced does nothing.
     */
    private FirstSendGiftDiscountItem discountItem;
    /**
     * At most one countdown tick is pending at a time; cancelDiscountTimer removes it from the
     * handler.
     */
    private Runnable pendingRunnable;
    /**
     * Bound to the main looper so countdown ticks touch views on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private GiftItemListener listener;
    private ObjectAnimator showAnimator;
    private ObjectAnimator hideAnimator;
    private ObjectAnimator pulseAnimator;

    public ImChatGiftItemView(Context context) {
        super(context);
    }

    public ImChatGiftItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ImChatGiftItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setGiftItemListener(GiftItemListener listener) {
        this.listener = listener;
    }

    /**
     * Counts above 99 show "99+" (150 gives "99+"), zero hides the label, and any other value,
     * negatives included, is shown as typed (7 gives "7").
     */
    public void setCountText(long count) {
        if(count > 99) {
            countText.setText("99+");
            countText.setVisibility(View.VISIBLE);
        } else if(count == 0) {
            countText.setVisibility(View.GONE);
        } else {
            countText.setText(count + "");
            countText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ImageView getGiftIconView() {
        return iconView;
    }

    @Override
    public GiftModel getGiftModel() {
        return gift;
    }


    @Override
    public int getLocationX() {
        return screenX;
    }


    @Override
    public void initViews(Context context) {
        // Inflating attaches the layout to this view, so every findViewById below depends on it
        // running first.
        inflate(context, R.layout.im_chat_gift_item_view, this);
        iconView = findViewById(R.id.im_gift_icon);
        tagIcon = findViewById(R.id.im_gift_tag_icon);
        iconContainer = findViewById(R.id.im_gift_icon_container);
        iconImage = findViewById(R.id.im_gift_icon_image);
        priceText = findViewById(R.id.im_gift_price);
        infoText = findViewById(R.id.im_gift_info);
        titleText = findViewById(R.id.im_gift_title);
        countText = findViewById(R.id.im_gift_count);
        tagIcon.setVisibility(View.GONE);
        markView = findViewById(R.id.im_gift_mark);
        cornerImage = findViewById(R.id.im_gift_corner);
        badgeView = findViewById(R.id.im_gift_badge);
        discountText = findViewById(R.id.im_gift_discount);
        // resetIconState only touches iconImage, iconContainer and discountText, which are found
        // above. It clears any discount state before the first bind.
        resetIconState();

        tagText = findViewById(R.id.im_gift_tag_text);
        selectedPanel = findViewById(R.id.im_gift_selected_panel);
        selectedPanel.setVisibility(View.GONE);
        clickButton = findViewById(R.id.im_gift_send);
        // The view is its own click listener; onClick filters by id.
        clickButton.setOnClickListener(this);
    }

    @Override
    public void setSelectedStyle() {
        setSelected(true);
        if (selectedPanel != null) {
            selectedPanel.setVisibility(View.VISIBLE);
        }
        onIconSelected(iconView);
    }

    @Override
    public void setUnselectedStyle() {
        setSelected(false);
        if (selectedPanel != null) {
            selectedPanel.setVisibility(View.GONE);
        }
        onIconUnselected(iconView);
    }


    @Override
    public void bindGift(GiftModel g, boolean isSelected, boolean hideSpecialTag, boolean hideNewTag, boolean hideBackground) {
        // Undo what an earlier bind may have left (tag text, URL tag, corner icon, badge,
        // discount), so a new gift never inherits them.
        tagText.setVisibility(View.GONE);
        if (tagIcon != null) {
            tagIcon.setTag(R.id.im_gift_tag_icon, null);
        }
        resetIconState();
        if (cornerImage != null) {
            cornerImage.setVisibility(View.GONE);
        }
        if (badgeView != null) {
            badgeView.setVisibility(View.GONE);
        }
        // Stored even when null, so getGiftModel returns null and isSelected returns false for an
        // empty cell.
        gift = g;
        // Empty cell: blank texts, hidden widgets and a plain background, with no discount or
        // animation work.
        if (g == null || g.getRealGiftModel() == null) {
            iconView.setVisibility(View.GONE);
            infoText.setText("");
            titleText.setText("");
            setSelected(false);
            setBackgroundResource(com.bralefen.resources.R.color.A0);
            tagIcon.setVisibility(View.GONE);
            countText.setVisibility(View.GONE);
            markView.setVisibility(View.GONE);
            priceText.setVisibility(View.GONE);
            return;
        }

        g.resetMultiModeGiftSelectStatus();
        GiftModel realGift = g.getRealGiftModel();
        // tagText stays GONE here. Only startBlink makes it visible.
        if (!TextUtils.isEmpty(realGift.getLongClickTagText())) {
            tagText.setText(realGift.getLongClickTagText());
        }
        // This local shadows the discountItem field. The field is set only through applyDiscount,
        // and only when the corner icon starts loading.
        FirstSendGiftDiscountItem discountItem = FirstSendGiftDiscountManager.INSTANCE.getActiveItem(realGift.giftid);
        if (hideSpecialTag) {
            markView.setVisibility(View.GONE);
            tagIcon.setVisibility(View.GONE);
        } else {
            markView.setVisibility(View.GONE);
            if (TextUtils.isEmpty(realGift.getTag())) {
                tagIcon.setVisibility(View.GONE);
            } else {
                tagIcon.setVisibility(View.GONE);
                GlideImageLoader.Companion.getInstance().loadImage(realGift.getTag(), tagIcon);
            }
        }
        // loadIcon returns false for an empty tag URL or missing views and has then already reset
        // the icon state, so applyDiscount runs only when an icon request was started.
        if (discountItem != null) {
            if (markView != null) {
                markView.setVisibility(View.GONE);
            }
            if (tagIcon != null) {
                tagIcon.setVisibility(View.GONE);
            }
            if (loadIcon(discountItem.getTag())) {
                applyDiscount(discountItem);
            }


        }
        iconView.setVisibility(View.VISIBLE);
        // The same drawable is passed for both placeholder arguments.
        GlideImageLoader.Companion.getInstance().loadImageWithPlaceholder(realGift.icon, iconView, null,
                com.bralefen.resources.R.drawable.b, com.bralefen.resources.R.drawable.b);
        // Selection styling runs after the icon is visible, because both styles pass iconView to
        // the base class hooks.
        if (isSelected) {
            setSelectedStyle();
        } else {
            setUnselectedStyle();
        }
        // The buff ratio is shown multiplied by ten. A ratio of 0.5 gives 5.0, whose fraction is
        // zero, so "5" is used; a ratio of 0.75 gives 7.5, which is shown with its decimal.
        if (!BuffGiftManager.isBuffExcluded(realGift.platform, realGift) && BuffGiftManager.getInstance().hasBuff("price")) {
            priceText.setVisibility(View.VISIBLE);
            float price = BuffGiftManager.getInstance().getBuffRatio("price");
            price = price * 10f;
            int intPrice = (int) price;
            if (Math.abs(price - intPrice) > 0) {
                priceText.setText(StringUtils.getString(R.string.im_gift_price_buff, price + ""));
            } else {
                priceText.setText(StringUtils.getString(R.string.im_gift_price_buff, intPrice + ""));
            }
        } else {
            priceText.setVisibility(View.GONE);
        }
        GiftPropertyModel property = realGift.property;
        // Red packets show the gift name as title and the pack name as info. This branch leaves
        // the count label and discount price untouched.
        if (realGift.isRedPacket()) {
            titleText.setText(realGift.giftname);
            if (property != null && !TextUtils.isEmpty(property.packname)) {
                infoText.setText(property.packname);
            } else {
                infoText.setText("");
            }
        } else {
            // The display amount starts at the base amount; the buff calculation below or
            // bindDiscountPrice may overwrite it.
            realGift.setDisplayAmount(realGift.amount);
            if(property!= null && !TextUtils.isEmpty(property.desctop)) {
                titleText.setText(property.desctop);
            }else {
                titleText.setText(String.valueOf(realGift.amount));
            }

            // When desc starts with a number, that number is replaced by the buffed amount and the
            // rest of desc is kept. With amount 100, ratio 0.5 and a leading "100", ceil(50) gives
            // 50 and the info reads "50" plus the suffix. The count comes from amount, not from
            // the number in desc.
            try {
                if (property != null && !TextUtils.isEmpty(property.desc)) {
                    BuffGiftManager buffGiftManager = BuffGiftManager.getInstance();
                    String giftCountPrefix = StringUtils.getLeadingNumber(property.desc);
                    if (!TextUtils.isEmpty(giftCountPrefix) && !BuffGiftManager.isBuffExcluded(realGift.platform, realGift)) {
                        String giftCountSuffix = property.desc.substring(giftCountPrefix.length());
                        long giftCount = 0;
                        if (buffGiftManager.hasBuff("price")) {
                            giftCount = (long) Math.ceil(realGift.amount * buffGiftManager.getBuffRatio("price"));
                        } else {
                            giftCount = realGift.amount;
                        }
                        realGift.setDisplayAmount(giftCount);
                        String giftCountStr = giftCount + "";
                        giftCountStr += giftCountSuffix;
                        // A computed count of 0 falls back to the unmodified desc.
                        infoText.setText(giftCount == 0 ? property.desc : giftCountStr);
                    } else {
                        infoText.setText(property.desc);
                    }
                } else {
                    infoText.setText(realGift.giftname);
                }
            } catch (Exception e) {
                infoText.setText((property == null ? realGift.giftname : property.desc));
            }
            // Only welfare gifts with a property show their remaining count. Other gifts hide the
            // label with INVISIBLE, which keeps its layout space.
            if(realGift.isWelfare() && property != null) {
                if (discountItem == null) {
                    tagIcon.setVisibility(View.GONE);
                }
                setCountText(realGift.getSurplusNum());
            }else {
                countText.setVisibility(View.INVISIBLE);
            }
            // Runs last so an active discount overrides the title, info, price and count set
            // above; it returns at once when discountItem is null.
            bindDiscountPrice(realGift, discountItem);
        }

    }

    /**
     * Pops tagText in, with scaleX and scaleY going 0 to 1.2 to 1 and alpha 0 to 1 over 400 ms.
     * When that ends, a 10 ms fade starts after a 2500 ms delay and the text goes GONE. The
     * holders named pAlpha, pScale and pColor animate scaleX, scaleY and alpha respectively.
     */
    @Override
    public void startBlink() {
        if (tagText == null) {
            return;
        }
        // Cancelling an animator also fires its end callback, so cancelling the old show animator
        // starts the old hide animator. The hide check therefore has to come after this one.
        if (showAnimator != null && showAnimator.isRunning()) {
            showAnimator.cancel();
        }
        // isStarted rather than isRunning, because the hide animator counts as started but not
        // running during its 2500 ms delay.
        if (hideAnimator != null && hideAnimator.isStarted()) {
            hideAnimator.cancel();
        }
        PropertyValuesHolder pAlpha = PropertyValuesHolder.ofFloat("scaleX", 0f, 1.2f, 1f);
        PropertyValuesHolder pScale = PropertyValuesHolder.ofFloat("scaleY", 0f, 1.2f, 1f);
        PropertyValuesHolder pColor = PropertyValuesHolder.ofFloat("alpha", 0f, 1f);

        showAnimator = ObjectAnimator.ofPropertyValuesHolder(tagText, pAlpha, pScale, pColor);
        showAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        showAnimator.setDuration(400);

        //消失动画
        PropertyValuesHolder pColor1 = PropertyValuesHolder.ofFloat("alpha", 1f, 0f);

        // New animators are built on every call and replace the fields, so the cancel checks above
        // always see the latest pair.
        hideAnimator = ObjectAnimator.ofPropertyValuesHolder(tagText, pColor1);
        hideAnimator.setDuration(10);

        hideAnimator.setStartDelay(2500);
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (tagText != null) {
                    tagText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (tagText != null) {
                    tagText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        //显示动画
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (tagText != null) {
                    tagText.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Reads the field when the show animation ends, so it starts whichever hide
                // animator is current at that time.
                if (hideAnimator != null) {
                    hideAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (tagText != null) {
                    tagText.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        showAnimator.start();
    }

    @Override
    public boolean isSelected() {
        // Selection is read from the gift model, not from the view's own selected state set in
        // setSelectedStyle/setUnselectedStyle.
        return gift != null && gift.isSelected();
    }

    @Override
    public void updateLocation() {
        iconView.getLocationInWindow(location);
        // location is never null; index 0 holds the x coordinate.
        if (location != null && location.length > 1) {
            screenX = location[0];
        }
    }

    /**
     * The countdown was cancelled on detach, but discountItem was kept. Ask the manager again: if
     * the discount has expired, clear the icon; otherwise resume it.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (discountItem == null) {
            return;
        }
        FirstSendGiftDiscountItem item = FirstSendGiftDiscountManager.INSTANCE.getActiveItem(discountItem.getGiftid());
        if (item == null) {
            resetIconState();
            return;
        }
        // Must be assigned before showDiscount, whose identity check rejects any item that is not
        // the current field value.
        discountItem = item;
        showDiscount(item);
    }


    @Override
    public void onClick(View v) {
        if (v == null) {
            return;
        }
        // The pulse and the callback happen only when a listener is set; without one the tap has
        // no effect.
        if (v.getId() == R.id.im_gift_send) {
            if (listener != null) {
                playPulseAnimation();
                listener.onButtonClick();
            }
        }
    }

    /**
     * The animator is built once. CycleInterpolator(1) maps the 1.0 to 0.9 range onto one sine
     * period, so the scale goes 1.0, 0.9, 1.0, 1.1, 1.0 over 260 ms.
     */
    private void playPulseAnimation() {
        if (clickButton == null) {
            return;
        }
        if (pulseAnimator == null) {
            PropertyValuesHolder pScaleX = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 0.9f);
            PropertyValuesHolder pScaleY = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 0.9f);
            pulseAnimator = ObjectAnimator.ofPropertyValuesHolder(clickButton, pScaleX, pScaleY)
                    .setDuration(260);
            pulseAnimator.setInterpolator(new CycleInterpolator(1f));
        }
        // end() snaps an animation still in progress to its final value, where the sine is back at
        // 0 and the scale is 1.0, so start() always replays from rest.
        pulseAnimator.end();
        pulseAnimator.start();
    }

    public interface GiftItemListener {
        void onButtonClick();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes the pending tick so the handler no longer holds this view. discountItem is kept
        // so onAttachedToWindow can resume.
        cancelDiscountTimer();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The icon's x position in the window is refreshed on every layout so getLocationX() follows
        // scrolling and re-layout.
        updateLocation();
    }

    private void cancelDiscountTimer() {
        if (pendingRunnable != null) {
            handler.removeCallbacks(pendingRunnable);
            pendingRunnable = null;
        }
    }

    /**
     * clearDiscount runs first, so an earlier countdown stops even when discountText is missing
     * and no new discount is stored.
     */
    private void applyDiscount(final FirstSendGiftDiscountItem item) {
        clearDiscount();
        if (discountText == null) {
            return;
        }
        discountItem = item;
        showDiscount(item);
    }

    private void clearDiscount() {
        cancelDiscountTimer();
        discountItem = null;
        if (discountText != null) {
            discountText.setVisibility(View.GONE);
        }
    }

    /**
     * One countdown tick, rescheduled by the runnable below. Empty text from the manager means the
     * discount is over: the icon is cleared and the gift is removed from the manager.
     */
    private void showDiscount(final FirstSendGiftDiscountItem item) {
        if (discountText == null || item == null || item != discountItem) {
            return;
        }
        cancelDiscountTimer();
        String text = FirstSendGiftDiscountManager.INSTANCE.getCountdownText(item);
        if (TextUtils.isEmpty(text)) {
            resetIconState();
            FirstSendGiftDiscountManager.INSTANCE.removeGift(item.getGiftid());
            return;
        }
        layoutDiscountText();
        discountText.setText(text);
        discountText.setVisibility(View.VISIBLE);
        // The container is raised after the text, so if the two share a parent, the container ends
        // up drawn above the label.
        discountText.bringToFront();
        if (iconContainer != null) {
            iconContainer.bringToFront();
        }
        // The runnable holds the item, so once discountItem changes or is cleared the next tick
        // stops at the identity check.
        pendingRunnable = new Runnable() {
            @Override
            public void run() {
                showDiscount(item);
            }
        };
        // A remainder of zero or less schedules no further tick, and the last text stays on
        // screen.
        long delay = FirstSendGiftDiscountManager.INSTANCE.getCountdownRemainder(item);
        if (delay > 0) {
            handler.postDelayed(pendingRunnable, delay);
        }
    }

    /**
     * Sizes the label from the icon container. Layout params with a positive size win over the
     * measured size, which is 0 before the first layout. Width is max(24dp, round(containerWidth *
     * 26 / 58)): a 116 px container gives 52 px, which at density 2 beats 48 px. Height is the
     * container's height, or 15dp when unknown.
     */
    private void layoutDiscountText() {
        if (discountText == null) {
            return;
        }
        int defaultWidth = dpToPx(26);
        int defaultHeight = dpToPx(15);
        int iconContainerWidth = 0;
        int iconContainerHeight = 0;
        if (iconContainer != null) {
            ViewGroup.LayoutParams containerLp = iconContainer.getLayoutParams();
            if (containerLp != null && containerLp.width > 0) {
                iconContainerWidth = containerLp.width;
            } else {
                iconContainerWidth = iconContainer.getWidth();
            }
            if (containerLp != null && containerLp.height > 0) {
                iconContainerHeight = containerLp.height;
            } else {
                iconContainerHeight = iconContainer.getHeight();
            }
            if (iconContainerWidth > 0) {
                defaultWidth = Math.max(dpToPx(24), Math.round(iconContainerWidth * 26f / 58f));
            }
            if (iconContainerHeight > 0) {
                defaultHeight = iconContainerHeight;
            }
        }
        ViewGroup.LayoutParams lp = discountText.getLayoutParams();
        // Existing FrameLayout params are reused and fully overwritten; other param types are
        // replaced.
        FrameLayout.LayoutParams flp = lp instanceof FrameLayout.LayoutParams
                ? (FrameLayout.LayoutParams) lp
                : new FrameLayout.LayoutParams(defaultWidth, defaultHeight);
        flp.width = defaultWidth;
        flp.height = defaultHeight;
        // Gravity, zero margins and zero padding are set on every tick, so values from XML are
        // always overridden.
        flp.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        flp.leftMargin = 0;
        flp.topMargin = 0;
        flp.rightMargin = 0;
        flp.bottomMargin = 0;
        discountText.setLayoutParams(flp);
        discountText.setBackground(null);
        discountText.setGravity(Gravity.CENTER);
        discountText.setTextColor(Color.parseColor("#FFE3CC"));
        discountText.setTextSize(7f);
        discountText.setIncludeFontPadding(false);
        discountText.setMinWidth(0);
        discountText.setMinHeight(0);
        discountText.setSingleLine(true);
        discountText.setLineSpacing(0f, 1f);
        discountText.setPadding(0, 0, 0, 0);
        discountText.setTranslationX(0f);
        discountText.setTranslationY(1f);
    }

    /**
     * Adding 0.5 before truncating rounds positive values: 26dp at density 2.75 is 71.5, which
     * becomes 72.
     */
    private int dpToPx(float dp) {
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The discount's new amount replaces the display amount and the info line, and the price and
     * count labels are hidden. Nothing is changed when there is no gift or no discount.
     */
    private void bindDiscountPrice(GiftModel gift, FirstSendGiftDiscountItem item) {
        if (gift == null || item == null) {
            return;
        }
        if (priceText != null) {
            priceText.setVisibility(View.GONE);
        }
        if (countText != null) {
            countText.setVisibility(View.INVISIBLE);
        }
        gift.setDisplayAmount(item.getNew_amount());
        titleText.setText(gift.giftname);
        infoText.setText(item.getNew_amount() + StringUtils.getString(R.string.im_gift_amount_unit));
    }

    /**
     * Clearing the URL tag makes late Glide callbacks for an earlier URL ignore themselves.
     * clearDiscount also stops any running countdown.
     */
    private void resetIconState() {
        if (iconImage != null) {
            iconImage.setTag(R.id.im_gift_icon_image, null);
            iconImage.setVisibility(View.GONE);
        }
        if (iconContainer != null) {
            iconContainer.setVisibility(View.GONE);
        }
        clearDiscount();
    }

    /**
     * Returns true once the request has been issued, not once the image has loaded. The URL is
     * stored as a tag so each callback acts only if this view still expects that URL.
     */
    private boolean loadIcon(String url) {
        if (iconImage == null || iconContainer == null || TextUtils.isEmpty(url)) {
            resetIconState();
            return false;
        }
        iconImage.setTag(R.id.im_gift_icon_image, url);
        iconContainer.setVisibility(View.VISIBLE);
        iconImage.setVisibility(View.VISIBLE);
        iconContainer.bringToFront();
        GlideImageLoader.Companion.getInstance().loadImageWithListener(url, iconImage, null, -1, new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                // A failed load for the current URL resets the whole icon state, which also clears
                // any discount countdown started after this request.
                Object tag = iconImage.getTag(R.id.im_gift_icon_image);
                if (TextUtils.equals(url, tag instanceof String ? (String) tag : null)) {
                    resetIconState();
                }
                return false;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                // A successful load for the current URL shows the container again and raises it,
                // since a layout pass or showDiscount may have reordered it meanwhile.
                Object tag = iconImage.getTag(R.id.im_gift_icon_image);
                if (TextUtils.equals(url, tag instanceof String ? (String) tag : null)) {
                    iconContainer.setVisibility(View.VISIBLE);
                    iconImage.setVisibility(View.VISIBLE);
                    iconContainer.bringToFront();
                }
                // Returning false lets Glide go on and set the drawable into iconImage as usual.
                return false;
            }
        }, -1);
        return true;
    }
}
