package com.bralefen.views.live;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.glide.GlideImageLoader;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.ClubBean;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.finder.event.FinderEventsManager;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;

/**
 * The host's bar at the top of a live room: avatar, name, a line of numbers (followers, watchers or
 * income, whichever the room told last) and a follow button that shows while the viewer does not
 * follow the host. A tap on the follow button follows the host (or asks the viewer to sign in);
 * the room hears of the follow and avatar taps through {@link OnHostFocusClickListener}.
 */
public class HostFocusView extends RelativeLayout implements View.OnClickListener {

    public interface OnHostFocusClickListener {
        void onFocusClick();

        void onAvatarClick();
    }

    private ImageView avatarView;
    private View contentView;
    private TextView nameView;
    private TextView infoView;
    private TextView followView;
    private TextView tipView;

    private LiveFeed feed;
    private AuchorBean author;
    private ClubBean clubBean;
    private boolean followed;
    private boolean showFollowButton = true;
    private boolean contentVisible = true;
    private ObjectAnimator followAnimator;
    private OnHostFocusClickListener listener;

    public HostFocusView(Context context) {
        this(context, null);
    }

    public HostFocusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HostFocusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        inflate(context, R.layout.view_live_host_focus, this);
        avatarView = findViewById(R.id.host_focus_avatar);
        contentView = findViewById(R.id.host_focus_content);
        nameView = findViewById(R.id.host_focus_name);
        infoView = findViewById(R.id.host_focus_info);
        followView = findViewById(R.id.host_focus_follow);
        tipView = findViewById(R.id.host_focus_tip);
        avatarView.setOnClickListener(this);
        nameView.setOnClickListener(this);
        followView.setOnClickListener(this);
    }

    public void setOnHostFocusClickListener(OnHostFocusClickListener listener) {
        this.listener = listener;
    }

    /** Shows the room's host; the watchers of the feed fill the number line until the room tells more. */
    public void bindFeed(LiveFeed feed) {
        this.feed = feed;
        setHost(feed != null ? feed.author : null, clubBean);
        if (feed != null && feed.watches > 0) {
            infoView.setText(String.valueOf(feed.watches));
        }
    }

    /** Shows the host and keeps the host's fans-group state (membership) for the tip. */
    public void setHost(AuchorBean author, ClubBean clubBean) {
        this.author = author;
        this.clubBean = clubBean;
        if (author == null) {
            return;
        }
        nameView.setText(author.getVerifiedName());
        GlideImageLoader.getInstance().load(author.avatar, avatarView, R.drawable.default_avatar);
        followed = author.followed;
        refresh();
    }

    public void setFollowed(boolean followed) {
        this.followed = followed;
        if (author != null) {
            author.followed = followed;
        }
        refresh();
    }

    public boolean isFollowed() {
        return followed;
    }

    public void showFollowButton(boolean show) {
        showFollowButton = show;
        refresh();
    }

    /** The follow button shows while the viewer, not the host, does not follow the host. */
    public void refresh() {
        boolean self = author != null && TextUtils.equals(author.getUid(), UserUtilsLite.getUserId());
        boolean show = showFollowButton && contentVisible && !followed && !self;
        if (followAnimator != null && followAnimator.isRunning()) {
            return;
        }
        followView.setAlpha(1f);
        followView.setVisibility(show ? VISIBLE : GONE);
    }

    public void setFocusNumber(String number) {
        infoView.setText(number);
    }

    public void updateWatch(String watches) {
        infoView.setText(watches);
    }

    public void setIncome(String income) {
        infoView.setText(income);
    }

    public void setMaxWidth(int maxWidth) {
        nameView.setMaxWidth(maxWidth);
    }

    /** On a cleared screen only the avatar stays. */
    public void setContentVisible(boolean visible) {
        contentVisible = visible;
        contentView.setVisibility(visible ? VISIBLE : GONE);
        if (!visible) {
            dismissTip();
        }
        refresh();
    }

    /** Fades the follow button out after a follow. */
    public void playFollowAnim() {
        if (followView.getVisibility() != VISIBLE) {
            return;
        }
        if (followAnimator != null) {
            followAnimator.cancel();
        }
        followAnimator = ObjectAnimator.ofFloat(followView, "alpha", 1f, 0f);
        followAnimator.setDuration(300);
        followAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                followAnimator = null;
                refresh();
            }
        });
        followAnimator.start();
    }

    /** Asks a follower who is not yet in the host's fans group to join it. */
    public void showFansGroupTip() {
        if (author == null || !followed || (clubBean != null && clubBean.isMember)) {
            return;
        }
        tipView.setVisibility(VISIBLE);
    }

    public void dismissTip() {
        tipView.setVisibility(GONE);
    }

    /** Ends the follow animation and the tip. */
    public void clearState() {
        if (followAnimator != null) {
            followAnimator.cancel();
            followAnimator = null;
        }
        dismissTip();
        refresh();
    }

    /** Empties the host's name, avatar and numbers for the next room. */
    public void reset() {
        clearState();
        nameView.setText("");
        infoView.setText("");
        avatarView.setImageResource(R.drawable.default_avatar);
        followView.setVisibility(GONE);
    }

    /** Forgets the room's host and feed. */
    public void clear() {
        reset();
        feed = null;
        author = null;
        clubBean = null;
        followed = false;
    }

    /** Same as {@link #clear()}, and later taps reach no listener. */
    public void release() {
        clear();
        listener = null;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.host_focus_follow) {
            if (!UserUtilsLite.isLogin()) {
                ActivityJumpUtils.jumpLoginActivity(getContext());
            } else if (author != null) {
                String liveId = feed != null ? feed.relateid : null;
                UserNetHelper.follow(author.uid, liveId);
                playFollowAnim();
                followed = true;
                author.followed = true;
                FinderEventsManager.reportFollow(author.uid, liveId, "直播间内",
                        feed != null ? feed.business_level_1 : "", feed != null ? feed.business_level_2 : "",
                        feed != null ? feed.business_level_3 : "");
            }
            if (listener != null) {
                listener.onFocusClick();
            }
        } else if (id == R.id.host_focus_avatar || id == R.id.host_focus_name) {
            if (listener != null) {
                listener.onAvatarClick();
            }
        }
    }

    // ---- The legacy party room's calls (LivePRoomBase) ----

    private boolean followChecked;

    public AuchorBean getAuthor() {
        return author;
    }

    /** In a party room the view shows the stage's default-mic anchor, without the room's numbers. */
    public void setPRoom(boolean pRoom) {
        infoView.setVisibility(pRoom ? GONE : VISIBLE);
    }

    /** The follow state of the shown anchor was looked up (or needs no look-up). */
    public void setFollowChecked(boolean checked) {
        this.followChecked = checked;
    }

    /** The follow button shows or not; without the fans-group entry its tip goes too. */
    public void setFollowButtonFansGroupVisibility(boolean followVisible, boolean fansGroupVisible) {
        showFollowButton(followVisible);
        if (!fansGroupVisible) {
            dismissTip();
        }
    }
}
