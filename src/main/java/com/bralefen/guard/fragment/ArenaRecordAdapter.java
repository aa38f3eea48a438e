/*
 * Shows arena battle records in a RecyclerView, with full rows for battles and one plain text row
 * as a footer notice. updateRecords copies the rows from an ArenaRecordBean and keeps that bean
 * for its season and daily-limit fields. Once 49 or more rows are present, it appends a shared
 * footer entry of type 1. getItemViewType maps type 0 to an ItemHolder and other types to a bare
 * BaseHolder. ItemHolder.bind stores the row position for its two click listeners and fills in the
 * score, avatar, level, name, relative time (measured against the value given to setCurrentTime)
 * and the revenge button state. A revenge tap checks the off season, then the daily limit, then
 * whether the row was already revenged, before it calls OnFuChouListener.onRevenge.
 */
package com.bralefen.guard.fragment;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.GlobalFunctionsLite;
import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.env.AppEnvLite;
import com.bralefen.guard.callbacks.OnItemClickListener;
import com.bralefen.guard.model.ArenaRecordBean;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.views.GoldBorderRoundedView;

import java.util.ArrayList;
import java.util.List;

public class ArenaRecordAdapter extends RecyclerView.Adapter<ArenaRecordAdapter.BaseHolder> {
    private OnFuChouListener revengeListener;
    private OnItemClickListener itemClickListener;
    /**
     * Last non-null bean passed to updateRecords; a later null call keeps it, and both the revenge
     * click checks and the button greying read its offSeason and amount.
     */
    private ArenaRecordBean recordInfo;
    /**
     * Rows behind the list, rebuilt by updateRecords and indexed by adapter position in
     * getItemViewType, bind and both click handlers.
     */
    private List<ArenaRecordBean.UserInfoListBean> records = new ArrayList<>();
    /**
     * Reference time handed to TimeUtils.formatTime together with each row's addTime; it stays 0
     * until setCurrentTime is called.
     */
    private long currentTime;

    public interface OnFuChouListener {
        // 我要复仇
        void onRevenge(ArenaRecordBean.UserInfoListBean bean);

        // 返回下个赛季开启倒计时文案
        String getNextSeasonCountdown();
    }

    @Override
    public int getItemCount() {
        if (records == null || records.size() <= 0){
            return 0;
        }
        return records.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The footer entry has type 1, so it gets the text holder; any type other than 0 also
        // falls into the footer branch of onCreateViewHolder.
        return records.get(position).type;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseHolder holder, int position) {
        holder.bind(position);
    }

    @NonNull
    @Override
    public BaseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 inflates the record row; every other type builds a centered 60dp-high notice
        // TextView wrapped in a BaseHolder, whose bind does nothing.
        if (viewType == 0){
            View view = View.inflate(parent.getContext(), R.layout.item_arena_record, null);
            return new ItemHolder(view);
        }else{
            // 底部提示语
            TextView view = new TextView(parent.getContext());
            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(60.0F)));
            view.setGravity(Gravity.CENTER);
            view.setText("仅显示本赛季最近50条记录");
            view.setTextColor(AppEnvLite.getContext().getResources().getColor(com.bralefen.resources.R.color.arena_record_footer_text));
            view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);

            return new BaseHolder(view);
        }

    }

    /**
     * 绑定数据
     */
    protected void updateRecords(ArenaRecordBean recordInfo) {
        // A null argument keeps the previous recordInfo and leaves records untouched, but
        // notifyDataSetChanged below still runs.
        if (recordInfo != null){
            this.recordInfo = recordInfo;
        }

        if (records != null && recordInfo != null && recordInfo.userInfoList != null){
            records.clear();

            records.addAll(recordInfo.userInfoList);

            // 记录较多时在末尾追加提示条目
            if (this.records.size() >= 49){
                this.records.add(footerItem);
            }
        }

        notifyDataSetChanged();
    }

    /**
     * Single footer row reused across updates, created in the constructor with type 1 so
     * getItemViewType routes it to the text holder.
     */
    ArenaRecordBean.UserInfoListBean footerItem;
    public ArenaRecordAdapter(){
        footerItem = new ArenaRecordBean.UserInfoListBean();
        footerItem.type = 1;
    }

    public void setRevengeListener(OnFuChouListener listener) {
        this.revengeListener = listener;
    }

    public void setItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }

    class BaseHolder extends RecyclerView.ViewHolder{
        public BaseHolder(@NonNull View itemView) {
            super(itemView);
        }

        /**
         * Left empty for the footer notice, which has no data to bind; ItemHolder overrides it.
         */
        public void bind(int position) {

        }
    }

    class ItemHolder extends BaseHolder {
        private GoldBorderRoundedView avatarView;
        private TextView nameText;
        private TextView timeText;
        private TextView scoreText;
        private ImageView beHitIcon;
        private TextView revengeButton;
        private TextView levelText;

        /**
         * Adapter position of the row last bound to this holder; the listeners, registered once in
         * the constructor, read it to find the current bean.
         */
        private int position;

        public ItemHolder(View view) {
            super(view);
            scoreText = view.findViewById(R.id.item_arena_record_score);
            avatarView = view.findViewById(R.id.item_arena_record_avatar);
            levelText = view.findViewById(R.id.item_arena_record_level);
            levelText.setTypeface(GlobalFunctionsLite.getTypeface());
            nameText = view.findViewById(R.id.item_arena_record_nickname);
            beHitIcon = view.findViewById(R.id.item_arena_record_be_hit);
            timeText = view.findViewById(R.id.item_arena_record_time);
            revengeButton = view.findViewById(R.id.item_arena_record_revenge);
            revengeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (revengeListener != null){
                        ArenaRecordBean.UserInfoListBean bean = records.get(position);

                        // In the off season the toast shows the countdown text from the listener,
                        // and nothing else is checked.
                        if(recordInfo != null && recordInfo.offSeason){
                            ToastUtils.showToast(AppEnvLite.getContext(),"当前赛季已结束\n 距离下一赛季开启还有："
                                    + revengeListener.getNextSeasonCountdown()
                                    , false);
                            return;
                        }

                        // 需要禁用
                        if (recordInfo != null && recordInfo.amount == -1){
                            ToastUtils.showToast(AppEnvLite.getContext(),"已达今日上限，请明日再来",false);
                            return;
                        }

                        // Only a row with both canRevenge and revenge set is answered with the
                        // already-revenged toast; every other row reaches onRevenge.
                        if (bean.canRevenge && bean.revenge){
                            ToastUtils.showToast(AppEnvLite.getContext(),"已复仇",false);
                        } else {
                            revengeListener.onRevenge(bean);
                        }
                    }
                }
            });

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null){
                        ArenaRecordBean.UserInfoListBean bean = records.get(position);

                        if (bean != null){
                            itemClickListener.onItemClick(bean.uid,"arena_recordwindow_othersinfo");
                        }
                    }
                }
            });
        }

        @Override
        public void bind(int position) {
            this.position = position;

            ArenaRecordBean.UserInfoListBean bean = records.get(position);
            // A null bean returns early, so the views keep whatever this recycled holder showed
            // before.
            if (bean == null) {
                return;
            }

            // 胜利还是失败
            if (bean.win){
                scoreText.setText("+" + bean.score);
                scoreText.setTextColor(AppEnvLite.getContext().getResources().getColor(com.bralefen.resources.R.color.arena_record_score_win));

            }else{
                // Losses show the score as stored, so a negative score keeps its own sign, and a
                // zero score gets a leading minus: 0 shows "-0" and -5 shows "-5".
                String score = String.valueOf(bean.score);
                if (bean.score == 0){
                    score = "-" + score;
                }
                scoreText.setText(score);
                scoreText.setTextColor(AppEnvLite.getContext().getResources().getColor(com.bralefen.resources.R.color.arena_record_score_lose));
            }

            // 头像装备等
            AuchorBean auchorBean = new AuchorBean();
            auchorBean.avatar = bean.avatar;
            auchorBean.equipments = bean.equipments;
            avatarView.setAvatar(auchorBean, bean.avatar, 0, null);

            // 等级
            levelText.setText("lv." + bean.level);
            // 昵称
            nameText.setText(bean.nickname);
            // 时间
            timeText.setText(TimeUtils.formatTime(bean.addTime, currentTime));
            // 被复仇了
            if (bean.beHit){
                beHitIcon.setVisibility(View.VISIBLE);
            }else{
                beHitIcon.setVisibility(View.GONE);
            }

            // 能复仇的显示这个按钮，不能复仇的不显示
            if (bean.canRevenge){
                revengeButton.setVisibility(View.VISIBLE);
            }else{
                revengeButton.setVisibility(View.GONE);
            }

            // 复仇了、剩余次数小于0或赛季已结束，按钮显示灰色
            // 否则显示正常样式
            if(bean.revenge || (recordInfo != null && (recordInfo.amount < 0 || recordInfo.offSeason))){
                revengeButton.setBackgroundResource(R.drawable.bg_arena_revenge_disabled);
                revengeButton.setTextColor(AppEnvLite.getContext().getResources().getColor(com.bralefen.resources.R.color.arena_revenge_disabled_text));

            }else{
                revengeButton.setBackgroundResource(R.drawable.bg_arena_revenge_enabled);
                revengeButton.setTextColor(Color.BLACK);
            }
        }
    }
}
