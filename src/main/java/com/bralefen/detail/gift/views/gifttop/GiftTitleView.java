/*
 * Shows a titled gift's header: its title name, an optional link icon, the receiver and sender
 * names, and the description in a scroll area sized to it. bindModel hides the view, stores the
 * gift id and description, and asks GiftTitleManager for the title, passing the listener from
 * setGiftTitleInfoListener in a weak reference. The view becomes visible only when bindTitle is
 * later called with a non-null bean. fillContent fills the rows and sets the scroll height,
 * waiting for layout when there is a description. Taps open the link page or a person's profile,
 * and detaching from the window cancels the manager's request.
 */
package com.bralefen.detail.gift.views.gifttop;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.detail.gift.model.GiftModel;
import com.bralefen.detail.gift.model.GiftTitleBean;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.JumpUtils;
import com.bralefen.utils.StringUtils;

import java.lang.ref.WeakReference;

public class GiftTitleView extends RelativeLayout implements View.OnClickListener {

    /**
     * Minimum gap in milliseconds between two accepted taps on the title row.
     */
    private static final int CLICK_INTERVAL = 500;

    private View topLayout;
    private TextView titleName;
    private ImageView h5Icon;

    private ScrollView bottomScroll;
    private TextView receiverView;
    private TextView senderView;
    private TextView descView;
    private long lastClickTime = 0;

    //gift相关参数
    private String giftId;
    /**
     * The gift id and description are stored by bindModel, because bindTitle arrives later and
     * needs the description, and openH5 needs the gift id.
     */
    private String giftDesc;

    /**
     * Passed weakly to the manager on each bindModel and called on profile taps, so it must be set
     * before bindModel for the title to arrive.
     */
    private GiftTitleManager.OnGiftTitleInfoListener listener = null;

    //h5参数
    private String h5Param1;
    /**
     * Together with h5Param1, goes to the link page as live id (h5Param1) and author id (this
     * field).
     */
    private String h5Param2;

    public GiftTitleView(Context context) {
        this(context, null);
    }

    public GiftTitleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftTitleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    private void initViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.gift_title_view, this);
        titleName = (TextView) findViewById(R.id.gift_title_name_tv);
        topLayout = findViewById(R.id.gift_title_top_layout);
        topLayout.setOnClickListener(this);
        h5Icon = (ImageView) findViewById(R.id.gift_title_h5_iv);
        bottomScroll = (ScrollView) findViewById(R.id.gift_title_bottom_scrollview);
        receiverView = (TextView) findViewById(R.id.gift_title_receiver_tv);
        senderView = (TextView) findViewById(R.id.gift_title_sender_tv);
        receiverView.setOnClickListener(this);
        senderView.setOnClickListener(this);
        descView = (TextView) findViewById(R.id.gift_title_desc_tv);
    }

    public void setGiftTitleInfoListener(GiftTitleManager.OnGiftTitleInfoListener listener) {
        this.listener = listener;
    }

    public void setH5Param(String h5Param1, String h5Param2) {
        this.h5Param1 = h5Param1;
        this.h5Param2 = h5Param2;
    }

    public void bindModel(GiftModel model) {
        // Hidden first so the previous gift's header does not show while the new title loads; a
        // null model leaves the view hidden and starts no request.
        setVisibility(GONE);
        if (model == null) {
            return;
        }
        this.giftId = model.giftid;
        this.giftDesc = model.getGiftDesc();
        GiftTitleManager.getInstance().loadGiftTitle(model.giftid,new WeakReference<>(listener));
    }

    public void bindTitle(GiftTitleBean bean) {
        // The title can arrive after the screen has begun closing; in that case nothing is
        // touched.
        if (isActivityGone()) {
            return;
        }
        showTitle(bean, giftDesc);
    }

    private void showTitle(GiftTitleBean bean, String desc) {
        // A null bean means the gift has no title data, so the whole view stays hidden.
        if (bean == null) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            fillContent(bean, desc);
        }
    }

    public void hide() {
        if (bottomScroll != null) {
            bottomScroll.scrollTo(0, 0);
        }
        setVisibility(GONE);
    }

    private void fillContent(GiftTitleBean bean, String desc) {
        if (bean != null) {
            setTitleName(bean.title_name);
            setH5Link(bean.title_link);
            setReceiver(bean.title_receiver);
            setSender(bean.title_sender);
        }

        // Without a description the scroll area keeps only its base height, DisplayUtils.dip2px(42).
        if (TextUtils.isEmpty(desc)) {
            descView.setVisibility(GONE);
            ViewGroup.LayoutParams params = bottomScroll.getLayoutParams();
            params.height = DisplayUtils.dip2px(42);
            bottomScroll.setLayoutParams(params);
        } else {
            descView.setText(StringUtils.toDisplayText(desc));
            descView.setVisibility(VISIBLE);
            // Posted so the text has been measured first. Text taller than 39dp gives a fixed 82dp
            // area; shorter text gives the base 42dp plus its height, so 20dp of text gives 62dp.
            descView.post(new Runnable() {
                @Override
                public void run() {
                    if (isActivityGone()) {
                        return;
                    }
                    ViewGroup.LayoutParams params = bottomScroll.getLayoutParams();
                    int textHeight = descView.getMeasuredHeight();
                    if (textHeight > DisplayUtils.dip2px(39f)) {
                        params.height = DisplayUtils.dip2px(82);
                    } else {
                        params.height = DisplayUtils.dip2px(42) + textHeight;
                    }
                    bottomScroll.setLayoutParams(params);
                }
            });
        }
    }

    private void setTitleName(String title) {
        if (titleName != null) {
            titleName.setText(title);
        }
    }

    private void setH5Link(String h5Link) {
        if (h5Icon != null) {
            if (TextUtils.isEmpty(h5Link)) {
                // INVISIBLE keeps the icon's space, and openH5 ignores a hidden icon even when an
                // older tag remains.
                h5Icon.setVisibility(INVISIBLE);
            } else {
                h5Icon.setVisibility(VISIBLE);
                h5Icon.setTag(h5Link);
            }
        }
    }

    private void setReceiver(AuchorBean author) {
        if (receiverView != null) {
            // A person without a verified name is shown with the no-person text, and the null tag
            // then makes a tap on the row do nothing.
            if (author != null && !TextUtils.isEmpty(author.getVerifiedName())) {
                receiverView.setText(Html.fromHtml(StringUtils.getString(R.string.gift_title_receiver,
                         author.getVerifiedName())));
                // The tag carries the person for openReceiverProfile; setSender does the same for
                // openSenderProfile.
                receiverView.setTag(author);
            } else {
                receiverView.setText(Html.fromHtml(StringUtils.getString(R.string.gift_title_receiver,
                        StringUtils.getString(R.string.gift_title_no_person))));
                receiverView.setTag(null);
            }
        }
    }

    private void setSender(AuchorBean author) {
        if (senderView != null) {
            if (author != null && !TextUtils.isEmpty(author.getVerifiedName())) {
                senderView.setText(Html.fromHtml(StringUtils.getString(R.string.gift_title_sender,
                         author.getVerifiedName())));
                senderView.setTag(author);
            } else {
                senderView.setText(Html.fromHtml(StringUtils.getString(R.string.gift_title_sender,
                        StringUtils.getString(R.string.gift_title_no_person))));
                senderView.setTag(null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gift_title_top_layout:
                openH5();
                break;
            case R.id.gift_title_receiver_tv:
                openReceiverProfile();
                break;
            case R.id.gift_title_sender_tv:
                openSenderProfile();
                break;
            default:
                break;
        }
    }

    private void openH5() {
        // Taps within 500 ms of the last accepted one are dropped, and the time is recorded even
        // when the icon turns out to be hidden.
        if (System.currentTimeMillis() - lastClickTime < CLICK_INTERVAL) {
            return;
        }
        lastClickTime = System.currentTimeMillis();
        // isShown is false when the icon or any parent is not visible.
        if (h5Icon == null || !h5Icon.isShown() || h5Icon.getTag() == null) {
            return;
        }
        JumpUtils.H5Inner.create((String) h5Icon.getTag()).giftId(giftId).setLiveId(h5Param1).setAuthorId(h5Param2).start();
    }

    private void openReceiverProfile() {
        if (receiverView != null) {
            AuchorBean tag = (AuchorBean) receiverView.getTag();
            if (tag != null) {
                // Opens the tagged person's profile, then tells the listener that a user was
                // clicked.
                PersonalActivity.start(getContext(), tag.uid, "", 0);
                if (listener != null) {
                    listener.onUserClicked();
                }
            }
        }
    }

    private void openSenderProfile() {
        if (senderView != null) {
            AuchorBean tag = (AuchorBean) senderView.getTag();
            if (tag != null) {
                PersonalActivity.start(getContext(), tag.uid, "", 0);
                if (listener != null) {
                    listener.onUserClicked();
                }
            }
        }
    }

    private boolean isActivityGone() {
        if (getContext() == null) {
            return true;
        }
        if (getContext() instanceof Activity) {
            return ((Activity) getContext()).isFinishing();
        }
        return false;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The manager is shared, so this cancels whatever title request it currently holds.
        GiftTitleManager.getInstance().cancelRequest();
    }
}
