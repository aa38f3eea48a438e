/*
 * Backs the arena ranking list as a RecyclerListViewWrapper.RefreshAdapter, overriding its
 * refreshData, appendData and data-count and data-holder hooks. Rank entries from each
 * ArenaHomeBean page are kept in one list: refreshData replaces its contents, appendData adds to
 * the end, and prependItems puts earlier entries in front. Each row shows a rank badge or number,
 * avatar, level, name, score, power and an optional reward icon and text. The current user's row
 * is tinted and can be located with getCurrentUserPosition. Reward taps and row taps are forwarded
 * to their listeners using the holder's live adapter position.
 */
package com.bralefen.guard.fragment;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.engine.glide.GlideImageLoader;
import com.bralefen.GlobalFunctionsLite;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.guard.callbacks.OnClickRewardListener;
import com.bralefen.guard.callbacks.OnItemClickListener;
import com.bralefen.guard.model.ArenaHomeBean;
import com.bralefen.guard.model.ArenaRankListBean;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.views.GoldBorderRoundedView;

import java.util.ArrayList;
import java.util.List;

public class ArenaHomeAdapter extends RecyclerListViewWrapper.RefreshAdapter<ArenaHomeBean, ArenaHomeBean> {
    private OnClickRewardListener rewardListener;
    private OnItemClickListener itemClickListener;
    /**
     * prependItems replaces this with a new list, so code must read the field each time rather
     * than keep a reference to it.
     */
    private List<ArenaRankListBean> items = new ArrayList<>();

    @Override
    protected void appendData(ArenaHomeBean feedsBeans) {
        // A null page or a page without a list adds nothing, but the whole list is still redrawn.
        if (!(this.items == null || feedsBeans == null || feedsBeans.list == null)) {
            this.items.addAll(feedsBeans.list);
        }
        notifyDataSetChanged();
    }

    @Override
    protected void refreshData(ArenaHomeBean feedsBeans) {
        // The list is cleared only when the new page has one, so a page without a list keeps the
        // old ranking on screen.
        if (!(this.items == null || feedsBeans == null || feedsBeans.list == null)) {
            this.items.clear();
            this.items.addAll(0, feedsBeans.list);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getDataCount() {
        if (this.items == null || this.items.size() <= 0) {
            return 0;
        }
        return this.items.size();
    }

    @Override
    public int getDataViewType(int position) {
        return 0;
    }

    @Override
    protected void onBindDataViewHolder(FeedViewHolder holder, int position) {
        ((ItemHolder) holder).bind(position);
    }

    @Override
    protected FeedViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        return new ItemHolder(View.inflate(parent.getContext(), R.layout.n9, null));
    }

    // Scroll position that brings the current user's row near the top; -1 for an empty list.
    public int getCurrentUserPosition() {
        if (this.items == null || this.items.isEmpty()) {
            return -1;
        }
        // Stays -1 when the user is not in the list, which then falls into the first branch below
        // and yields 0.
        int index = -1;
        int i = 0;
        while (true) {
            if (i >= this.items.size()) {
                break;
            }
            ArenaRankListBean item = this.items.get(i);
            if (item != null && TextUtils.equals(item.uid, UserUtilsLite.getUserId())) {
                index = i;
                break;
            }
            i++;
        }
        // With 20 rows: a user at index 1 gives 0, and a user at index 10 gives 8, leaving two
        // rows above them. A user at index 17 or later, the last three rows, gives 20, the list
        // size.
        if (index < 2) {
            return 0;
        }
        if (index >= this.items.size() - 3) {
            return this.items.size();
        }
        return index - 2;
    }

    public void prependItems(List<ArenaRankListBean> newItems) {
        if (newItems != null && newItems.size() != 0) {
            // A new list holds the new entries first and the existing rows after them in their old
            // order. Rank numbers come from each item's own position field, not its index, so only
            // an insertion is reported and the shifted rows need no rebinding.
            ArrayList<ArenaRankListBean> result = new ArrayList<>();
            this.items.size();
            result.addAll(newItems);
            result.addAll(this.items);
            this.items = result;
            // For example, prepending 5 entries to 20 reports rows 0 to 4 as new, and the old rows
            // move to 5 to 24.
            notifyItemRangeInserted(0, newItems.size());
        }
    }

    public ArenaHomeAdapter(AdapterLoadingView.Listener loadListener, Context context) {
        super(loadListener, context);
    }

    public void setRewardListener(OnClickRewardListener rewardListener) {
        this.rewardListener = rewardListener;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    private class ItemHolder extends FeedViewHolder {
        private GoldBorderRoundedView avatar;
        private ImageView iconView;
        private TextView levelView;
        private TextView nameView;
        private TextView powerView;
        private TextView rankView;
        private LinearLayout rewardLayout;
        private ImageView rewardIconView;
        private TextView rewardTextView;
        private TextView scoreView;

        public ItemHolder(View itemView) {
            super(itemView);
            this.rankView = (TextView) itemView.findViewById(R.id.NM);
            this.rankView.setTypeface(GlobalFunctionsLite.getTypeface());
            this.avatar = (GoldBorderRoundedView) itemView.findViewById(R.id.vl);
            this.levelView = (TextView) itemView.findViewById(R.id.Yx);
            this.levelView.setTypeface(GlobalFunctionsLite.getTypeface());
            this.nameView = (TextView) itemView.findViewById(R.id.vG);
            this.iconView = (ImageView) itemView.findViewById(R.id.Hr);
            this.scoreView = (TextView) itemView.findViewById(R.id.HS);
            this.powerView = (TextView) itemView.findViewById(R.id.Cg);
            this.rewardIconView = (ImageView) itemView.findViewById(R.id.qQ);
            this.rewardTextView = (TextView) itemView.findViewById(R.id.sQ);
            this.rewardLayout = (LinearLayout) itemView.findViewById(R.id.rQ);
            this.rewardLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The holder's current adapter position follows rows shifted by prependItems.
                    if (rewardListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        // Unlike the row tap below, a null entry is still passed to the reward
                        // listener.
                        ArenaRankListBean item = items.get(getAdapterPosition());
                        rewardListener.onClickReward(item);
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A holder without a valid adapter position reports NO_POSITION, and such taps
                    // are ignored instead of indexing the list.
                    if (itemClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                        ArenaRankListBean item = items.get(getAdapterPosition());
                        if (item != null) {
                            itemClickListener.onItemClick(item.uid, "arena_home_othersinfo");
                        }
                    }
                }
            });
        }

        public void bind(int p) {
            ArenaRankListBean item = items.get(p);
            if (item != null) {
                // The current user's row gets a faint translucent tint. Every other row is reset
                // to transparent so recycled views do not keep the tint.
                if (TextUtils.equals(item.uid, UserUtilsLite.getUserId())) {
                    this.itemView.setBackgroundColor(Color.parseColor("#0AFFFFFF"));
                } else {
                    this.itemView.setBackgroundColor(0);
                }
                // item.position is the zero-based rank. Positions 0 to 2 get their own badge
                // drawables, with the text cleared of any number left by recycling. Other
                // positions show the number, for example position 3 shows "4".
                switch (item.position) {
                    case 0:
                        this.rankView.setBackgroundResource(R.drawable.B6);
                        this.rankView.setText("");
                        break;
                    case 1:
                        this.rankView.setBackgroundResource(R.drawable.C6);
                        this.rankView.setText("");
                        break;
                    case 2:
                        this.rankView.setBackgroundResource(R.drawable.D6);
                        this.rankView.setText("");
                        break;
                    default:
                        // Clearing the background removes a badge left behind by a recycled
                        // top-three row.
                        this.rankView.setBackground(null);
                        this.rankView.setText(String.valueOf(item.position + 1));
                        break;
                }
                // The AuchorBean is built only to hand the avatar and equipments to setAvatar.
                AuchorBean auchorBean = new AuchorBean();
                auchorBean.avatar = item.avatar;
                auchorBean.equipments = item.equipments;
                this.avatar.setAvatar(auchorBean, auchorBean.avatar, 0, null);
                this.levelView.setText("lv." + item.level);
                this.nameView.setText(item.nickname);
                this.scoreView.setText(item.score);
                this.powerView.setText("战斗力：" + item.pow);
                // The icon is hidden when its value is empty or the literal "icon". Otherwise it
                // loads with G6 passed for both drawable arguments.
                if (TextUtils.isEmpty(item.rewardIcon) || TextUtils.equals("icon", item.rewardIcon)) {
                    this.rewardIconView.setVisibility(View.GONE);
                } else {
                    this.rewardIconView.setVisibility(View.VISIBLE);
                    GlideImageLoader.Companion.getInstance().loadImageWithPlaceholder(item.rewardIcon, this.rewardIconView, GlideImageLoader.ImageFitType.CenterCrop, R.drawable.G6, R.drawable.G6);
                }
                // The text follows the same rule against its own fixed literal. Visibility is set
                // on both branches, so recycled rows never keep a stale state.
                if (TextUtils.isEmpty(item.rewardText) || TextUtils.equals("奖励描述", item.rewardText)) {
                    this.rewardTextView.setVisibility(View.GONE);
                    return;
                }
                this.rewardTextView.setVisibility(View.VISIBLE);
                this.rewardTextView.setText(item.rewardText);
            }
        }
    }
}
