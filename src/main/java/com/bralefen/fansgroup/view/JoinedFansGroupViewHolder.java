/*
 * Builds and binds the rows of the joined fans group list. The static create factory maps each
 * item view type to a holder class, and the remaining types get this class, the row for one joined
 * club. bindJoinedClub fills logo, level icon, level label, anchor name and status; for status 1
 * the status comes back through JoinedFansGroupViewHolder$1, which writes statusView directly. The
 * club stored during binding is what onClick uses to open the anchor's fans group, so a row must
 * be bound before its click can do anything.
 */
package com.bralefen.fansgroup.view;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.fansgroup.FansGroupManager;
import com.bralefen.fansgroup.bean.ClubInfo;
import com.bralefen.fansgroup.bean.MyJoinedClubInfo;
import com.bralefen.main.feed.FeedViewHolder;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.views.RoundedImageView;

public class JoinedFansGroupViewHolder extends FeedViewHolder implements View.OnClickListener {

    private RoundedImageView logoView;
    private ClubInfo clubInfo;
    private ImageView levelIcon;
    private TextView anchorNameView;
    private FansGroupLevelLabel levelLabel;
    /**
     * Package-private so the expiry callback JoinedFansGroupViewHolder$1 can set its text and
     * color.
     */
    TextView statusView;

    private JoinedFansGroupViewHolder(View v) {
        super(v);
        logoView = v.findViewById(R.id.logo);
        // The listener is on the root item view, so onClick acts only when that root has the id
        // item_joined_anchor_layout.
        v.setOnClickListener(this);
        levelIcon = v.findViewById(R.id.level_icon);
        anchorNameView = v.findViewById(R.id.anchor_name_view);
        levelLabel = v.findViewById(R.id.level_label);
        statusView = v.findViewById(R.id.item_joined_status);
    }

    /**
     * Every layout is inflated with a null parent, which drops the XML root's layout params; that
     * is why the nested holders set their own RecyclerView.LayoutParams.
     */
    public static FeedViewHolder create(ViewGroup parent, int type) {
        // item view types of the joined fans group list
        switch (type) {
            case 220:
                return new JoinedFansGroupViewHolder$JoinedFansGroupHeaderViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fansgroup_joined_header, null));
            case 445:
                return new JoinedFansGroupViewHolder$JoinedFansGroupJoinedLabelViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fansgroup_joined_join_label, null));
            case 465:
                return new JoinedFansGroupViewHolder$JoinedFansGroupNoFansGroupViewHolder(parent, LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_joined_fansgroups_empty, null));
            case 558:
                return new JoinedFansGroupViewHolder$JoinedFansGroupTopBarViewHolder(new FansGroupTitle(parent.getContext()));
            case 303:
                return new JoinedFansGroupViewHolder$JoinedFansGroupFundInformationViewHolder(new FansGroupFundInformation(parent.getContext()));
            // Any type not listed, including the regular club row, gets a
            // JoinedFansGroupViewHolder.
            default:
                return new JoinedFansGroupViewHolder(LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_fansgroup_joined, null));
        }
    }

    void bindJoinedClub(MyJoinedClubInfo myJoinedClubInfo) {
        if (myJoinedClubInfo == null || myJoinedClubInfo.club == null) {
            return;
        }
        // Kept for onClick; a bind dropped by the null check above leaves the club from the
        // holder's previous binding.
        clubInfo = myJoinedClubInfo.club;
        FrescoImageLoader.getInstance().displayImage(logoView, clubInfo.club_logo);
        levelIcon.setImageResource(BitmapUtils.getLevelIconResource(clubInfo.level));
        levelLabel.setLevel(myJoinedClubInfo.level, clubInfo.club_name);
        // Clearing the status matters because holders are reused and would otherwise keep the
        // previous club's status.
        if (clubInfo.anchor_info == null) {
            anchorNameView.setText(clubInfo.club_name);
            statusView.setText("");
            return;
        }
        String anchorName = clubInfo.anchor_info.getVerifiedName();
        if (TextUtils.isEmpty(anchorName)) {
            anchorNameView.setText(clubInfo.club_name);
            statusView.setText("");
            return;
        }
        JoinedFansGroupViewHolder$1 callBack = new JoinedFansGroupViewHolder$1(this);

        // Status 2 and 3 show the inactive label in red, and 1 asks FansGroupServerTimestamp for
        // expiry text. Any other status shows the anchor name with an empty status.
        switch (myJoinedClubInfo.status) {
            case 2:
            case 3:
                statusView.setText(StringUtils.getString(R.string.fansgroup_joined_status_inactive));
                statusView.setTextColor(Color.parseColor("#FF0000"));
                break;
            case 1:
                // Text and color for this case are set only through callBack.
                FansGroupServerTimestamp.getExpireStatus(myJoinedClubInfo.expire_time, callBack);
                break;
            default:
                statusView.setText("");
                break;
        }
        // Reached for every status, so a row with a verified anchor name shows that name instead
        // of the club name.
        anchorNameView.setText(anchorName);

    }

    @Override
    public void onClick(View v) {
        // Other clicked ids are ignored, and a missing club also stops the action.
        if (v.getId() == R.id.item_joined_anchor_layout) {
            if (clubInfo == null) {
                return;
            }
            FansGroupManager.getInstance().showAnchorFansGroup(itemView.getContext(), clubInfo.anchor_info);
        }
    }
}
