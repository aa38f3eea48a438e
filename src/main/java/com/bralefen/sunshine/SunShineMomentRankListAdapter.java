/*
 * List adapter for the rank entries with two row layouts. Positions 0 to 2 use a top layout with a
 * rank icon; later positions use a normal layout showing the number position + 1. It keeps its own
 * copy of the data, filled in the constructor and by replaceData. getView reuses rows through a
 * holder stored as the view tag. Tapping a row that has a user logs a statistics event and opens
 * PersonalActivity for that uid.
 */
package com.bralefen.sunshine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.bean.AuchorBean;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.sunshine.bean.SunShineMomentItemRankBean;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.GoldBorderRoundedView;
import com.bralefen.views.HostLevelView;

import java.util.ArrayList;
import java.util.List;

public class SunShineMomentRankListAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;

    public Context context;
    /**
     * Initialised here and never reassigned by this class; getCount and getItem still allow for
     * null.
     */
    public List<SunShineMomentItemRankBean> rankList = new ArrayList<SunShineMomentItemRankBean>();

    /**
     * Copies the given entries into the adapter's own list, so later changes to dataList are not
     * seen.
     */
    public SunShineMomentRankListAdapter(Context context, List<SunShineMomentItemRankBean> dataList) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        if (rankList != null && rankList.size() > 0) {
            rankList.clear();
        }
        rankList.addAll(dataList);
    }

    /**
     * Clears the list, copies in dataList and redraws. If the adapter's own list were passed, the
     * clear would empty it before the copy, leaving no rows.
     */
    public void replaceData(List<SunShineMomentItemRankBean> dataList) {
        if (rankList != null && rankList.size() > 0) {
            rankList.clear();
        }
        rankList.addAll(dataList);
        notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType returns, so the ListView only offers a
        // convertView of the same layout.
        return 2;
    }

    @Override
    public int getCount() {
        if (rankList == null) {
            return 0;
        }
        return rankList.size();
    }

    @Override
    public Object getItem(int position) {
        if (rankList == null) {
            return null;
        }
        return rankList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0, 1 and 2 give type 0; position 3 and later give type 1.
        if (position < 3) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //先确定type
        int type = getItemViewType(position);
        //根据type  , 开始 inflate 对应type 的 layout     加入holder
        TopItemHolder topItemHolder = null;
        NormalItemHolder normalItemHolder = null;
        // A recycled convertView has the same type as this position, so its tag is the matching
        // holder class.
        if (convertView == null) {
            if (type == 0) {
                topItemHolder = new TopItemHolder();
                convertView = inflater.inflate(R.layout.abe, null);
                topItemHolder.itemView = convertView;
                topItemHolder.rankIcon = (ImageView) convertView.findViewById(R.id.cbc);
                topItemHolder.avatarView = (GoldBorderRoundedView) convertView.findViewById(R.id.ast);
                topItemHolder.nicknameText = (TextView) convertView.findViewById(R.id.bv1);
                topItemHolder.levelView = (HostLevelView) convertView.findViewById(R.id.au4);
                topItemHolder.watchText = (TextView) convertView.findViewById(R.id.dvj);
                topItemHolder.scoreText = (TextView) convertView.findViewById(R.id.cvo);
                convertView.setTag(topItemHolder);
            } else {
                normalItemHolder = new NormalItemHolder();
                convertView = inflater.inflate(R.layout.abd, null);
                normalItemHolder.itemView = convertView;
                normalItemHolder.rankText = (TextView) convertView.findViewById(R.id.cbd);
                normalItemHolder.avatarView = (GoldBorderRoundedView) convertView.findViewById(R.id.ast);
                normalItemHolder.nicknameText = (TextView) convertView.findViewById(R.id.bv1);
                normalItemHolder.levelView = (HostLevelView) convertView.findViewById(R.id.au4);
                normalItemHolder.watchText = (TextView) convertView.findViewById(R.id.dvj);
                normalItemHolder.scoreText = (TextView) convertView.findViewById(R.id.cvo);
                convertView.setTag(normalItemHolder);
            }
        } else {
            if (type == 0) {
                topItemHolder = (TopItemHolder) convertView.getTag();
            } else {
                normalItemHolder = (NormalItemHolder) convertView.getTag();
            }
        }
        //绑定数据
        SunShineMomentItemRankBean data = rankList.get(position);
        if (type == 0) {
            bindTopItem(data, topItemHolder, position);
        } else {
            bindNormalItem(data, normalItemHolder, position);
        }

        return convertView;
    }

    /**
     * Caches the views of a top row so findViewById only runs when the row is inflated.
     */
    public static class TopItemHolder {
        View itemView;
        ImageView rankIcon;
        GoldBorderRoundedView avatarView;
        TextView nicknameText;
        HostLevelView levelView;
        TextView watchText;
        TextView scoreText;
    }

    /**
     * Same role as TopItemHolder, with a rank text in place of the rank icon.
     */
    public static class NormalItemHolder {
        View itemView;
        TextView rankText;
        GoldBorderRoundedView avatarView;
        TextView nicknameText;
        HostLevelView levelView;
        TextView watchText;
        TextView scoreText;
    }

    //绑定数据
    public void bindTopItem(final SunShineMomentItemRankBean item, TopItemHolder holder, int pos) {
        // Set again on every bind because rows are reused. Each listener captures the entry it was
        // bound with.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null) {
                    if (item.user != null) {
                        onUserClick(item.user.uid);
                    }
                }
            }
        });
        AuchorBean user = item.user;
        holder.levelView.setLevel(user.charmlevel);
        // Only positions 0 to 2 reach this method, so exactly one of the three medal drawables is
        // set.
        if (pos == 0) {
            holder.rankIcon.setImageResource(R.drawable.bva);
        } else if (pos == 1) {
            holder.rankIcon.setImageResource(R.drawable.bvb);
        } else if (pos == 2) {
            holder.rankIcon.setImageResource(R.drawable.bvc);
        }
        holder.avatarView.setData(user, null, 0, 0);
        holder.nicknameText.setText(user.getVerifiedName().trim());
        holder.watchText.setText(StringUtils.getString(R.string.c59, item.watches));
        // The score goes through NumberUtils.formatCount, while the watch count above is passed to
        // c59 unformatted.
        holder.scoreText.setText(StringUtils.getString(R.string.c5d, NumberUtils.formatCount(item.score)));
    }

    //绑定数据
    public void bindNormalItem(final SunShineMomentItemRankBean item, NormalItemHolder holder, int pos) {
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (item != null) {
                    if (item.user != null) {
                        onUserClick(item.user.uid);
                    }
                }
            }
        });
        AuchorBean user = item.user;
        holder.levelView.setLevel(user.charmlevel);
        // Shows a 1-based rank; for example, position 3 shows 4.
        holder.rankText.setText(String.valueOf(pos + 1));
        holder.avatarView.setData(user, null, 0, 0);
        holder.nicknameText.setText(user.getVerifiedName().trim());
        holder.watchText.setText(StringUtils.getString(R.string.c59, item.watches));
        holder.scoreText.setText(StringUtils.getString(R.string.c5d, NumberUtils.formatCount(item.score)));
    }

    /**
     * Logs the click event first, then opens the profile for uid, passing an empty string and 0 as
     * the remaining arguments.
     */
    public void onUserClick(String uid) {
        EventAgentWrapper.onSunshineListClickEvent(context, uid);
        PersonalActivity.start(context, uid, "", 0);
    }

}
