package com.bralefen.main.feed.empty;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bralefen.bean.RecommendFollowFeed;
import com.bralefen.main.feed.linear.RecommendFollowView;

/**
 * The focus list's empty state: a text and a button whose tap is reported to the {@link Listener}
 * with the empty state's type (0 asks for the people to follow, 1 for the live tab).
 */
public class FeedEmptyView extends LinearLayout {

    /** Told of a tap on the empty state's button. */
    public interface Listener {
        void onEmptyClick(View view, int type);
    }

    public final TextView emptyText;
    public final TextView actionButton;
    private Listener listener;
    private RecommendFollowView.Listener followListener;
    private int type;
    private int userState;
    private RecommendFollowView recommendView;

    public FeedEmptyView(Context context) {
        this(context, null);
    }

    public FeedEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        float density = context.getResources().getDisplayMetrics().density;
        setPadding(0, (int) (120 * density), 0, 0);
        emptyText = new TextView(context);
        emptyText.setGravity(Gravity.CENTER);
        emptyText.setText("暂无关注动态");
        addView(emptyText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        actionButton = new TextView(context);
        actionButton.setGravity(Gravity.CENTER);
        actionButton.setText("去看看");
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        buttonParams.topMargin = (int) (12 * density);
        addView(actionButton, buttonParams);
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onEmptyClick(FeedEmptyView.this, type);
                }
            }
        });
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** For the users recommended on the empty state: their avatar taps and exposures. */
    public void setListener(RecommendFollowView.Listener followListener) {
        this.followListener = followListener;
    }

    /** The empty state the button reports (see {@link Listener}). */
    public void setType(int type) {
        this.type = type;
    }

    /** The viewer's state (UserUtilsLite.getUserState: 1 signed in, 0 a guest). */
    public void setUserState(int userState) {
        this.userState = userState;
    }

    /**
     * The empty state of this type (see {@link Listener}) and its text: a guest is asked to sign in,
     * a viewer who follows nobody is told so, else that the followed users have posted nothing.
     */
    public void bindEmptyState(int type, int recommendNum, int followings) {
        setType(type);
        if (userState == 0) {
            emptyText.setText("登录后查看关注动态");
        } else if (followings == 0) {
            emptyText.setText(recommendNum > 0 ? "还没有关注的人，看看为你推荐的" + recommendNum + "位" : "暂无关注动态");
        } else {
            emptyText.setText("你关注的" + followings + "人暂无动态");
        }
    }

    /** The recommended users under the empty state (none: the card goes). */
    public void setRecommendFeed(RecommendFollowFeed feed, int followCount) {
        if (feed == null) {
            if (recommendView != null) {
                recommendView.setVisibility(GONE);
            }
            return;
        }
        if (recommendView == null) {
            recommendView = new RecommendFollowView(getContext());
            addView(recommendView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        recommendView.setListener(followListener);
        feed.setFollowCount(followCount);
        recommendView.bindFeed(feed, 0);
        recommendView.setVisibility(VISIBLE);
    }

    /** Back to the first empty state. */
    public void reset() {
        type = 0;
    }
}
