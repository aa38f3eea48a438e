/*
 * Lists nearby users, one fixed row layout per user. refreshData replaces the list with a page,
 * while appendData adds only users whose uid is not yet shown. Both store the page's time, and
 * rows use it as the reference when formatting last-seen times. A single click listener reads the
 * bound user from the row's tag. It opens the live room through ActivityJumpCenter when the user
 * is live, and the profile page otherwise.
 */
package com.bralefen.main.exploretag.nearby;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.dispatch.ActivityJumpCenter;
import com.bralefen.main.feed.AdapterLoadingView;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.main.feed.RecyclerListViewWrapper;
import com.bralefen.main.home.bean.NearbyPersonData;
import com.bralefen.main.home.bean.NearbyPersonItemBean;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.statistics.EventAgentWrapper;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.NumberUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.TimeUtils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.SexAgeView;
import com.bralefen.views.UserLevelView;

import java.util.ArrayList;
import java.util.List;

public class ExploreNearByPersonAdapter
        extends RecyclerListViewWrapper.RefreshAdapter<NearbyPersonData, NearbyPersonData> {
    private List<NearbyPersonItemBean> items = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Reference time of the latest page, updated on refresh and append. Rows bound afterwards
     * format lasttime against the newest value.
     */
    long time;
    Context context;

    public ExploreNearByPersonAdapter(AdapterLoadingView.Listener listener, Context context) {
        super(listener, context);
        inflater = LayoutInflater.from(context);
        this.context = context;
    }

    @Override
    public int getDataCount() {
        return items.size();
    }

    @Override
    public int getDataViewType(int position) {
        // All rows share one layout, so one view type.
        return 0;
    }

    @Override
    protected FeedViewHolder onCreateDataViewHolder(ViewGroup parent, int viewType) {
        View cotentView = inflater.inflate(R.layout.adapter_nearby_person_item, parent, false);
        return new NearbyPersonViewHolder(cotentView);
    }

    @Override
    protected void refreshData(NearbyPersonData data) {
        // A null response or user list leaves the current rows and time untouched and sends no
        // notification.
        if (data != null && data.users != null) {
            time = data.time;
            items.clear();
            items.addAll(data.users);
            notifyDataSetChanged();
        }
    }

    @Override
    protected void appendData(NearbyPersonData data) {
        if (data != null && data.users != null) {
            // Updated even when every user in the page is filtered out as a duplicate.
            time = data.time;
            int start = getItemCount();
            //去重
            List<NearbyPersonItemBean> list = filterNewPersons(data.users);
            // filterNewPersons never returns null; an empty result skips the insert notification.
            if (list != null && !list.isEmpty()) {
                items.addAll(list);
                notifyItemRangeInserted(start, list.size());
            }
        }
    }

    /**
     * Each incoming uid is compared against every shown row, and TextUtils.equals treats two null
     * uids as equal. Duplicates inside the same page are not compared with each other. For
     * example, shown uids [a, b] and page [b, c, c] give [c, c].
     */
    private List<NearbyPersonItemBean> filterNewPersons(List<NearbyPersonItemBean> users) {
        List<NearbyPersonItemBean> list = new ArrayList<>();
        for (int i = 0; i < users.size(); i++) {
            NearbyPersonItemBean bean1 = users.get(i);
            boolean isFind = false;
            for (int j = 0; j < items.size(); j++) {
                NearbyPersonItemBean bean2 = items.get(j);
                if (TextUtils.equals(bean1.uid, bean2.uid)) {
                    isFind = true;
                }
            }
            if (!isFind) {
                list.add(bean1);
            }
        }
        return list;
    }

    @Override
    protected void onBindDataViewHolder(FeedViewHolder holder, int position) {
        NearbyPersonItemBean bean = items.get(position);
        NearbyPersonViewHolder vh = (NearbyPersonViewHolder)holder;
        vh.bind(bean);
    }

    /**
     * One listener serves every row. It reads the user from the tag set in bind, so a recycled row
     * opens its current user. The event is logged before the tag is checked, so a row without a
     * tag still logs a click.
     */
    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EventAgentWrapper.onEvent(context, "enter_personal_page", "from", "nearby_people");

            NearbyPersonItemBean nearbyPerson = (NearbyPersonItemBean)v.getTag();
            if (nearbyPerson != null) {
                // For a live user, the live id is passed as "playtid" to ActivityJumpCenter;
                // otherwise the profile opens with source "nearby_people".
                if (nearbyPerson.living == 1) {
                    Intent intent = new Intent(context, ActivityJumpCenter.class);
                    intent.putExtra("from", "nearby_people");
                    intent.putExtra("playtid", nearbyPerson.liveid);
                    context.startActivity(intent);
                } else {
                    PersonalActivity.start(context, nearbyPerson.uid, "nearby_people",0);
                }
            }
        }
    };

    public class NearbyPersonViewHolder extends FeedViewHolder {

        public View contentView;
        public RoundedImageView avatarView;
        public ImageView liveIcon;
        public TextView nameView;
        public SexAgeView sexAgeView;
        public TextView latestFeedView;
        public TextView distanceView;
        public TextView astroView;
        public UserLevelView levelView;
        public NearbyPersonItemBean bean;

        public NearbyPersonViewHolder(View v) {
            super(v);
            this.contentView = v;
            avatarView = (RoundedImageView) v.findViewById(R.id.avatar_image_id);
            liveIcon = (ImageView) v.findViewById(R.id.nearby_live_view);
            nameView = (TextView) v.findViewById(R.id.user_name_id);
            sexAgeView = (SexAgeView) v.findViewById(R.id.user_sex_id);
            latestFeedView = (TextView) v.findViewById(R.id.user_sign);
            astroView = (TextView) v.findViewById(R.id.user_astro);
            levelView = (UserLevelView) v.findViewById(R.id.level_view);
            distanceView = (TextView) v.findViewById(R.id.distance);
            // Set once per holder, not per bind.
            sexAgeView.setSize(8);
        }

        public void bind(NearbyPersonItemBean data) {
            this.bean = data;
            // The tag is reset on each bind so that the shared clickListener sees this row's
            // current user.
            contentView.setTag(data);
            contentView.setOnClickListener(clickListener);
            if (data.living == 1) {
                liveIcon.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the icon's space, so the layout does not shift between live and
                // non-live rows.
                liveIcon.setVisibility(View.INVISIBLE);
            }
            FrescoImageLoader.getInstance()
                    .loadImage(avatarView, data.getAvatarM());
            nameView.setText(data.getVerifiedName());
            sexAgeView.setSexAge(data.gender, data.age);
            String astro = StringUtils.formatAstro(data.getAstro());
            if (TextUtils.isEmpty(astro)) {
                astroView.setVisibility(View.GONE);
            } else {
                astroView.setText(astro);
                astroView.setVisibility(View.VISIBLE);
            }
            levelView.setLevel(data.level, data.isOfficial());
            latestFeedView.setText(data.getLatestfeed());
            // The latest feed text set just above is overwritten with the living string for live
            // users. The colour is set in both branches because a recycled row keeps its previous
            // colour.
            if (data.living == 1) {
                latestFeedView.setText(StringUtils.getString(R.string.living,new Object[0]));
                latestFeedView.setTextColor(0xFF7FBAFF);
            } else {
                latestFeedView.setTextColor(0xFF979393);
            }
            String distance = NumberUtils.formatDistance(data.distance);
            StringBuffer tip = new StringBuffer();
            // The tip reads as the distance, " · ", and then either the online string or lasttime
            // formatted against the page time.
            tip.append(distance).append(" · ");
            if (data.online == 1) {
                tip.append(StringUtils.getString(R.string.str_on_line,new Object[0]));
            } else {
                tip.append(TimeUtils.formatTime(data.lasttime, time));
            }
            distanceView.setText(tip.toString());
            // The name's maximum width is the screen width minus dip2px(136) minus the measured
            // tip width. For example, if 136 dp is 408 px on a 1080 px screen and the tip measures
            // 200 px, the name gets at most 472 px. A very wide tip makes this smaller still.
            int distanceWidth = (int) distanceView.getPaint().measureText(tip.toString());
            int all_padding = DisplayUtils.dip2px(64 + 60 + 12);
            int maxWidth = DisplayUtils.getScreenWidth() - all_padding - distanceWidth;
            nameView.setMaxWidth(maxWidth);
        }
    }
}
