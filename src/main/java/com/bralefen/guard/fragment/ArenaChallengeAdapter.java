/*
 * Feeds challenge candidates from an ArenaChallengeBean into rows with an avatar, level, nickname,
 * score and power figure, plus a status badge and a challenge button. updateData keeps the latest
 * non-null bean and copies its user list into the adapter's own list. bind reads both: the list
 * for the row's fields and the bean's amount for the badge drawable. Taps on the challenge button
 * go to an OnChallengeListener with the row's user entry, and taps elsewhere on the row go to the
 * shared item click listener with the user's uid and a fixed source tag.
 */
package com.bralefen.guard.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.GlobalFunctionsLite;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.guard.callbacks.OnItemClickListener;
import com.bralefen.guard.model.ArenaChallengeBean;
import com.bralefen.views.GoldBorderRoundedView;

import java.util.ArrayList;
import java.util.List;

public class ArenaChallengeAdapter extends RecyclerView.Adapter<ArenaChallengeAdapter.ItemHolder> {
    /**
     * Last non-null bean given to updateData; bind reads only its amount field.
     */
    private ArenaChallengeBean bean;
    private OnChallengeListener challengeListener;
    /**
     * Owned by the adapter: updateData copies into it and never replaces it, so the holders'
     * lookups always go through this same list.
     */
    private List<ArenaChallengeBean.UserInfoListBean> items = new ArrayList<>();
    private OnItemClickListener itemClickListener;

    @Override
    public int getItemCount() {
        if (this.items == null || this.items.size() <= 0) {
            return 0;
        }
        return this.items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ItemHolder holder, int position) {
        holder.bind(position);
    }

    @Override
    @NonNull
    public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ItemHolder(View.inflate(parent.getContext(), R.layout.l9, null));
    }

    /**
     * A null bean leaves both the stored bean and the rows untouched but still triggers a refresh.
     * A bean with a null user list updates the amount-driven badges while keeping the old rows.
     */
    protected void updateData(ArenaChallengeBean newBean) {
        if (newBean != null) {
            this.bean = newBean;
        }
        if (!(this.items == null || newBean == null || newBean.userInfoList == null)) {
            this.items.clear();
            this.items.addAll(newBean.userInfoList);
        }
        notifyDataSetChanged();
    }

    public void setChallengeListener(OnChallengeListener challengeListener) {
        this.challengeListener = challengeListener;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    class ItemHolder extends RecyclerView.ViewHolder {
        private GoldBorderRoundedView avatar;
        private FrameLayout challengeButton;
        private ImageView iconView;
        private TextView levelView;
        private TextView nameView;
        private TextView powerView;
        /**
         * Row index saved by bind and used by both click handlers to fetch the entry.
         */
        private int position;
        private TextView scoreView;
        private TextView statusView;

        public ItemHolder(View itemView) {
            super(itemView);
            this.avatar = (GoldBorderRoundedView) itemView.findViewById(R.id.vl);
            this.levelView = (TextView) itemView.findViewById(R.id.Yx);
            levelView.setTypeface(GlobalFunctionsLite.getTypeface());
            this.nameView = (TextView) itemView.findViewById(R.id.vG);
            this.iconView = (ImageView) itemView.findViewById(R.id.Hr);
            this.scoreView = (TextView) itemView.findViewById(R.id.HS);
            this.powerView = (TextView) itemView.findViewById(R.id.Cg);
            this.challengeButton = (FrameLayout) itemView.findViewById(R.id.R6);
            this.statusView = (TextView) itemView.findViewById(R.id.S6);
            this.challengeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (challengeListener != null) {
                        // The entry is passed on even if null; only the row click below filters
                        // out null entries.
                        ArenaChallengeBean.UserInfoListBean item = items.get(position);
                        challengeListener.onChallengeClick(item);
                    }
                }
            });
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        ArenaChallengeBean.UserInfoListBean item = items.get(position);
                        if (item != null) {
                            itemClickListener.onItemClick(item.uid, "arena_challengewindow_othersinfo");
                        }
                    }
                }
            });
        }

        public void bind(int p) {
            this.position = p;
            ArenaChallengeBean.UserInfoListBean item = items.get(p);
            if (item != null) {
                // A throwaway AuchorBean carries just the avatar and equipments that setAvatar
                // needs.
                AuchorBean auchorBean = new AuchorBean();
                auchorBean.avatar = item.avatar;
                auchorBean.equipments = item.equipments;
                this.avatar.setAvatar(auchorBean, auchorBean.avatar, 0, null);
                this.levelView.setText("lv." + item.level);
                this.nameView.setText(item.nickname);
                this.scoreView.setText(item.score);
                this.powerView.setText("战斗力：" + item.pow);
                // K6 is used only when a bean has arrived and its amount is exactly -1. With no
                // bean yet, or any other amount such as 0 or 3, L6 is used.
                if (bean == null || bean.amount != -1) {
                    this.statusView.setBackgroundResource(R.drawable.L6);
                } else {
                    this.statusView.setBackgroundResource(R.drawable.K6);
                }
            }
        }
    }

    public interface OnChallengeListener {
        void onChallengeClick(ArenaChallengeBean.UserInfoListBean userInfoListBean);
    }
}
