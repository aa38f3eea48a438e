/*
 * Custom vertical layout that shows the top title of the selected gift: its name, a receiver and
 * sender line, a collection progress bar with target text, a scrollable description and a link
 * icon. bindTitle rebuilds every section from a GiftPictorialTitleBean together with the gift's
 * description and URL. The GiftTitleViewManager it owns decides when to call bindTitle, based on
 * events from the GiftEventSubject passed to setEventSubject. Tapping the content opens the link
 * page, using ids from the manager's title data. Tapping the receiver or sender opens that
 * person's profile and posts HIDE_GIFT_VIEW.
 */
package com.bralefen.imgift.manager.top.title;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.model.GiftPictorialBean;
import com.bralefen.detail.gift.model.GiftPictorialTitleBean;
import com.bralefen.detail.gift.views.PictorialProgressView;
import com.bralefen.giftnew.observer.GiftEvent;
import com.bralefen.giftnew.observer.GiftEventSubject;
import com.bralefen.imgift.data.GiftTitleData;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;

public class GiftTitleView extends LinearLayout implements View.OnClickListener {
    private TextView titleText;
    /**
     * Created during field initialisation, before initView runs, so it exists on every constructor
     * path; this class never replaces it.
     */
    public GiftTitleViewManager viewManager = new GiftTitleViewManager(this);
    private PictorialProgressView progressView;
    private TextView targetText;
    private ScrollView descScroll;
    private TextView descText;
    private View expandView;
    private ImageView linkIcon;
    private View infoContainer;
    private TextView receiverLabel;
    private TextView receiverName;
    private TextView senderLabel;
    private TextView senderName;

    /**
     * The manager reads this through getEventSubject when it starts a title fetch, so the subject
     * passed to setEventSubject is the one that receives the fetched title.
     */
    private GiftEventSubject eventSubject;

    /**
     * Time in milliseconds of the last accepted tap on the content; openDetailPage uses it to drop
     * repeat taps.
     */
    private long lastClickTime = 0;

    public GiftTitleView(Context context) {
        this(context, null);
    }

    public GiftTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Removes the manager from its subject and cancels the request held by the shared
     * GiftTitleManager, whichever caller started it.
     */
    public void release() {
        if (viewManager != null) {
            viewManager.release();
        }
    }

    public GiftEventSubject getEventSubject() {
        return eventSubject;
    }

    /**
     * Both the view and its manager keep the subject, and the manager registers itself as an
     * observer of it.
     */
    public void setEventSubject(GiftEventSubject eventSubject) {
        this.eventSubject = eventSubject;
        viewManager.subscribe(eventSubject);
    }

    /**
     * A context that is not an Activity counts as not finishing.
     */
    public boolean isActivityFinishing() {
        if (getContext() instanceof Activity) {
            return ((Activity) getContext()).isFinishing();
        }
        return false;
    }

    private void initView(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        setGravity(Gravity.RIGHT);
        // Inflates the layout with this view as the parent, so the child views found below live
        // inside this layout.
        LayoutInflater.from(context).inflate(R.layout.view_gift_title, this);
        titleText = (TextView) findViewById(R.id.gift_title_name);
        expandView = findViewById(R.id.gift_title_content);
        expandView.setOnClickListener(this);
        linkIcon = (ImageView) findViewById(R.id.gift_title_link);
        progressView = (PictorialProgressView) findViewById(R.id.gift_title_progress);
        targetText = (TextView) findViewById(R.id.gift_title_target);
        descScroll = (ScrollView) findViewById(R.id.gift_title_desc_scroll);
        descText = (TextView) findViewById(R.id.gift_title_desc);
        infoContainer = findViewById(R.id.gift_title_info);
        receiverLabel = (TextView) findViewById(R.id.gift_title_receiver_label);
        receiverName = (TextView) findViewById(R.id.gift_title_receiver);
        senderLabel = (TextView) findViewById(R.id.gift_title_sender_label);
        senderName = (TextView) findViewById(R.id.gift_title_sender);

        // The label and the name are both tappable, and onClick sends both to the same profile
        // action.
        receiverLabel.setOnClickListener(this);
        receiverName.setOnClickListener(this);
        senderLabel.setOnClickListener(this);
        senderName.setOnClickListener(this);
    }

    private void openDetailPage() {
        // Taps less than 500 ms after the last accepted tap are dropped: with taps at 1000 and
        // 1300 ms the second is ignored, while one at 1600 passes. The time is recorded even when
        // no page opens.
        if (System.currentTimeMillis() - lastClickTime < 500) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        // The tag holds the URL set by bindTitle. An icon left INVISIBLE is not shown, so its old
        // tag is never followed.
        if (linkIcon != null && linkIcon.isShown() && linkIcon.getTag() != null) {
            if (viewManager != null) {
                GiftTitleData titleData = viewManager.getTitleData();
                if (titleData != null && titleData.giftModel != null) {
                    String giftId = titleData.giftModel.giftid;
                    String authorId = titleData.authorId;
                    String feedId = titleData.feedId;
                    String url = (String) linkIcon.getTag();
                    JumpUtils.H5Inner.create(url).giftId(giftId).authorId(authorId).feedId(feedId).start();
                }
            }
        }
    }

    private void openReceiverProfile() {
        if (receiverName != null) {
            // The tag is the bean set by setReceiver, or null when the name was missing, in which
            // case a tap does nothing.
            AuchorBean bean = (AuchorBean) receiverName.getTag();
            if (bean != null) {
                PersonalActivity.start(getContext(), bean.uid, "", 0);
                if (eventSubject != null) {
                    eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.HIDE_GIFT_VIEW, "clickReceiver"));
                }
            }
        }
    }

    private void openSenderProfile() {
        if (senderName != null) {
            AuchorBean bean = (AuchorBean) senderName.getTag();
            if (bean != null) {
                // After the profile opens, HIDE_GIFT_VIEW is posted so that observers on the
                // subject hide the gift view.
                PersonalActivity.start(getContext(), bean.uid, "", 0);
                if (eventSubject != null) {
                    eventSubject.postEvent(GiftEvent.create(GiftEvent.TYPE.HIDE_GIFT_VIEW, "clickSender"));
                }
            }
        }
    }

    /** The lazy holder's name for scrollToTop: a newly shown title starts at its top. */
    public void reset() {
        scrollToTop();
    }

    /** The lazy holder keeps its own title data; the view's manager follows it. */
    public void setTitleData(GiftTitleData titleData) {
        viewManager.setTitleData(titleData);
    }

    /** The lazy holder's name for bindTitle. */
    public void showTitle(GiftPictorialTitleBean bean, String giftName, String descContent, String descUrl) {
        bindTitle(bean, giftName, descContent, descUrl);
    }

    public void scrollToTop() {
        if (descScroll != null) {
            descScroll.scrollTo(0, 0);
        }
    }

    public void setReceiver(AuchorBean receiverBean) {
        if (receiverName != null) {
            // A null bean or an empty verified name shows the placeholder text and clears the tag,
            // which turns off the profile tap.
            if (receiverBean == null || TextUtils.isEmpty(receiverBean.getVerifiedName())) {
                receiverName.setText(StringUtils.getString(R.string.gift_title_no_name));
                receiverName.setTag(null);
            } else {
                receiverName.setText(receiverBean.getVerifiedName());
                receiverName.setTag(receiverBean);
            }
        }
    }

    public void setSender(AuchorBean senderBean) {
        if (senderName != null) {
            if (senderBean == null || TextUtils.isEmpty(senderBean.getVerifiedName())) {
                senderName.setText(StringUtils.getString(R.string.gift_title_no_name));
                senderName.setTag(null);
            } else {
                senderName.setText(senderBean.getVerifiedName());
                senderName.setTag(senderBean);
            }
        }
    }

    public void bindTitle(GiftPictorialTitleBean bean, String giftName, String descContent, String descUrl) {
        // The background is reset first because the no-description case below swaps it.
        expandView.setBackgroundResource(R.drawable.bg_gift_title);

        boolean hasTitle = false;
        boolean hasPictorial = false;

        String linkUrl = "";
        // Every optional section starts hidden so that nothing from the previous gift stays
        // visible; the branches below show only what this bean carries.
        infoContainer.setVisibility(GONE);
        progressView.setVisibility(GONE);
        targetText.setVisibility(GONE);
        descScroll.setVisibility(GONE);
        expandView.setVisibility(GONE);

        // A null bean, as passed by the manager's clearPictorialTitle, leaves only the name, the
        // description and the link.
        if (bean != null && bean.title != null) {
            //设置收件人和赠送人
            setReceiver(bean.title.title_receiver);
            setSender(bean.title.title_sender);
            linkUrl = bean.title.title_link;
            infoContainer.setVisibility(VISIBLE);
            hasTitle = true;
        }
        if (bean != null && bean.collection != null) {
            //设置图鉴收集进度
            progressView.setVisibility(VISIBLE);
            targetText.setVisibility(VISIBLE);
            setPictorialData(bean.collection);
            hasPictorial = true;
        }
        //设置礼物名字
        titleText.setText(giftName);
        //设置链接
        if (!TextUtils.isEmpty(linkUrl)) {
            // A link from the title replaces the description URL that was passed in.
            descUrl = linkUrl;
        }
        if (!TextUtils.isEmpty(descUrl)) {
            linkIcon.setVisibility(VISIBLE);
            linkIcon.setTag(descUrl);
        } else {
            // INVISIBLE rather than GONE keeps the icon's space in the layout; the old tag is left
            // in place.
            linkIcon.setVisibility(INVISIBLE);
        }
        //设置描述
        descText.setText(StringUtils.toDisplayText(descContent));
        // Without a description, the content block appears only when a title or collection section
        // is shown, and it uses the no-description background. With neither section it stays GONE.
        if (TextUtils.isEmpty(descContent)) {
            if(hasPictorial || hasTitle) {
                expandView.setBackgroundResource(R.drawable.bg_gift_title_without_desc);
            }
            if (hasPictorial || hasTitle){
                expandView.setVisibility(VISIBLE);
            }
        } else {
            descScroll.setVisibility(VISIBLE);
            expandView.setVisibility(VISIBLE);
        }
        // The height goes back to WRAP_CONTENT so the text can measure at full height before the
        // posted step below reads it.
        ViewGroup.LayoutParams layoutParams = descScroll.getLayoutParams();
        layoutParams.height = LayoutParams.WRAP_CONTENT;
        descScroll.setLayoutParams(layoutParams);
        //设置描述滑动区域的高度
        if (!TextUtils.isEmpty(descContent)) {
            // Posted so that the height is read on a later pass of the UI thread, after the new
            // text has had a chance to be laid out.
            descText.post(new Runnable() {
                @Override
                public void run() {
                    if (isActivityFinishing()) {
                        // 如果已经退出页面了，那这里就不需要更新布局了 ... ...
                        return;
                    }

                    ViewGroup.LayoutParams layoutParams = descScroll.getLayoutParams();
                    int descHeight = descText.getHeight();
                    int maxHeight = DisplayUtils.dip2px(70f);

                    // The scroll box is capped at maxHeight plus padding. With descHeight 300,
                    // maxHeight 200 and padding of 10 at top and bottom, the height is 220. With
                    // descHeight 120 it is 140.
                    if (descHeight > maxHeight) {
                        layoutParams.height = maxHeight;
                    } else {
                        layoutParams.height = descHeight;
                    }

                    layoutParams.height = layoutParams.height + descScroll.getPaddingTop() + descScroll.getPaddingBottom();
                    descScroll.setLayoutParams(layoutParams);
                }
            });
        }
    }

    public void setPictorialData(GiftPictorialBean bean) {
        if (bean == null) {
            return;
        }
        // Three stars fill the bar: starNum 2 gives about 0.67, and 5 gives 1.67, which is capped
        // to 1.
        float progress = bean.starNum * 1f / 3;
        if (progress > 1) {
            progress = 1;
        }

        if (progressView != null) {
            progressView.setProgress(progress);
        }
        if (targetText != null) {
            targetText.setText(bean.targetStr);
        }
    }


    @Override
    public void onClick(View v) {
        // Routes by view id, because one listener serves the content block and the four receiver
        // and sender views.
        int id = v.getId();
        if (id == R.id.gift_title_content) {
            openDetailPage();
        } else if (id == R.id.gift_title_receiver_label || id == R.id.gift_title_receiver) {
            openReceiverProfile();
        } else if (id == R.id.gift_title_sender_label || id == R.id.gift_title_sender) {
            openSenderProfile();
        }
    }
}
