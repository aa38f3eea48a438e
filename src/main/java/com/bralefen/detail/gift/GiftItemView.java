/*
 * Renders one gift tile from a GiftModel: the icon, name, unit or price text, lock and hidden
 * state, welfare count, a price-buff discount label, a first-send discount badge and a name-flip
 * animation. bindGift is the main entry point. It clears state left by the previous model, settles
 * the lock state from HeartBeatGiftManager unlock info and writes the result back onto the model,
 * then fills in the texts and styles. The discount badge relies on the discountItem field and on
 * one pending hideRunnable on the main-thread handler; attaching to a window restarts it and
 * detaching stops it. The naming flip uses lastName, mAnimatorSet and animating. initViews must
 * run before any bind, because it creates mAnimatorSet.
 */
package com.bralefen.detail.gift;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.engine.glide.GlideImageLoader;
import com.engine.logfile.LogManager;
import com.bralefen.R;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.GiftPropertyModel;
import com.bralefen.giftnew.GiftViewPlatFromState;
import com.bralefen.giftnew.NamedGiftManager;
import com.bralefen.giftnew.manager.FirstSendGiftDiscountItem;
import com.bralefen.giftnew.manager.FirstSendGiftDiscountManager;
import com.bralefen.giftnew.manager.HeartBeatGiftManager;
import com.bralefen.lashou.view.buff.BuffGiftManager;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.push.bean.TimeGiftInfo;
import com.bralefen.utils.StringUtils;
import com.prinono.zego.uitl.PlayViewUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Several lookups, such as the lock time views and the discount text, are null-checked because the
 * platform layout may not contain them; others are used without a check.
 */
public class GiftItemView extends GiftBaseItemView {
    /**
     * Model from the last bindGift call. isSelected reports this model's flag, not the view's own
     * selected state.
     */
    private GiftModel itemData;

    private ImageView ivGiftIcon;

    private ImageView ivGiftTag; //礼物标签
    private View lockLayer;
    private ImageView ivLockIcon;
    private TextView tvGiftName; //礼物名称

    private TextView tvPrice;//折扣
    private TextView tvUnit; // 单位
    private TextView tvLabel;
    private ImageView ivExtra;
    private TextView tvCount;
    private ImageView ivTag;
    private TextView tvTagTips;
    private ImageView ivLockTagIcon;
    private ImageView ivLockTimeIcon;
    private TextView tvLockCostTime;
    /**
     * Runs the countdown refresh of the discount badge on the UI thread; showDiscountText removes
     * the previous callback before posting, so at most one refresh is pending.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private TextView tvFirstSendDiscount;
    /**
     * Copied from each bindGift call. It picks the selected name color and decides whether the
     * label, the extra icon and the naming flow are used.
     */
    private boolean multiSelect = false;

    /**
     * Buffer reused on every layout pass so updateLocation allocates nothing.
     */
    private int[] location = new int[2];
    private int locationX;//以左上角为原点，左上角x坐标
    /**
     * True from the start to the end of the first, fold-away half of the name flip.
     * playNameAnimation does nothing while it is set.
     */
    private boolean animating = false;
    /**
     * Badge item currently shown. showDiscountText draws only when its argument is this exact
     * instance, so a stale runnable or a replaced item cannot draw. bindGift's local variable of
     * the same name shadows this field.
     */
    private FirstSendGiftDiscountItem discountItem;
    /**
     * Pending countdown refresh. It stays null when no refresh is scheduled.
     */
    private Runnable hideRunnable;

    /**
     * 标签提示的缩放渐显动画
     */
    private ObjectAnimator mScaleAnimator;
    /**
     * 标签提示的渐隐动画
     */
    private ObjectAnimator mBlinkAnimator;

    public GiftItemView(Context context) {
        super(context);
    }

    public GiftItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initViews(Context context) {

        // Platform value 4 inflates the alternate layout; both layouts are then read through the
        // same view ids.
        if (GiftViewPlatFromState.platform == 4) {
            View.inflate(context, R.layout.gift_item_view_platform, this);

        } else {
            inflate(context, R.layout.gift_item_view, this);
        }
        ivGiftIcon = findViewById(R.id.iv_gift_icon);
        ivGiftTag = findViewById(R.id.iv_gift_tag);
        lockLayer = findViewById(R.id.lock_layer);
        ivLockIcon = findViewById(R.id.iv_lock_icon);
        tvPrice = findViewById(R.id.tv_price);
        tvUnit = findViewById(R.id.tv_unit);
        tvGiftName = findViewById(R.id.tv_gift_name);
        tvLabel = findViewById(R.id.tv_label);
        ivExtra = findViewById(R.id.iv_extra);
        tvCount = findViewById(R.id.tv_count);
        ivGiftTag.setVisibility(GONE);
        ivTag = findViewById(R.id.iv_tag);
        tvTagTips = findViewById(R.id.tv_tag_tips);
        ivLockTagIcon = findViewById(R.id.iv_lock_tag_icon);
        ivLockTimeIcon = findViewById(R.id.iv_lock_time_icon);
        tvLockCostTime = findViewById(R.id.tv_lock_cost_time);
        tvFirstSendDiscount = findViewById(R.id.tv_first_send_discount);
        // Starts the tile with no lock layer and no discount badge. hideLockState does not use
        // mAnimatorSet, so it is safe to call before that set is created.
        hideLockState();
        // Each naming flip plays on a fresh AnimatorSet held here, and rebinding cancels it.
        mAnimatorSet = new AnimatorSet();
    }


    /**
     * 设置选中样式
     */
    @Override
    public void setSelectedStyle() {
        if (GiftViewPlatFromState.platform == 4) {
            setSelected(true);
            setBackgroundResource(com.bralefen.im.R.drawable.gift_item_platform_selected_bg);
            tvUnit.setTextColor(getResources().getColor(com.bralefen.resources.R.color.gift_item_text_selected));
            tvGiftName.setTextColor(getResources().getColor(com.bralefen.resources.R.color.gift_item_text_selected));
            onIconSelected(ivGiftIcon);
        } else {
            setSelected(true);
            setBackgroundResource(R.drawable.gift_item_selected_bg);
            tvUnit.setTextColor(getResources().getColor(com.bralefen.resources.R.color.gift_item_text_selected));
            // Only the non-platform layout uses a separate name color in multi-select mode;
            // platform 4 always uses the selected color.
            if (!multiSelect) {
                tvGiftName.setTextColor(getResources().getColor(com.bralefen.resources.R.color.gift_item_text_selected));
            } else {
                tvGiftName.setTextColor(getResources().getColor(com.bralefen.resources.R.color.gift_name_multi_selected));
            }
            onIconSelected(ivGiftIcon);
        }
    }

    /**
     * 重置选中状态
     */
    @Override
    public void setUnselectedStyle() {
        if (GiftViewPlatFromState.platform == 4) {
            setSelected(false);
            setBackgroundResource(com.bralefen.resources.R.color.gift_item_unselected_bg);
            tvUnit.setTextColor(getResources().getColor(com.bralefen.resources.R.color.gift_unit_platform_unselected));
            tvGiftName.setTextColor(getResources().getColor(com.bralefen.resources.R.color.gift_name_platform_unselected));
            onIconUnselected(ivGiftIcon);
        } else {
            setSelected(false);
            setBackgroundResource(com.bralefen.resources.R.color.gift_item_unselected_bg);
            tvUnit.setTextColor(getResources().getColor(com.bralefen.resources.R.color.gift_unit_unselected));
            tvGiftName.setTextColor(getResources().getColor(com.bralefen.resources.R.color.gift_name_unselected));
            onIconUnselected(ivGiftIcon);
        }
    }

    /**
     * 设置显示的参数
     *
     * @param model
     * @param selected 是否选定
     */
    @Override
    public void bindGift(GiftModel model, boolean selected, boolean showMark, boolean multiSelect, boolean allowNaming) {
        // Clears the tag tips, the stored tag key, the lock layer and the discount badge first, so
        // nothing from the previously bound model stays on screen.
        tvTagTips.setVisibility(GONE);
        if (ivGiftTag != null) ivGiftTag.setTag(R.id.iv_gift_tag, null);
        hideLockState();
        itemData = model;
        this.multiSelect = multiSelect;
        // Logs only; the lock decision below runs on its own.
        if (model.isHideGift()) {
            LogManager.getInstance().writeLog("gift_heart_beat", "setValue isHideGift---giftId:" + model.giftid + ",giftName:" + model.giftname);
        } else if (model.isLockGift()) {
            LogManager.getInstance().writeLog("gift_heart_beat", "setValue isLockGift---giftId:" + model.giftid + ",giftName:" + model.giftname);
        }

        if (ivLockTimeIcon != null) ivLockTimeIcon.setVisibility(GONE);
        if (tvLockCostTime != null) tvLockCostTime.setVisibility(GONE);
        // Lock cases: a locked hidden gift becomes visible and unlocked only while an unlock
        // record exists and has not timed out, and otherwise stays hidden with is_show false. A
        // locked visible gift is unlocked by any unlock record, even a timed-out one; with no
        // record it is dimmed and tagged as locked. The flags are written back onto the model.
        if (model.isLockGift()) {
            TimeGiftInfo timeGiftInfo = HeartBeatGiftManager.INSTANCE.getUnlockInfo(model.giftid);
            if (model.isHideGift()) {
                ivGiftIcon.setAlpha(1.0f);
                if (ivLockTagIcon != null) ivLockTagIcon.setVisibility(GONE);
                if (timeGiftInfo != null && !timeGiftInfo.isTimeOut()) {
                    //可以获取
                    if (!TextUtils.isEmpty(model.getLockTimeIcon())) {
                        GlideImageLoader.Companion.getInstance().loadImage(model.getLockTimeIcon(), ivLockTimeIcon, null, -1, -1);
                        ivLockTimeIcon.setVisibility(VISIBLE);
                        //色值
                        if (!TextUtils.isEmpty(model.getLockTimeColor())) {
                            // An unparsable color string is ignored, and the text keeps its
                            // earlier color.
                            try {
                                tvLockCostTime.setTextColor(Color.parseColor(model.getLockTimeColor()));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // formatRemainTime returns null once the end time has passed, which hides
                        // the time text below.
                        String remainTime = null;
                        try {
                            remainTime = formatRemainTime(timeGiftInfo.getEnd_time());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (!TextUtils.isEmpty(remainTime)) {
                            tvLockCostTime.setText(remainTime);
                            tvLockCostTime.setVisibility(VISIBLE);
                        } else {
                            tvLockCostTime.setVisibility(GONE);
                        }

                    } else {
                        ivLockTimeIcon.setVisibility(GONE);
                        tvLockCostTime.setVisibility(GONE);
                    }
                    model.isLocked = false;
                    model.isHideGift = false;
                    model.is_show = true;
                } else {
                    model.isLocked = false;
                    model.isHideGift = true;
                    model.is_show = false;
                }
            } else {
                if (timeGiftInfo != null) {
                    ivGiftIcon.setAlpha(1f);
                    ivLockTagIcon.setVisibility(GONE);
                    model.isLocked = false;
                    model.isHideGift = false;
                } else {
                    // Without an unlock record the icon is drawn at 35% opacity under the lock
                    // tag.
                    ivGiftIcon.setAlpha(0.35f);
                    if (!TextUtils.isEmpty(model.getLockIcon())) {
                        GlideImageLoader.Companion.getInstance().loadImage(model.getLockIcon(), ivLockTagIcon, null, R.drawable.gift_lock_tag_default, R.drawable.gift_lock_tag_default);
                    }
                    ivLockTagIcon.setVisibility(VISIBLE);
                    model.isLocked = true;
                    model.isHideGift = false;
                }
            }
        } else {
            ivGiftIcon.setAlpha(1f);
            ivLockTagIcon.setVisibility(GONE);
            model.isLocked = false;
        }

        GiftModel item = model.getRealGiftModel();
        // With no real model the tile is blanked and the method returns before the selection,
        // price and discount handling.
        if (item == null) {
            ivGiftIcon.setVisibility(GONE);
            tvUnit.setText("");
            tvGiftName.setText("");
            this.setSelected(false);
            this.setBackgroundResource(com.bralefen.resources.R.color.gift_item_unselected_bg);
            ivGiftTag.setVisibility(GONE);
            tvCount.setVisibility(GONE);
            ivTag.setVisibility(GONE);
            tvPrice.setVisibility(GONE);
            return;
        }
        model.resetMultiModeGiftSelectStatus();
        // Read again after resetMultiModeGiftSelectStatus, so the rest of the bind uses the value
        // as it stands after that reset.
        item = model.getRealGiftModel();
        // The tips text changes only when non-empty; it stays hidden until startBlink runs.
        if (!TextUtils.isEmpty(item.getLongClickTagText())) {
            tvTagTips.setText(item.getLongClickTagText());
        }
        final FirstSendGiftDiscountItem discountItem = FirstSendGiftDiscountManager.INSTANCE.getActiveItem(item.giftid);
        // showMark shows the local mark and hides the server tag image; otherwise the tag image is
        // loaded only when a tag URL exists.
        if (showMark) {
            ivTag.setVisibility(VISIBLE);
            ivGiftTag.setVisibility(GONE);
        } else {
            ivTag.setVisibility(GONE);
            if (TextUtils.isEmpty(item.getTag())) {
                ivGiftTag.setVisibility(GONE);
            } else {
                ivGiftTag.setVisibility(VISIBLE);
                GlideImageLoader.Companion.getInstance().loadImage(item.getTag(), ivGiftTag, null, -1, -1);
            }
        }

        // An active first-send discount hides both tags. The badge is shown only when loadLockIcon
        // accepts the discount's tag URL; an empty URL clears the lock layer and the badge
        // instead.
        if (discountItem != null) {
            if (ivTag != null) ivTag.setVisibility(GONE);
            if (ivGiftTag != null) ivGiftTag.setVisibility(GONE);
            if (loadLockIcon(discountItem.getTag())) {
                showFirstSendDiscount(discountItem);
            }
        }

        ivGiftIcon.setVisibility(View.VISIBLE);

        GlideImageLoader.Companion.getInstance().loadImage(item.icon, ivGiftIcon, null, -1, -1);

        if (selected) {
            setSelectedStyle();
        } else {
            setUnselectedStyle();
        }

        // The discount label appears only when this gift is not excluded from buffs and a "price"
        // buff is active.
        boolean isDiscountGift = BuffGiftManager.isBuffExcluded(item.platform, item);
        boolean isPropAttr = BuffGiftManager.getInstance().hasBuff("price");
        boolean shouldOn = !isDiscountGift && isPropAttr;
        if (shouldOn) {
            tvPrice.setVisibility(View.VISIBLE);
            // The ratio times ten gives the label value. A ratio of 0.85 gives 8.5 and shows
            // "8.5"; a ratio of 0.5 gives 5.0, which has no fraction, so it shows "5".
            final float v = 10 * BuffGiftManager.getInstance().getBuffRatio("price");
            int i = (int) v;
            if (Math.abs(v - i) > 0) {
                tvPrice.setText(StringUtils.getString(R.string.gift_discount_format, v + ""));
            } else {
                tvPrice.setText(StringUtils.getString(R.string.gift_discount_format, "" + i));
            }
        } else {
            tvPrice.setVisibility(View.GONE);
        }
        GiftPropertyModel p = item.property;
        // Red-packet gifts show their name and pack name and skip the amount, buff, welfare,
        // naming and discount overrides below.
        if (item.isRedPacket()) {//如果是红包礼物
            tvGiftName.setText(item.giftname);
            if (p != null && !TextUtils.isEmpty(p.packname)) {
                tvUnit.setText(p.packname);
            } else {
                tvUnit.setText("");
            }
            if (tvLabel != null) tvLabel.setVisibility(View.GONE);
            if (ivExtra != null) ivExtra.setVisibility(View.GONE);
            tvCount.setVisibility(View.INVISIBLE);
        } else {//普通礼物
            // The display amount starts at the base amount; the price buff or the first-send
            // discount may overwrite it later.
            item.setDisplayAmount(item.amount);
            if (p != null && !TextUtils.isEmpty(p.desctop)) {
                tvGiftName.setText(p.desctop);
            } else {
                tvGiftName.setText(String.valueOf(item.amount));
            }
            // Remembers the plain name so it can be restored after the naming prompt or the flip.
            lastName = tvGiftName.getText().toString();

            try {
                if (p != null && !TextUtils.isEmpty(p.desc)) {
                    BuffGiftManager buffGiftManager = BuffGiftManager.getInstance();
                    // When desc starts with a number, that prefix is replaced by the buffed amount
                    // and the rest of desc is kept as the unit. For example, with amount 99 and
                    // ratio 0.85, 99 × 0.85 = 84.15, which rounds up to 85.
                    String gold = StringUtils.getNumberPrefix(p.desc);
                    if (!TextUtils.isEmpty(gold) && !isDiscountGift) {
                        String unit = p.desc.substring(gold.length());
                        long num1 = item.amount;
                        if (buffGiftManager.hasBuff("price")) {
                            BigDecimal bigDecimal = BigDecimal.valueOf(item.amount);
                            // Float.toString hands BigDecimal the short decimal form of the ratio,
                            // such as "0.85", rather than the float's full binary expansion.
                            // longValueExact throws on overflow, and the catch below handles that.
                            num1 = bigDecimal.multiply(new BigDecimal(Float.toString(buffGiftManager.getBuffRatio("price")))).setScale(0, RoundingMode.CEILING).longValueExact();
                        }
                        item.setDisplayAmount(num1);
                        String s = "" + num1;
                        // A computed amount of zero falls back to showing desc unchanged.
                        tvUnit.setText(num1 == 0 ? p.desc : (s + unit));
                    } else {
                        tvUnit.setText(p.desc);
                    }
                } else {
                    tvUnit.setText(item.giftname);
                }
            } catch (Exception e) {
                // Any failure while building the unit text shows desc, or the gift name when there
                // is no property.
                tvUnit.setText(p == null ? item.giftname : p.desc);
            }


            // Welfare gifts with a property show their remaining count and hide the tag image,
            // unless a discount badge is active.
            if (item.isWelfare() && p != null) {
                if (discountItem == null) {
                    ivGiftTag.setVisibility(View.GONE);
                }
                setSurplusNum(item.getSurplusNum());
            } else {
                tvCount.setVisibility(View.INVISIBLE);
            }
            // In multi-select mode the name gets a left padding for the label. A gift that is not
            // yet flagged, with naming allowed, shows the naming prompt, schedules the flip and
            // records the first selected uid (or "" when none is selected).
            if (multiSelect) {
                if (tvLabel != null) tvLabel.setVisibility(View.VISIBLE);
                if (ivExtra != null) ivExtra.setVisibility(View.VISIBLE);
                tvGiftName.setPadding(PlayViewUtil.dp2px(10), 0, 0, 0);


                NamedGiftManager namedManager = NamedGiftManager.INSTANCE;
                boolean contains = namedManager.hasGiftUidFlag(lastName, "");
                String name = "";
                if (!namedManager.getSelectUids().isEmpty()) {
                    name = namedManager.getSelectUids().get(0);
                }
                if (!contains && allowNaming) {
                    tvGiftName.setText("由你冠名");
                    playNameAnimation(lastName, model.categoryName);
                    namedManager.setGiftUidFlag(lastName, name);
                } else {
                    // Cancelling stops a pending flip that could otherwise replace the restored
                    // name later.
                    mAnimatorSet.cancel();
                    tvGiftName.setText(lastName);
                }
            } else {
                if (tvLabel != null) tvLabel.setVisibility(View.GONE);
                if (ivExtra != null) ivExtra.setVisibility(View.GONE);
                tvGiftName.setPadding(0, 0, 0, 0);
                mAnimatorSet.cancel();
                tvGiftName.setText(lastName);
            }
            // Done last, so that an active discount overrides the price, count, label and name set
            // above.
            applySelectedGift(item, discountItem);
        }
    }

    /**
     * 显示标签提示：缩放渐显，延时后渐隐
     */
    @Override
    public void startBlink() {
        if (tvTagTips == null) {
            return;
        }
        // Cancelling the scale animator also runs its end callback, which starts the current blink
        // animator. The blink check right after therefore cancels that as well, so these two
        // blocks must stay in this order.
        if (mScaleAnimator != null) {
            if (mScaleAnimator.isRunning()) {
                mScaleAnimator.cancel();
            }
        }
        if (mBlinkAnimator != null) {
            if (mBlinkAnimator.isStarted()) {
                mBlinkAnimator.cancel();
            }
        }
        // Pops the tips in over 400 ms: the scale goes 0 to 1.2 to 1 while the alpha rises to
        // full.
        PropertyValuesHolder scaleX = PropertyValuesHolder.ofFloat("scaleX", 0.f, 1.2f, 1.f);
        PropertyValuesHolder scaleY = PropertyValuesHolder.ofFloat("scaleY", 0.f, 1.2f, 1.f);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0.0f, 1.f);
        mScaleAnimator = ObjectAnimator.ofPropertyValuesHolder(tvTagTips, scaleX, scaleY, alpha);
        mScaleAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mScaleAnimator.setDuration(400);

        PropertyValuesHolder hiddenAlpha = PropertyValuesHolder.ofFloat("alpha", 1.0f, 0.f);
        mBlinkAnimator = ObjectAnimator.ofPropertyValuesHolder(tvTagTips, hiddenAlpha);
        // After a 2500 ms delay the tips fade out within 10 ms, and either the end or a cancel
        // hides them.
        mBlinkAnimator.setDuration(10);
        mBlinkAnimator.setStartDelay(2500);

        mBlinkAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (tvTagTips != null) tvTagTips.setVisibility(GONE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (tvTagTips != null) tvTagTips.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mScaleAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                if (tvTagTips != null) tvTagTips.setVisibility(VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Reads the field when the scale ends, so it starts whichever blink animator is
                // current at that moment.
                if (mBlinkAnimator != null) {
                    mBlinkAnimator.start();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                if (tvTagTips != null) tvTagTips.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mScaleAnimator.start();
    }

    @Override
    public ImageView getGiftIconView() {
        return ivGiftIcon;
    }

    @Override
    public GiftModel getGiftModel() {
        return itemData;
    }

    @Override
    public boolean isSelected() {
        // Returns false when no model has been bound.
        return itemData != null && itemData.isSelected();
    }

    @Override
    public int getLocationX() {
        return locationX;
    }

    @Override
    public void updateLocation() {
        // Takes the icon's position in the window, not the tile's, and keeps only x. It runs from
        // onLayout, so the value is current after every layout pass.
        int[] location2 = this.location;
        ivGiftIcon.getLocationInWindow(location2);
        if (location2 != null && location2.length > 1) {
            locationX = location2[0];
        }

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A badge shown before detaching is checked again: if it has expired, the lock layer and
        // badge are cleared; otherwise it is redrawn with the fresh item, which also restarts the
        // countdown.
        if (discountItem == null) {
            return;
        }
        FirstSendGiftDiscountItem discountItem = FirstSendGiftDiscountManager.INSTANCE.getActiveItem(this.discountItem.getGiftid());
        if (discountItem == null) {
            hideLockState();
            return;
        }
        this.discountItem = discountItem;
        showFirstSendDiscount(discountItem);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removes only the pending refresh and keeps discountItem, so a later attach can restore
        // the badge.
        clearHideCallback();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateLocation();
    }

    private void clearHideCallback() {
        if (hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
            hideRunnable = null;
        }
    }

    private void showFirstSendDiscount(FirstSendGiftDiscountItem item) {
        // hideDiscount clears discountItem. The field is set again before showDiscountText, which
        // requires the item to be identical to it.
        hideDiscount();
        if (tvFirstSendDiscount == null) {
            return;
        }
        discountItem = item;
        showDiscountText(item);
    }

    private void showDiscountText(final FirstSendGiftDiscountItem item) {
        if (tvFirstSendDiscount == null || item == null || item != discountItem) {
            return;
        }
        if (hideRunnable != null) {
            handler.removeCallbacks(hideRunnable);
            hideRunnable = null;
        }
        FirstSendGiftDiscountManager manager = FirstSendGiftDiscountManager.INSTANCE;
        String text = manager.getCountdownText(item);
        // Empty countdown text means the offer is over: the badge and lock layer are hidden and
        // the gift is removed from the manager.
        if (TextUtils.isEmpty(text)) {
            hideLockState();
            manager.removeGift(item.getGiftid());
            return;
        }
        styleDiscountView();
        tvFirstSendDiscount.setText(text);
        tvFirstSendDiscount.setVisibility(VISIBLE);
        // The lock layer is brought to the front after the text, so it ends up drawn above the
        // text.
        tvFirstSendDiscount.bringToFront();
        if (lockLayer != null) {
            lockLayer.bringToFront();
        }
        // 到时后重新刷新折扣文案
        hideRunnable = new Runnable() {
            @Override
            public void run() {
                showDiscountText(item);
            }
        };
        // The refresh runs again once the countdown remainder elapses. A remainder of zero or less
        // schedules nothing further, and the current text stays.
        long delay = manager.getCountdownRemainder(item);
        if (delay > 0) {
            handler.postDelayed(hideRunnable, delay);
        }

    }

    private void styleDiscountView() {
        if (tvFirstSendDiscount == null) {
            return;
        }
        // Defaults to 26 × 15 dp. With a lock layer the width scales as 26/58 of the layer, with a
        // minimum of 24 dp. For example, a 116 px layer gives 52 px, and at density 2 the minimum
        // is 48 px, so the width is 52 px. The height matches the layer.
        int discountWidth = dp2px(26);
        int discountHeight = dp2px(15);
        if (lockLayer != null) {
            ViewGroup.LayoutParams lockParams = lockLayer.getLayoutParams();
            // Uses a fixed width from the layout params when one is set, and otherwise the
            // measured width. That width is 0 before layout, which keeps the default.
            int layerWidth = lockParams != null && lockParams.width > 0 ? lockParams.width : lockLayer.getWidth();
            int layerHeight = lockParams != null && lockParams.height > 0 ? lockParams.height : lockLayer.getHeight();
            if (layerWidth > 0) {
                discountWidth = Math.max(dp2px(24), Math.round(layerWidth * 26f / 58f));
            }
            if (layerHeight > 0) {
                discountHeight = layerHeight;
            }
        }

        ViewGroup.LayoutParams params = tvFirstSendDiscount.getLayoutParams();
        FrameLayout.LayoutParams discountParams;
        // Existing FrameLayout params are reused so their other fields are kept; otherwise new
        // params are created.
        if (params instanceof FrameLayout.LayoutParams) {
            discountParams = (FrameLayout.LayoutParams) params;
        } else {
            discountParams = new FrameLayout.LayoutParams(discountWidth, discountHeight);
        }
        discountParams.width = discountWidth;
        discountParams.height = discountHeight;
        discountParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        discountParams.leftMargin = 0;
        discountParams.topMargin = 0;
        discountParams.rightMargin = 0;
        discountParams.bottomMargin = 0;
        tvFirstSendDiscount.setLayoutParams(discountParams);
        tvFirstSendDiscount.setBackground(null);
        tvFirstSendDiscount.setGravity(Gravity.CENTER);
        tvFirstSendDiscount.setTextColor(Color.parseColor("#FFE3CC"));
        tvFirstSendDiscount.setTextSize(7f);
        tvFirstSendDiscount.setIncludeFontPadding(false);
        tvFirstSendDiscount.setMinWidth(0);
        tvFirstSendDiscount.setMinHeight(0);
        tvFirstSendDiscount.setSingleLine(true);
        tvFirstSendDiscount.setLineSpacing(0f, 1f);
        tvFirstSendDiscount.setPadding(0, 0, 0, 0);
        tvFirstSendDiscount.setTranslationX(0f);
        tvFirstSendDiscount.setTranslationY(1f);
    }

    private int dp2px(float dp) {
        // Adding 0.5 before truncation rounds positive values to the nearest pixel: 26 dp at
        // density 2.75 is 71.5, which becomes 72.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }

    private void hideDiscount() {
        clearHideCallback();
        discountItem = null;
        if (tvFirstSendDiscount != null) {
            tvFirstSendDiscount.setVisibility(GONE);
        }
    }

    private void hideLockState() {
        if (ivLockIcon != null) {
            // Clearing the URL tag makes callbacks from a still-running icon load ignore their
            // result.
            ivLockIcon.setTag(R.id.iv_lock_icon, null);
            ivLockIcon.setVisibility(GONE);
        }
        if (lockLayer != null) {
            lockLayer.setVisibility(GONE);
        }
        hideDiscount();
    }

    private boolean loadLockIcon(final String url) {
        if (ivLockIcon == null || lockLayer == null || TextUtils.isEmpty(url)) {
            hideLockState();
            return false;
        }
        // The tag records which URL the icon should show; the callbacks compare against it, so a
        // load that has been superseded changes nothing.
        ivLockIcon.setTag(R.id.iv_lock_icon, url);
        lockLayer.setVisibility(VISIBLE);
        ivLockIcon.setVisibility(VISIBLE);
        lockLayer.bringToFront();
        // Returns true as soon as the load starts. A later failure for the same URL hides the lock
        // layer and, through hideLockState, the discount badge too. Both callbacks return false,
        // so the image library still handles the target as usual.
        GlideImageLoader.Companion.getInstance().loadImageWithListener(url, ivLockIcon, null, -1, new RequestListener<Drawable>() {
            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                Object tag = ivLockIcon.getTag(R.id.iv_lock_icon);
                String currentUrl = tag instanceof String ? (String) tag : null;
                if (TextUtils.equals(url, currentUrl)) {
                    lockLayer.setVisibility(VISIBLE);
                    ivLockIcon.setVisibility(VISIBLE);
                    lockLayer.bringToFront();
                }
                return false;
            }

            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                Object tag = ivLockIcon.getTag(R.id.iv_lock_icon);
                String currentUrl = tag instanceof String ? (String) tag : null;
                if (TextUtils.equals(url, currentUrl)) {
                    hideLockState();
                }
                return false;
            }
        }, -1);
        return true;
    }

    /**
     * Plain gift name, restored whenever the naming prompt or the flip is skipped or cancelled.
     */
    String lastName;
    /**
     * Created in initViews and replaced on every flip, so it is never null after init.
     */
    AnimatorSet mAnimatorSet;

    public void playNameAnimation(String giftName, String categoryName) {
        new StringBuilder().append("scaleNameY  giftName = ").append(giftName);
        boolean giftUidContainGiftId = NamedGiftManager.INSTANCE.hasGiftCategoryFlag(giftName, categoryName);
        // Skips the flip when this name and category have already flipped or a flip is running,
        // and restores the plain name.
        if (giftUidContainGiftId || animating) {
            tvGiftName.setText(lastName);
            return;
        }
        if (ivExtra != null) ivExtra.setVisibility(VISIBLE);
        if (tvLabel != null) tvLabel.setVisibility(VISIBLE);
        final float scale = getResources().getDisplayMetrics().density;
        // Pushes the camera back in proportion to density, so the X-axis rotation does not look
        // stretched by perspective.
        tvGiftName.setCameraDistance(scale * (25000));
        mAnimatorSet.cancel();
        mAnimatorSet = new AnimatorSet();
        // The flip starts 800 ms after the set starts, and the earlier set is cancelled first.
        mAnimatorSet.play(createNameFlipAnimator(giftName, categoryName)).after(800);
        mAnimatorSet.start();
    }

    private Animator createNameFlipAnimator(final String giftName, final String categoryName) {
        final int distance = 90;
        // First half: the name rotates from 0 to 90 degrees as its alpha falls to 0; at 45 degrees
        // the alpha is 0.5.
        ValueAnimator animator = ValueAnimator.ofFloat(0, distance);
        animator.setDuration(600);
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (float) animation.getAnimatedValue();
                tvGiftName.setRotationX(value);
                tvGiftName.setAlpha(1 - value / distance);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                super.onAnimationStart(animation);
                // The hidden flag stays set while the name is edge-on and is cleared when the
                // first half ends.
                animating = true;
                NamedGiftManager.INSTANCE.setHiddenFlag(giftName, categoryName);
            }
        });

        // Second half: the name rotates from -90 back to 0 as its alpha rises again; at -45
        // degrees the alpha is (−45 + 90) / 90 = 0.5.
        ValueAnimator flipAnimator = ValueAnimator.ofFloat(-distance, 0);
        flipAnimator.setDuration(600);
        flipAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        flipAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float value = (float) animation.getAnimatedValue();
                tvGiftName.setRotationX(value);
                tvGiftName.setAlpha((value + distance) / distance);
            }
        });
        AnimatorSet flipSet = new AnimatorSet();
        flipSet.playSequentially(animator, flipAnimator);
        // Swaps in the real name while the text is invisible and sets the category flag, which
        // makes later playNameAnimation calls skip.
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                tvGiftName.setText(giftName);
                NamedGiftManager namedManager = NamedGiftManager.INSTANCE;
                namedManager.clearHiddenFlag(giftName, categoryName);
                namedManager.setGiftCategoryFlag(giftName, categoryName);
                animating = false;

            }
        });
        return flipSet;
    }

    public void setSurplusNum(long num) {
        // Counts above 99 show "99+", zero hides the count, and any other value is shown as it is.
        if (num > 99) {
            tvCount.setText("99" + "+");
            tvCount.setVisibility(View.VISIBLE);
        } else {
            if (num == 0L) {
                tvCount.setVisibility(View.GONE);
            } else {
                tvCount.setText("" + num);
                tvCount.setVisibility(View.VISIBLE);
            }
        }
    }

    public String formatRemainTime(long cost) {
        // cost is in seconds and is scaled to milliseconds before HttpUtilsLite's current time is
        // subtracted. A remaining time of zero or less returns null.
        long remain = cost * 1000 - HttpUtilsLite.currentTimeMillis();
        if (remain > 0) {
            if (remain < 24 * 3600 * 1000) {
                //小于一天，返回小时数
                long hour = remain / (60 * 60 * 1000);
                return hour + 1 + "小时";
            } else {
                //计算出天数来
                long curDay = remain / (24 * 60 * 60 * 1000);
                if (remain % (24 * 60 * 60 * 1000) > 0) {
                    curDay = curDay + 1;
                }
                return curDay + "天";
            }
        }
        return null;
    }

    private void applySelectedGift(GiftModel model, FirstSendGiftDiscountItem discountItem) {
        // Does nothing without an active discount, and the earlier text and visibility stay as
        // set.
        if (model == null || discountItem == null) {
            return;
        }
        if (tvPrice != null) tvPrice.setVisibility(GONE);
        if (tvCount != null) tvCount.setVisibility(View.INVISIBLE);
        if (tvLabel != null) tvLabel.setVisibility(GONE);
        if (ivExtra != null) ivExtra.setVisibility(GONE);
        tvGiftName.setPadding(0, 0, 0, 0);
        // Cancels any scheduled naming flip, so the discounted name is not replaced.
        mAnimatorSet.cancel();
        // The discount's new amount becomes both the display amount and the unit text, and
        // lastName is updated to match.
        model.setDisplayAmount(discountItem.getNew_amount());
        tvGiftName.setText(model.giftname);
        tvUnit.setText(discountItem.getNew_amount() + StringUtils.getString(R.string.gift_amount_unit));
        lastName = tvGiftName.getText().toString();
    }
}
