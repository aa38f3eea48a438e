/*
 * Renders the footer under one feed item in a linear feed: gift-giver avatars, a watch count, a
 * location row, and like, comment and forward controls. bindFeed first picks a five-flag
 * visibility mask from the feed's type, real type and forward or replay state, then passes that
 * mask to the bind steps, which show, hide and fill the child views. Several steps write the same
 * operation button's visibility, so the step order decides its final state. Taps on the children
 * come back through one onClick, which forwards them to the registered Listener with the bound
 * feed and, for comments, its list position.
 */
package com.bralefen.main.feed.linear.component.footer;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.FeedUpdateInfo;
import com.bralefen.bean.feed.BaseFocusFeed;
import com.bralefen.bean.feed.ForwardFeed;
import com.bralefen.bean.feed.ReplayFeed;
import com.bralefen.feeds.LinearShowConfig;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.RoundedImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One click handler serves every clickable child wired in initViews; onClick tells them apart by
 * view id, so a new clickable child needs both a setOnClickListener call there and a case in
 * onClick.
 */
public class LinearFooterView extends LinearLayout implements View.OnClickListener {
    /**
     * Each callback receives the feed bound at click time. onLikeClick's return value decides
     * whether the view flips the like state and count locally; the other callbacks only notify.
     */
    public interface Listener {
        boolean onLikeClick(BaseFocusFeed feed, View view);
        void onForwardClick(BaseFocusFeed feed, View view);
        void onSupportClick(BaseFocusFeed feed, View view);
        void onLocationClick(BaseFocusFeed feed, View view);
        void onOperationClick(BaseFocusFeed feed, View view);
        void onCommentClick(BaseFocusFeed feed, View view, int position);
    }
    private static final int unitValue = 0x1;
    private static final int alphaMask = 0xff << 24;
    private static final int maxTypeKey = Integer.MAX_VALUE;
    private static final int maxTypeKeyMinusOne = Integer.MAX_VALUE - unitValue;
    private static final Map<Integer, boolean[]> layoutRules;
    /**
     * List position from the last bindFeed; it stays -1 until a feed is bound and is passed
     * unchanged to onCommentClick.
     */
    private int feedPosition = -1;

    public LinearFooterView(Context context) {
        super(context);
        initViews(context);
    }

    public LinearFooterView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public LinearFooterView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }


    // Visibility flags: watch info, operation button, like/comment bar, operation button with bar, location
    private static final boolean[] maskFeedType1 = {true, false, false, false, false};
    private static final boolean[] maskFeedType2 = {true, true, false, false, false};
    private static final boolean[] maskFeedType4 = {true, false, true, true, true};
    /**
     * These aliases share one array instance with maskFeedType4, so writing an element through any
     * name changes the footer for every aliased type. resolveVisibilityFlags returns these arrays
     * directly, so callers must treat them as read-only.
     */
    private static final boolean[] maskFeedType3 = maskFeedType4;
    private static final boolean[] maskFeedType20 = maskFeedType4;
    private static final boolean[] maskFeedType16 = {false, false, true, true, true};
    private static final boolean[] maskFeedType17 = {false, false, true, true, true};

    private static final boolean[] maskRealType1 = {true, true, false, false, false};
    private static final boolean[] maskRealType2 = maskRealType1;
    private static final boolean[] maskRealType4 = {true, false, true, true, true};
    private static final boolean[] maskRealType3 = maskRealType4;
    private static final boolean[] maskRealType20 = maskRealType4;
    private static final boolean[] maskRealType16 = {false, false, true, true, true};
    private static final boolean[] maskRealType17 = {false, false, true, true, true};

    /**
     * Used for a replay that is still being prepared: watch info and the operation button only,
     * with no like bar and no location.
     */
    private static final boolean[] maskReplayPreparing = {true, true, false, false, false};

    private static final boolean[] maskOriginDeleted = maskReplayPreparing;
    /**
     * For forwards whose deleted origin had real type 16 or 17, only the operation button remains,
     * without the watch count.
     */
    private static final boolean[] maskOriginDeletedType16 = {false, true, false, false, false};
    private static final boolean[] maskOriginDeletedType17 = {false, true, false, false, false};

    static {
        layoutRules = new HashMap<>();
        layoutRules.put(1, maskFeedType1);
        layoutRules.put(2, maskFeedType2);
        layoutRules.put(4, maskFeedType4);
        layoutRules.put(3, maskFeedType3);
        layoutRules.put(20, maskFeedType20);
        layoutRules.put(17, maskFeedType17);

        layoutRules.put(0, maskRealType1);
        layoutRules.put(0, maskRealType2);
        layoutRules.put(0, maskRealType4);
        layoutRules.put(0, maskRealType3);
        layoutRules.put(0, maskRealType20);
        layoutRules.put(0, maskRealType17);

        layoutRules.put(maxTypeKey, maskReplayPreparing);
        layoutRules.put(maxTypeKeyMinusOne, maskOriginDeleted);
    }

    private LinearLayout supportContainer;
    private TextView liveInfoText;
    private View operationContainer;
    private LinearLayout likeContainer;
    private TextView likeNumText;
    private ImageView likeIcon;
    private LinearLayout commentContainer;
    private TextView commentNumText;
    private ImageView forwardIcon;
    private ImageView operationViewBelow;
    private int infoTextLeftMargin;
    private BaseFocusFeed feed;
    /**
     * Set by bindPraiseAndReply and read right after by updateOperationVisibility. The initial
     * true has no effect, because bindFeed sets the field before anything reads it.
     */
    private boolean operationBarVisible = true;
    private View footerLocationLayout;
    private TextView footerLocationText;
    private Listener listener;
    private boolean[] visibilityFlags;
    private LinearShowConfig showConfig;
    // 转发
    private int forwardBgColor;
    private int whiteColor;
    private int locationBottomPadding;
    private int footerMarginTop;

    /**
     * Called from every constructor, so the child lookups and resource values exist before any
     * bind call. The layout is inflated into this LinearLayout, and the vertical orientation
     * stacks its children.
     */
    private void initViews(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.linear_feed_footer_view, this);
        supportContainer = (LinearLayout) findViewById(R.id.ll_support);
        liveInfoText = (TextView) findViewById(R.id.live_info_text);
        operationContainer = findViewById(R.id.operation_container);
        likeContainer = (LinearLayout) findViewById(R.id.like_container);
        likeNumText = (TextView) findViewById(R.id.like_num);
        likeIcon = (ImageView) findViewById(R.id.like_icon);
        likeNumText.setOnClickListener(this);
        likeIcon.setOnClickListener(this);
        commentContainer = (LinearLayout) findViewById(R.id.comment_container);
        commentNumText = (TextView) findViewById(R.id.comment_num);
        commentNumText.setOnClickListener(this);
        findViewById(R.id.comment_icon).setOnClickListener(this);
        forwardIcon = (ImageView) findViewById(R.id.forward_icon);
        forwardIcon.setOnClickListener(this);
        operationViewBelow = (ImageView) findViewById(R.id.operation_view_below);
        operationViewBelow.setOnClickListener(this);
        supportContainer.setOnClickListener(this);
        Resources resources = getResources();
        infoTextLeftMargin = resources.getDimensionPixelOffset(R.dimen.linear_feed_info_text_left_margin);
        forwardBgColor = resources.getColor(R.color.forward_bg);
        whiteColor = resources.getColor(R.color.white);
        locationBottomPadding = resources.getDimensionPixelOffset(R.dimen.linear_feed_location_bottom_padding);
        footerMarginTop = resources.getDimensionPixelOffset(R.dimen.linear_feed_footer_margin_top);
        footerLocationLayout = findViewById(R.id.footer_location_layout);
        footerLocationText = (TextView) findViewById(R.id.footer_location_tv);
    }

    /**
     * A null feed leaves the previous binding, position and listener untouched. The order of steps
     * matters: the mask must be set before the bind steps read it, bindGiftAvatars's result sets
     * the location padding, and bindPraiseAndReply must run before updateOperationVisibility
     * because it sets operationBarVisible.
     */
    public void bindFeed(BaseFocusFeed feed, int position) {
        if (feed == null) {
            return;
        }
        this.feed = feed;
        this.feedPosition = position;
        visibilityFlags = resolveVisibilityFlags(feed);
        boolean containsGiftAuthors = bindGiftAvatars(feed);
        bindWatchInfo(feed);
        bindLocation(feed, containsGiftAuthors);
        bindPraiseAndReply(feed);
        // Final operation-button state by example. Type 4 (T,F,T,T,T) ends visible through the
        // reply flag. Type 2 (T,T,F,F,F) is hidden by bindPraiseAndReply, then shown again here.
        // Type 1 (T,F,F,F,F) ends hidden.
        updateOperationVisibility();
    }

    /**
     * The config is kept in a field and never cleared here, so later plain bindFeed calls on this
     * reused view still apply it in setInteractionVisible.
     */
    public void bindFeedWithConfig(BaseFocusFeed feed, int position, LinearShowConfig config){
        this.showConfig = config;
        bindFeed(feed, position);
    }

    /**
     * Origin-deleted forwards are checked before replay-preparing, so a deleted origin wins. Type
     * 5 picks its mask by real type, other feeds by their own type. Types not matched here get
     * all flags off.
     */
    private boolean[] resolveVisibilityFlags(BaseFocusFeed feed) {
        boolean[] flags = null;
        if (feed.isForwardAndOriginDeleted()) {
            int realType = feed.getRealType();
            if (realType == 16) {
                flags = maskOriginDeletedType16;
            } else if (realType == 17) {
                flags = maskOriginDeletedType17;
            } else {
                flags = maskOriginDeleted;
            }
        } else {
            if (feed instanceof ReplayFeed && ((ReplayFeed) feed).isReplayPreparing()) {
                return maskReplayPreparing;
            }
            if (feed.type == 5) {
                int realType = feed.getRealType();
                switch (realType) {
                    case 1:
                        flags = maskRealType1;
                        break;
                    case 2:
                        flags = maskRealType2;
                        break;
                    case 3:
                        flags = maskRealType3;
                        break;
                    case 4:
                        flags = maskRealType4;
                        break;
                    case 16:
                        flags = maskRealType16;
                        break;
                    case 17:
                        flags = maskRealType17;
                        break;
                    case 20:
                        flags = maskRealType20;
                        break;
                }
            } else {
                switch (feed.type) {
                    case 1:
                        flags = maskFeedType1;
                        break;
                    case 2:
                        flags = maskFeedType2;
                        break;
                    case 3:
                        flags = maskFeedType3;
                        break;
                    case 4:
                        flags = maskFeedType4;
                        break;
                    case 16:
                        flags = maskFeedType16;
                        break;
                    case 17:
                        flags = maskFeedType17;
                        break;
                    case 20:
                        flags = maskFeedType20;
                        break;
                }
            }
        }
        // Unmatched types get a fresh all-false array, which hides every section. For example, a
        // type-5 feed with real type 16 gets maskRealType16, so only the like bar, the
        // reply-driven operation button and the location can show.
        return flags != null ? flags : new boolean[5];
    }

    /**
     * 打赏用户列表。
     */
    private boolean bindGiftAvatars(BaseFocusFeed feed){
        // Checks feed.type, not the real type, so a type-5 feed gets no avatar strip whatever it
        // wraps.
        if(feed.type == 1
                ||feed.type == 2
                ||feed.type == 4){
            if(feed.gift!=null &&feed.gift.users!=null && feed.gift.users.size() > 0){
                // Clearing first matters because the view is rebound. Without it, avatars and text
                // from the previous feed would stay in the strip.
                supportContainer.removeAllViews();
                supportContainer.setVisibility(VISIBLE);
                List<AuchorBean> users = feed.gift.users;
                // Example: 5 users give 3, then 2 after the decrement, so the loop adds users 2, 1
                // and 0 in that order. With one user it adds only user 0.
                int imageCount = users.size() >= 3? 3 : users.size();
                imageCount-=1;
                // 只显示最多3个头像
                for(int i = imageCount; i >= 0; i--){
                    RoundedImageView imageView = (RoundedImageView)LayoutInflater.from(getContext())
                            .inflate(R.layout.ic_rounded_image_view, supportContainer, false);
                    // Only the first image added keeps its own margin. Each later one is pulled 13
                    // dp left so the avatars overlap, and user 0 ends up last and rightmost.
                    if(i < imageCount){
                        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) imageView.getLayoutParams();
                        params.leftMargin = DisplayUtils.dpToPx(-13.0F);
                        imageView.setLayoutParams(params);
                    }
                    FrescoImageLoader.getInstance().loadImage(imageView, users.get(i).avatar);
                    supportContainer.addView(imageView);
                }
                // The description text view is created again on each bind and sits 7 dp after the
                // last avatar.
                TextView text = new TextView(getContext());
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                params.leftMargin = DisplayUtils.dpToPx(7.0F);
                text.setTextSize(12);
                text.setTextColor(getResources().getColor(R.color.user_color_21));
                text.setText(feed.gift.desc);
                supportContainer.addView(text, params);
                // true tells bindLocation that the strip is showing, and bindLocation then adds
                // bottom padding to a plain location row.
                return true;
            }else{
                supportContainer.setVisibility(GONE);
                return false;
            }
        }else{
            supportContainer.setVisibility(GONE);
            return false;
        }
    }

    /**
     * Acts only when bindPraiseAndReply hid the like bar. A type-1 feed then loses the operation
     * button, and any other type gets it back, overriding what the earlier steps set.
     */
    private void updateOperationVisibility() {
        if (!operationBarVisible) {
            if (feed.type == 1) {
                operationViewBelow.setVisibility(GONE);
            } else {
                operationViewBelow.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Reads mask flags 0 and 1. The text is the formatted count followed directly by
     * getWatchLabel's string, with no separator added here.
     */
    private void bindWatchInfo(BaseFocusFeed feed) {
        boolean infoVisible = visibilityFlags[0];
        boolean operationVisible = visibilityFlags[1];
        if (!infoVisible && !operationVisible) {
            liveInfoText.setVisibility(GONE);
            operationViewBelow.setVisibility(GONE);
            return;
        }
        liveInfoText.setVisibility(VISIBLE);
        operationViewBelow.setVisibility(VISIBLE);
        if (infoVisible) {
            liveInfoText.setVisibility(VISIBLE);
            String watchCount = NumberUtils.formatCount(getWatchCount(feed)) + getWatchLabel(feed);
            liveInfoText.setText(watchCount);
        } else {
            liveInfoText.setVisibility(GONE);
        }
        if (operationVisible) {
            operationViewBelow.setVisibility(VISIBLE);
        } else {
            operationViewBelow.setVisibility(GONE);
        }
    }

    /**
     * Reads the count from getRealFeed() rather than from the bound feed, just as getWatchLabel
     * picks its label by getRealType().
     */
    private long getWatchCount(BaseFocusFeed feed) {
        long watchCount = feed.getRealFeed().watches;
        return watchCount;
    }

    /**
     * Reads flags 2 and 3. Flag 2 controls the like icon state and both counts; flag 3 alone
     * decides the operation button once either flag has shown the bar.
     */
    private void bindPraiseAndReply(BaseFocusFeed feed) {
        boolean praiseVisible = visibilityFlags[2];
        boolean replyVisible = visibilityFlags[3];
        if (!praiseVisible && !replyVisible) {
            setInteractionVisible(false);
            operationViewBelow.setVisibility(GONE);
            operationBarVisible = false;
            return;
        }
        setInteractionVisible(true);
        operationViewBelow.setVisibility(VISIBLE);
        operationBarVisible = true;
        if (praiseVisible) {
            likeIcon.setSelected(feed.favorited);
            // Zero or negative counts show as empty text instead of a number.
            likeNumText.setText(feed.praises > 0 ? NumberUtils.formatCount(feed.praises) : "");
            commentNumText.setText(feed.replies > 0 ? NumberUtils.formatCount(feed.replies) : "");
        }
        if (replyVisible) {
            operationViewBelow.setVisibility(VISIBLE);
        } else {
            operationViewBelow.setVisibility(GONE);
        }
    }

    /**
     * Reads flag 4. A forward whose origin still exists shows the origin's location on the forward
     * background, with left and bottom padding and no top margin. Any other feed shows its own
     * location on white, with bottom padding only when the gift strip is showing.
     */
    private void bindLocation(BaseFocusFeed feed, boolean containsGiftAuthors) {
        boolean locationVisible = visibilityFlags[4];
        if (locationVisible) {
            if (feed instanceof ForwardFeed) {
                ForwardFeed forwardFeed = (ForwardFeed) feed;
                boolean originDeleted = forwardFeed.isOriginDeleted();
                if (!originDeleted) {
                    // 转发 - 回放
                    BaseFocusFeed realFeed = feed.getRealFeed();
                    // 回放准备中的特殊情况处理
                    if (realFeed instanceof ReplayFeed) {
                        ReplayFeed replayFeed = (ReplayFeed) realFeed;
                        if (replayFeed.isReplayPreparing()) {
                            footerLocationLayout.setBackgroundColor(whiteColor);
                            footerLocationLayout.setVisibility(GONE);
                            setTopMargin(footerMarginTop);
                            return;
                        }
                    }
                    // 普通转发
                    String location = forwardFeed.origin.getLocation2();
                    if (!TextUtils.isEmpty(location)) {
                        footerLocationLayout.setBackgroundColor(forwardBgColor);
                        footerLocationText.setText(location);
                        footerLocationLayout.setVisibility(VISIBLE);
                        footerLocationLayout.setPadding(locationBottomPadding, 0, 0, locationBottomPadding);
                        setTopMargin(0);
                    } else {
                        footerLocationLayout.setVisibility(GONE);
                        setTopMargin(footerMarginTop);
                    }
                    // The click handler is attached only if a listener is already set at bind
                    // time, so setListener must be called before bindFeed for a forwarded location
                    // to respond to taps.
                    if(listener != null && footerLocationLayout.getVisibility() == VISIBLE) {
                        footerLocationLayout.setOnClickListener(v -> {
                            listener.onLocationClick(feed, v);
                        });
                    }
                    return;
                }
            }
            // other types
            String location = feed.getLocation2();
            if (!TextUtils.isEmpty(location)) {
                footerLocationLayout.setBackgroundColor(whiteColor);
                footerLocationLayout.setVisibility(VISIBLE);
                footerLocationText.setText(location);
                if (containsGiftAuthors) {
                    footerLocationLayout.setPadding(0, 0, 0, locationBottomPadding);
                } else {
                    footerLocationLayout.setPadding(0, 0, 0, 0);
                }
                setTopMargin(footerMarginTop);
                // Plain location rows have no click action. Clearing the handler drops one left by
                // a forwarded feed bound earlier into this reused view.
                footerLocationLayout.setOnClickListener(null);
            } else {
                footerLocationLayout.setVisibility(GONE);
                setTopMargin(footerMarginTop);
                footerLocationLayout.setOnClickListener(null);
            }
        } else {
            footerLocationLayout.setVisibility(GONE);
            setTopMargin(footerMarginTop);
            footerLocationLayout.setOnClickListener(null);
        }
    }

    /**
     * Edits the current layout params object in place. Before the view has layout params, the call
     * does nothing.
     */
    private void setTopMargin(int topMargin) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        if (params != null) {
            params.topMargin = topMargin;
        }
    }


    /**
     * Public, so callers outside this view can reuse the same label. It chooses by getRealType()
     * rather than type, so a type-5 wrapper gets the label of the real type it carries.
     */
    public String getWatchLabel(BaseFocusFeed feed){
        String label;
        int realType = feed.getRealType();
        switch (realType) {
            // 单人直播
            case 1:
                label = StringUtils.getString(R.string.feed_see_count);
                break;
            // 多人直播
            case 2:
                label = StringUtils.getString(R.string.feed_play_count);
                break;
            case 4:
                label = StringUtils.getString(R.string.feed_play_count);
                break;
            default:
                label = StringUtils.getString(R.string.feed_view_count);
                break;
        }
        return label;
    }

    /**
     * Like and forward follow the argument directly. The comment container shows only when visible
     * is true and either no config is set or the config allows comments.
     */
    public void setInteractionVisible(boolean visible){
        likeContainer.setVisibility(visible?VISIBLE:GONE);
        if(showConfig==null || showConfig.isCommentVisible()) {
            commentContainer.setVisibility(visible ? VISIBLE : GONE);
        }else{
            commentContainer.setVisibility(GONE);
        }
        forwardIcon.setVisibility(visible?VISIBLE:GONE);
    }

    public void onFeedUpdate(FeedUpdateInfo info) {
    }

    /**
     * The listener is read at click time in onClick, and at bind time when bindLocation wires a
     * forwarded location.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.operation_view_below:
                if (listener != null) {
                    listener.onOperationClick(feed, v);
                }
                break;
            case R.id.like_num:
            case R.id.like_icon:
                if (listener != null) {
                    // The listener decides whether the tap counts. Only on true does the view flip
                    // the favorited flag and update the count at once, without waiting for a
                    // rebind.
                    boolean validInput = listener.onLikeClick(feed, v);
                    if (validInput) {
                        boolean favorited = feed.favorited;
                        feed.favorited = !feed.favorited;
                        // 取消赞
                        if (favorited) {
                            // Unlike path: the stored count drops by one. Example: praises 1
                            // becomes 0, which shows as empty text, matching how
                            // bindPraiseAndReply renders zero.
                            long veryLast = --feed.praises;
                            if (veryLast > 0) {
                                likeNumText.setText(NumberUtils.formatCount(veryLast));
                            } else {
                                likeNumText.setText("");
                            }
                        } else {
                            // Like path: the count is incremented before it is formatted, so
                            // praises 0 shows as 1.
                            likeNumText.setText(NumberUtils.formatCount(++feed.praises));
                        }
                        // The icon's selected state follows the new favorited value, which is the
                        // opposite of the saved one.
                        likeIcon.setSelected(!favorited);
                    }
                }
                break;
            case R.id.comment_num:
            case R.id.comment_icon:
                if (listener != null) {
                    // The position is whatever bindFeed last received, or -1 if no feed has been
                    // bound.
                    listener.onCommentClick(feed, v, feedPosition);
                }
                break;
            case R.id.forward_icon:
                if (listener != null) {
                    listener.onForwardClick(feed, v);
                }
                break;
            case R.id.ll_support:
                if(listener != null){
                    listener.onSupportClick(feed, v);
                }
                break;
            default:

                break;
        }
    }
}
