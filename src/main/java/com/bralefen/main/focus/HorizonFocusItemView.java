/*
 * One card in the horizontal follow row: a cover image that forwards taps to a Listener and a
 * follow button that sends a follow request for the feed's author. Child views are looked up in
 * onFinishInflate, so the card must be inflated from a layout that contains those ids. onClick
 * dispatches on the id of the tapped view. A successful follow hides the button, and a failed one
 * shows a toast.
 */
package com.bralefen.main.focus;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.bralefen.R;
import com.bralefen.bean.feed.BaseFeed;
import com.bralefen.bean.feed.LiveFeed;
import com.bralefen.main.FeedView;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.lidroid.xutils.BaseBean;

/**
 * 横向关注列表中的单项视图
 */
public class HorizonFocusItemView extends LinearLayout implements View.OnClickListener, FeedView {

    /**
     * Read by both click paths and returned by getFeed; while it is null, taps pass null to the
     * listener and follow does nothing.
     */
    private LiveFeed feed;
    private ImageView coverView;
    private TextView nameView;
    private TextView subtitleView;
    private View followButton;
    private Listener listener;

    public interface Listener{
        void onItemClick(View view, LiveFeed feed);
    }

    public HorizonFocusItemView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizonFocusItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        coverView = findViewById(R.id.c2);
        coverView.setOnClickListener(this);
        nameView = findViewById(R.id.sG);
        subtitleView = findViewById(R.id.rg0);
        followButton = findViewById(R.id.vh);
        followButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Cover taps go to the listener only when one is set; follow taps are handled inside the
        // card.
        if (id == R.id.c2) {
            if(listener != null){
                listener.onItemClick(v,feed);
            }
        } else if (id == R.id.vh) {
            followUser();
        }
    }

    private void followUser(){
        // No feed, no author or no uid means no request is sent and nothing changes on screen.
        if(feed == null || feed.author == null) return;
        String uid = feed.author.uid;
        if(uid == null) {
            return;
        }
        // The request carries the author uid, the feed's relateid and this class name as its
        // source.
        UserNetHelper.follow(uid, feed.relateid, "HorizonFocusItemView", new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean response) {

            }
            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                // On failure the button stays visible, so the user can tap it again.
                ToastUtils.show(getContext(), StringUtils.getString(R.string.H3), false);

            }
            // Runs on success; hiding the button removes the follow action from this card.
            @Override
            public void onResponse(BaseBean response) {
                //关注成功
                followButton.setVisibility(GONE);
            }
        });
    }

    @Override
    public BaseFeed getFeed() {
        return feed;
    }

}
