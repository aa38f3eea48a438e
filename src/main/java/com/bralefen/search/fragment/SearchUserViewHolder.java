/*
 * Binds one user search result. A static gold-border avatar or an animated live avatar is shown
 * depending on living status, along with the name, uid, fan count, optional verify text, a type
 * badge and a follow button. Listeners are attached only when isCompact is true, which the
 * one-argument constructor passes. The follow button sends follow or unfollow through
 * UserNetHelper and logs a FinderEventsManager event, and the row opens either the live room or
 * the personal page. Both paths then report the click to the search REPORT_CLICK endpoint with the
 * keyword and position from the latest bind.
 */
package com.bralefen.search.fragment;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.finder.event.FinderEventsManager;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.user.ActivitySearch;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.user.net.UserNetHelper;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.NumberUtils;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.LivePowerRoundedView;
import com.bralefen.views.nicenumber.From;
import com.bralefen.views.nicenumber.UidView;

/**
 * 搜索 - 个人
 */

public class SearchUserViewHolder extends RecyclerView.ViewHolder {
    public TextView followView;
    public TextView verifyTextView;
    public RelativeLayout followLayout;
    public TextView nameView;
    public UidView uidView;
    public TextView typeView;
    public TextView fansView;

    private ImageView verifyIcon;
    private LivePowerRoundedView livePowerView;
    /**
     * Last bound user; null after a null bind, which makes both listeners do nothing.
     */
    private AuchorBean anchor;
    private int position;
    private GoldBorderRoundedView goldBorderView;
    /**
     * Empty until setSearchTag is called; passed to the live-room jump.
     */
    private String searchTag = "";
    /**
     * Keyword from the latest bind, sent with every click report.
     */
    private String keyword;

    /**
     * Delegates with isCompact true, so holders built this way always get both listeners.
     */
    public SearchUserViewHolder(View itemView) {
        this(itemView, true);
    }

    public SearchUserViewHolder(View itemView, boolean isCompact) {
        super(itemView);
        goldBorderView = itemView.findViewById(R.id.wT);
        livePowerView = itemView.findViewById(R.id.zz);
        nameView = (TextView) itemView.findViewById(R.id.yT);
        verifyTextView = itemView.findViewById(R.id.uT);
        fansView = itemView.findViewById(R.id.vT);
        verifyIcon = itemView.findViewById(R.id.pT);
        followLayout = itemView.findViewById(R.id.zh);
        followView = (TextView) itemView.findViewById(R.id.hY);
        typeView = itemView.findViewById(R.id.KY);
        uidView = itemView.findViewById(R.id.Pa0);
        // With isCompact false no listeners are attached and the row is display-only.
        if (isCompact){
            followLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v != null && v.getContext() != null) {
                        Context context = v.getContext();
                        if (!UserUtilsLite.isLogin()) {
                            // The context is cast to Activity, so the row must be hosted in an
                            // Activity for the login redirect.
                            ActivityJumpUtils.jumpLoginActivity((Activity) context);
                        } else {
                            if (anchor != null) {
                                // The choice reads anchor.followed as bound; the holder does not
                                // flip it after the request, so the button state changes only on
                                // the next bind.
                                if(anchor.followed){
                                    UserNetHelper.unfollow(anchor.uid);
                                    FinderEventsManager.onUnfollow(anchor.uid, "", "搜索结果页");
                                }else{
                                    UserNetHelper.follow(anchor.uid, "0");
                                    FinderEventsManager.onFollow(anchor.uid, "", "搜索结果页","","","");
                                }
                                // The click report is sent for follow and unfollow taps alike,
                                // with type "user", the bound position, the display name and the
                                // uid.
                                sendSearchRequest(keyword, "user", position, anchor.getVerifiedName(), anchor.getUid());
                            }
                        }
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (anchor != null) {
                        // Any non-zero living value counts as live and opens the live room with
                        // searchTag; zero opens the personal page.
                        if (anchor.living != 0) {
                            ActivitySearch.jumpToLive(searchTag, v.getContext(), anchor.uid, "", "search");
                        } else {
                            PersonalActivity.start(v.getContext(), anchor.uid, "search", 0);
                        }
                        sendSearchRequest(keyword, "user", position, anchor.getVerifiedName(), anchor.getUid());
                    }
                }
            });
        }
    }

    /**
     * Builds a request to REPORT_CLICK with keyword, type, position and content as GET parameters,
     * adds resid only when it is non-empty, and runs it asynchronously without reading the reply.
     * The position parameter hides the field, and callers pass the field, so position 3 is sent as
     * "3".
     */
    private void sendSearchRequest(String key,String type,int position,String content,String resid){
        HttpRequest request = new ModelRequest<>(HttpConstant.SEARCH.REPORT_CLICK,null);
        request.addGetParameter("keyword",key);
        request.addGetParameter("type",type);
        request.addGetParameter("position",String.valueOf(position));
        request.addGetParameter("content",content);
        if(!TextUtils.isEmpty(resid)){
            request.addGetParameter("resid",resid);
        }
        HttpClient.executeAsync(request);
    }

    /**
     * Re-enables the follow button with N8 and the given text whatever the bound user's followed
     * state is; the next bind overwrites it.
     */
    public void showFollowText(String text){
        followLayout.setEnabled(true);
        followLayout.setClickable(true);
        followLayout.setBackgroundResource(R.drawable.N8);
        followView.setVisibility(View.VISIBLE);
        followView.setText(text);
    }

    public void setSearchTag(String searchTag) {
        this.searchTag = searchTag;
    }

    /**
     * A null bean hides the row; otherwise every view is rewritten so a recycled holder shows
     * nothing from its previous user. position and keyword are stored for the click reports.
     */
    public void bind(AuchorBean bean,int position,String keyword){
        if (bean == null) {
            itemView.setVisibility(View.GONE);
        } else {
            this.position = position;
            this.keyword=keyword;
            itemView.setVisibility(View.VISIBLE);
            // living == 0 shows the gold-border avatar; any other value shows the live avatar
            // animating via setPlaying(true, 1.15f). Each branch hides the other view, so a
            // recycled holder never shows both.
            if (bean.living == 0) {
                goldBorderView.setVisibility(View.VISIBLE);
                livePowerView.setVisibility(View.GONE);
                goldBorderView.setAvatar(bean, bean.avatar, 0, null);
            } else {
                livePowerView.setVisibility(View.VISIBLE);
                livePowerView.setAuchor(bean);
                livePowerView.setPlaying(true, 1.15f);
                goldBorderView.setVisibility(View.GONE);
            }
            nameView.setText(bean.getVerifiedName());
            uidView.bindUid(bean, From.Search);
            // The fan count prefix is a fixed string rather than a resource, followed by formatYi
            // of followers.
            fansView.setText("粉丝 " + NumberUtils.formatYi(bean.followers));

            // 个人信息文字
            if (TextUtils.isEmpty(bean.channel_verify_text)) {
                // The icon and text are shown or hidden together, based only on whether
                // channel_verify_text is empty.
                verifyIcon.setVisibility(View.GONE);
                verifyTextView.setVisibility(View.GONE);
            } else {
                verifyIcon.setVisibility(View.VISIBLE);
                verifyTextView.setVisibility(View.VISIBLE);
                verifyTextView.setText(bean.channel_verify_text);
            }

            // The type badge shows only when type is exactly "1"; TextUtils.equals treats a null
            // type as not equal.
            if (TextUtils.equals(bean.type, "1")) {
                typeView.setVisibility(View.VISIBLE);
            } else {
                typeView.setVisibility(View.GONE);
            }

            if (!bean.followed) {
                // Unfollowed users get an enabled N8 button with its text; followed users get a
                // disabled, non-clickable M8 button with the text hidden.
                followLayout.setEnabled(true);
                followLayout.setClickable(true);
                followLayout.setBackgroundResource(R.drawable.N8);
                followView.setVisibility(View.VISIBLE);
            } else {
                followLayout.setEnabled(false);
                followLayout.setClickable(false);
                followLayout.setBackgroundResource(R.drawable.M8);
                followView.setVisibility(View.GONE);
            }

            // 自己不能关注自己
            if(TextUtils.equals(UserUtilsLite.getUserId(),bean.uid)){
                // Runs after the followed branch and overrides it for the signed-in user's own
                // row; clickable is left as that branch set it, but a disabled view still does not
                // fire its click listener.
                followLayout.setEnabled(false);
                followLayout.setBackgroundResource(R.drawable.M8);
                followView.setVisibility(View.GONE);
            }
        }
        // Stored after the branch, so a null bind clears the user both listeners read.
        anchor = bean;
    }
}
