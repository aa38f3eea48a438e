/*
 * Binds one public room search result: the avatar, the name, the collect and heat counts, a
 * collect button whose look and enabled state follow isCollected, and a row background chosen by
 * position. Two listeners are attached once in the constructor. The button hands the room's prid
 * to the OnHolderClickListener given through setClickListener, and only for a logged-in user and
 * an uncollected room. The row opens the live room with fromTag and the bound position. Both
 * listeners read the room stored by bind, and fromTag stays "" until setFromTag is called.
 */
package com.bralefen.search.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.engine.glide.GlideImageLoader;
import com.bralefen.R;
import com.bralefen.bean.AnchorProomBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.network.HttpUtilsLite;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.ActivityJumpUtils;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;

/**
 * 搜索  公播结果
 */

public class SearchPublicRoomViewHolder extends RecyclerView.ViewHolder {

    private TextView roomNameView;

    private TextView collectView;

    private TextView heatView;
    //头像
    private ImageView avatarView;
    //整体背景
    private RelativeLayout itemLayout;
    //点击按钮边框
    private RelativeLayout actionLayout;
    /**
     * 按钮状态
     */
    private TextView stateView;
    private boolean isCompact;
    /**
     * Last bound room, null after a null bind; both listeners read it and do nothing while it is
     * null.
     */
    private AnchorProomBean room;
    /**
     * Adapter position recorded by bind and forwarded to the live-room jump.
     */
    private int position;
    /**
     * Receives button taps; while it is null, taps from a logged-in user have no effect.
     */
    private OnHolderClickListener clickListener;
    /**
     * Empty until setFromTag is called, then passed unchanged to the live-room jump.
     */
    private String fromTag="";
    private String source;

    public SearchPublicRoomViewHolder(View itemView, boolean isCompact) {
        super(itemView);
        this.isCompact = isCompact;
        itemLayout = itemView.findViewById(R.id.jO);
        avatarView = itemView.findViewById(R.id.IT);
        roomNameView = (TextView) itemView.findViewById(R.id.rT);
        collectView = (TextView) itemView.findViewById(R.id.qT);
        heatView = (TextView) itemView.findViewById(R.id.sT);
        actionLayout = itemView.findViewById(R.id.bO);
        stateView = itemView.findViewById(R.id.hY);

        // The button only reports the tap: the holder never changes isCollected or the button look
        // itself, so the row changes only when the adapter rebinds it with new data.
        actionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v != null && v.getContext() != null) {
                    Context context = v.getContext();
                    if (!UserUtilsLite.isLogin()) {
                        // A logged-out user goes to login; the context is cast to Activity, so the
                        // row must be hosted in an Activity.
                        ActivityJumpUtils.jumpLoginActivity((Activity) context);
                    } else {
                        // Collected rooms are filtered here as well as by bind disabling the
                        // button.
                        if (room != null && !room.isCollected && clickListener != null) {
                            clickListener.onRoomClick(room.prid);
                        }
                    }
                }
            }
        });
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Offline taps show a toast and stop before any navigation.
                if (!HttpUtilsLite.isNetworkAvailable(v.getContext())) {
                    ToastUtils.showToast(v.getContext(), StringUtils.getString(R.string.K7));
                    return;
                }
                if (room != null) {
                    // Navigation happens only from an Activity context; with any other context the
                    // tap has no effect.
                    if (v.getContext() instanceof Activity) {
                        ActivityJumpUtils.gotoPublicLivingRoomFromSearch(fromTag, (Activity) v.getContext(), room.liveid, position);
                    }
                }
            }
        });
    }

    public void setFromTag(String fromTag){
        this.fromTag=fromTag;
    }

    public void setClickListener(OnHolderClickListener clickListener){
        this.clickListener=clickListener;
    }

    /**
     * A null bean hides the row; otherwise every view is rewritten for reuse. source is stored,
     * and proomList_size is used only to choose the background.
     */
    void bind(AnchorProomBean proomBean, int position, String source, int proomList_size) {
        if (proomBean == null) {
            itemView.setVisibility(View.GONE);
        } else {
            this.position = position;
            this.source = source;
            itemView.setVisibility(View.VISIBLE);
            GlideImageLoader.Companion.getInstance().loadImage(proomBean.avatar, avatarView, com.bralefen.basecomponent.R.drawable.c);
            roomNameView.setText(proomBean.prname);
            // Each count is prefixed with its string resource and formatted by
            // NumberUtils.formatYi.
            collectView.setText(itemView.getContext().getString(R.string.mj) + NumberUtils.formatYi(proomBean.collect));
            heatView.setText(itemView.getContext().getString(R.string.nj) + NumberUtils.formatYi(proomBean.current_heat));

            // Uncollected rooms get an enabled N8 button with the state text shown; collected
            // rooms get a disabled, non-clickable M8 button with the text hidden, so its listener
            // cannot fire.
            if (!proomBean.isCollected) {
                actionLayout.setEnabled(true);
                actionLayout.setClickable(true);
                actionLayout.setBackgroundResource(R.drawable.N8);
                stateView.setVisibility(View.VISIBLE);
            } else {
                actionLayout.setEnabled(false);
                actionLayout.setClickable(false);
                actionLayout.setBackgroundResource(R.drawable.M8);
                stateView.setVisibility(View.GONE);
            }

            if (position == 0) {
                // Same four-way choice as the group rows: Q8 for a lone item, R8 for the first of
                // several, P8 for the last, and the G0 color for middle rows.
                if (position == proomList_size - 1) {
                    itemLayout.setBackgroundResource(R.drawable.Q8);
                } else {
                    itemLayout.setBackgroundResource(R.drawable.R8);
                }

            } else {
                if(position == proomList_size - 1){
                    itemLayout.setBackgroundResource(R.drawable.P8);
                } else {
                    itemLayout.setBackgroundColor(AppEnvLite.getContext().getResources().getColor(com.bralefen.resources.R.color.G0));
                }
            }
        }
        // Stored after the branch, so a null bind clears the room both listeners read.
        room = proomBean;
    }


    /**
     * Implemented by the owner to act on a collect tap; it receives the room's prid.
     */
    public interface OnHolderClickListener{
        void onRoomClick(String prid);
    }
}
