/*
 * Shows a list of TV anchor rows in a RecyclerView and forwards follow-button taps to a listener.
 * setData swaps in the list and triggers a full redraw, and each row's TvHolderView.bind redraws
 * every view. The row at position 0 is drawn as the one now playing: grey background, a live badge
 * and no follow action. Every other row shows a start time and a follow button that is active only
 * while the anchor is not yet followed. Taps on that button reach OnTvItemClickListener through
 * the holder's onClick.
 */
package com.bralefen.dialog.livetv;

import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.bean.tv.TvAuchorBean;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.TextViewWithFont;

import java.util.List;
import java.util.TimeZone;

public class LiveTvAdapter extends RecyclerView.Adapter {

    /**
     * Held by reference as passed to setData; null means the adapter shows no rows.
     */
    private List<TvAuchorBean> beans;
    /**
     * May be null, in which case follow taps are ignored.
     */
    private OnTvItemClickListener listener;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever builds TvHolderView instances.
        bindHolder((TvHolderView) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The view type is ignored, since every row uses the same layout.
        return createHolder(viewGroup, i);
    }

    public TvHolderView createHolder(ViewGroup viewGroup, int i) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.live_tv_room_item, null);
        TvHolderView viewHolder = new TvHolderView(view);
        return viewHolder;
    }

    public void bindHolder(TvHolderView holder, int position) {
        // With no data there is nothing to bind; getItemCount also reports 0 in this case.
        if (beans == null) {
            return;
        }
        TvAuchorBean bean = beans.get(position);
        // A null entry is skipped, so the recycled holder keeps whatever it showed before.
        if (bean != null) {
            holder.bind(bean, position);
        }
    }

    @Override
    public int getItemCount() {
        return beans != null ? beans.size() : 0;
    }


    public void setData(List<TvAuchorBean> beanList) {
        beans = beanList;
        // Redraws every row, with no item-level diff.
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnTvItemClickListener listener) {
        this.listener = listener;
    }

    /**
     * Called with a row's bean when the follow button of a row other than position 0 is tapped.
     */
    public interface OnTvItemClickListener {
        void onItemClick(TvAuchorBean bean);
    }

    /**
     * Holders are recycled, so bind sets the visibility, text and enabled state of every view each
     * time rather than relying on what the layout starts with.
     */
    public class TvHolderView extends RecyclerView.ViewHolder implements View.OnClickListener {
        /**
         * The bean from the last bind call, which onClick passes to the listener.
         */
        private TvAuchorBean bean;
        private GoldBorderRoundedView headerView;
        private TextView cateView;
        private TextViewWithFont nameView, stateView;
        private TextView stateTimeView;
        private TextView labelView1, labelView2, labelView3;
        private Button followButton;
        private SimpleDraweeView channelIconView;
        private LinearLayout labelLayout;
        private View lineView;

        public TvHolderView(View itemView) {
            super(itemView);
            headerView = (GoldBorderRoundedView) itemView.findViewById(R.id.user_header_view);
            cateView = (TextView) itemView.findViewById(R.id.live_tv_cate);
            nameView = (TextViewWithFont) itemView.findViewById(R.id.txt_username);
            stateView = (TextViewWithFont) itemView.findViewById(R.id.tv_state);
            stateTimeView = (TextView) itemView.findViewById(R.id.tv_state_time);
            labelView1 = (TextView) itemView.findViewById(R.id.live_tv_label1);
            labelView2 = (TextView) itemView.findViewById(R.id.live_tv_label2);
            labelView3 = (TextView) itemView.findViewById(R.id.live_tv_label3);
            followButton = (Button) itemView.findViewById(R.id.live_tv_item_follow);
            channelIconView = (SimpleDraweeView) itemView.findViewById(R.id.channel_icon);
            labelLayout = (LinearLayout) itemView.findViewById(R.id.live_tv_label_layout);
            lineView = (View) itemView.findViewById(R.id.live_tv_item_line);
        }

        @Override
        public void onClick(View v) {
            // Ignores taps before the first bind or when no listener is set.
            if (listener != null && bean != null) {
                listener.onItemClick(bean);
            }
        }

        public void bind(TvAuchorBean bean, int position) {
            this.bean = bean;
            // Uses the enclosing adapter's item count, so with 5 items only position 4 hides its
            // separator line.
            if (position == getItemCount() - 1) {
                lineView.setVisibility(View.GONE);
            } else {
                lineView.setVisibility(View.VISIBLE);
            }
            // The first item is the one currently playing
            if (position == 0) {
                // The follow button on the playing row shows a badge instead; its click listener
                // is removed so that a recycled holder which earlier bound another row no longer
                // fires.
                itemView.setBackgroundColor(Color.parseColor("#f9f9f9"));
                followButton.setEnabled(false);
                followButton.setOnClickListener(null);
                followButton.setBackgroundResource(R.drawable.ggzb_lab_live);
                stateView.setText(StringUtils.getString(R.string.playing));
                stateView.setVisibility(View.VISIBLE);
                stateTimeView.setVisibility(View.GONE);
            } else {
                itemView.setBackgroundColor(Color.WHITE);
                followButton.setBackgroundResource(R.drawable.btn_live_tv_item_follow_selector);
                followButton.setEnabled(true);
                followButton.setClickable(true);
                // Reattached here because the position-0 branch clears it on holders that get
                // reused for later rows.
                followButton.setOnClickListener(this);
                stateView.setVisibility(View.GONE);
                // startime is in seconds and is scaled to milliseconds; for example 3600 becomes
                // 3,600,000 ms, which is 01:00 UTC, then shown in the device's time zone.
                stateTimeView.setText(TimeUtils.format(bean.startime * 1000L, "HH:mm", TimeZone.getDefault()));
                stateTimeView.setVisibility(View.VISIBLE);
            }
            headerView.setData(bean, null, 0, 0);
            cateView.setText(bean.live_cate);
            nameView.setText(bean.getVerifiedName());
            cateView.setText(bean.live_cate);
            if (bean.labels != null && bean.labels.size() > 0) {
                // The label count picks how many of the three label views are shown.
                switch (bean.labels.size()) {
                    case 1:
                        labelView1.setVisibility(View.VISIBLE);
                        labelView2.setVisibility(View.GONE);
                        labelView3.setVisibility(View.GONE);
                        labelView1.setText(bean.labels.get(0));
                        break;
                    case 2:
                        labelView1.setVisibility(View.VISIBLE);
                        labelView2.setVisibility(View.VISIBLE);
                        labelView3.setVisibility(View.GONE);
                        labelView1.setText(bean.labels.get(0));
                        labelView2.setText(bean.labels.get(1));
                        break;
                    // Covers three or more labels, and only the first three are shown; with 5
                    // labels, indexes 3 and 4 are dropped.
                    default:
                        labelView1.setVisibility(View.VISIBLE);
                        labelView2.setVisibility(View.VISIBLE);
                        labelView3.setVisibility(View.VISIBLE);
                        labelView1.setText(bean.labels.get(0));
                        labelView2.setText(bean.labels.get(1));
                        labelView3.setText(bean.labels.get(2));
                        break;
                }
                labelLayout.setVisibility(View.VISIBLE);
            } else {
                // A null or empty label list hides the whole label row.
                labelView1.setVisibility(View.GONE);
                labelView2.setVisibility(View.GONE);
                labelView3.setVisibility(View.GONE);
                labelLayout.setVisibility(View.GONE);
            }
            // Whether the channel icon shows depends on live_cate being non-empty, not on icon;
            // icon only decides whether an image is loaded.
            if (TextUtils.isEmpty(bean.live_cate)) {
                channelIconView.setVisibility(View.GONE);
            } else {
                channelIconView.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(bean.icon)) {
                    channelIconView.setBackgroundColor(0);
                    FrescoImageLoader.getInstance().loadImage(channelIconView, bean.icon);
                } else {
                    // Clears any image left on a recycled view when this row has no icon URL.
                    channelIconView.setImageURI((Uri) null);
                }
            }
            // Runs after the position branch and overrides it, so a followed anchor's button is
            // disabled even on a normal row.
            if (bean.followed || position == 0) {
                followButton.setEnabled(false);
                followButton.setClickable(false);
            } else {
                followButton.setEnabled(true);
                followButton.setClickable(true);
            }
        }
    }


}
