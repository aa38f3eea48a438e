/*
 * Feeds a list of fan club members, one row per MemberInfo, and decides for each row whether its
 * action area is shown and clickable. setData replaces or appends members and records the club,
 * whether the current user is its colonel, and whether the caller passed the user's own member
 * info. getMemberType combines those flags with whether the user owns the host page to give each
 * row a type. getView reuses rows through two view tags, a Holder of child views and a
 * HolderOnClick holding the row's current member. Row clicks open the member's profile, and
 * action-area clicks open a FansDialog in the row type's mode.
 */
package com.bralefen.fansgroup.fanslist.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.engine.imageloader.FrescoImageLoader;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.fansgroup.bean.ClubInfo;
import com.bralefen.fansgroup.bean.MemberInfo;
import com.bralefen.fansgroup.fanslist.FansDialog;
import com.bralefen.fansgroup.fanslist.FansMemberCallback;
import com.bralefen.fansgroup.view.FansGroupLevelLabel;
import com.bralefen.profile.ta.PersonalActivity;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.LivingLog;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.TextViewWithFont;

import java.util.ArrayList;
import java.util.List;

public class FansMembersAdapter extends BaseAdapter {

    private LayoutInflater inflater = null;
    Activity activity;
    String hostUid;
    String clubId;
    /**
     * Never null and owned by the adapter; setData copies entries in with addAll, so later changes
     * to the caller's list do not show here.
     */
    private List<MemberInfo> members = new ArrayList<>();
    private ClubInfo club;
    /**
     * Computed once at construction as "current user id equals hostUid" and never changed, so the
     * adapter must be rebuilt if the host changes.
     */
    private boolean isSelf = false;
    private boolean hasInfo = false;
    private boolean isColonel = false;
    FansMemberCallback callback = null;

    @Override
    public Object getItem(int pos) {
        return getMember(pos);
    }

    public FansMembersAdapter(Activity context, String hostUid, String clubId, FansMemberCallback callback) {
        this.activity = context;
        this.hostUid = hostUid;
        this.clubId = clubId;
        this.callback = callback;
        // UserUtils.getUserId() must return non-null here and in getMemberType, because equals is
        // called on it.
        this.isSelf = UserUtils.getUserId().equals(hostUid);
        inflater = LayoutInflater.from(context.getApplicationContext());
    }


    /**
     * isRefresh true replaces the rows and false appends them, as for paging. A null or empty list
     * still updates club and hasInfo and notifies the list.
     */
    public void setData(ArrayList<MemberInfo> list, boolean isRefresh, ClubInfo club, MemberInfo myInfo) {
        if (isRefresh) {
            members.clear();
        }
        this.club = club;
        if (club != null) {
            // When club is null, isColonel keeps the value from an earlier call instead of being
            // reset.
            isColonel = UserUtils.getUserId().equals(club.colonel_uid);
        }
        if (myInfo != null) {
            hasInfo = true;
        } else {
            hasInfo = false;
        }
        if (list != null && !list.isEmpty()) {
            members.addAll(list);
        }
        notifyDataSetChanged();
    }

    public void clear() {
        if (members != null) {
            members.clear();
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return this.members.size();
    }

    /**
     * Returns null for an out-of-range position instead of throwing; getItem relies on this too.
     */
    public MemberInfo getMember(int position) {
        if (position < 0 || position >= this.members.size()) {
            return null;
        }
        return this.members.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        Holder holder;
        HolderOnClick holderOnClick;
        if (convertView == null) {
            holder = new Holder(this);
            holderOnClick = new HolderOnClick(this);
            v = inflater.inflate(R.layout.fans_members_view_item, null);
            holder.container = v.findViewById(R.id.container);
            holder.avatar = (RoundedImageView) v.findViewById(R.id.user_avatar);
            holder.name = (TextViewWithFont) v.findViewById(R.id.user_name_tv);
            holder.actionIcon = (ImageView) v.findViewById(R.id.iv_action_icon);
            holder.actionView = (RelativeLayout) v.findViewById(R.id.rl_action_container);
            holder.icon = (ImageView) v.findViewById(R.id.iv_icon);
            holder.scoreText = (TextView) v.findViewById(R.id.tv_score);
            holder.levelLabel = (FansGroupLevelLabel) v.findViewById(R.id.club_level_label);
            v.setTag(holder);
            // The click handler is stored under the container's resource id as a keyed tag, and
            // the reuse branch reads it with the same key, so both tags survive row recycling.
            v.setTag(holder.container.getId(), holderOnClick);
        } else {
            v = convertView;
            holder = (Holder) v.getTag();
            holderOnClick = (HolderOnClick) v.getTag(holder.container.getId());
        }
        if (holderOnClick != null) {
            // Rebinding the member on every getView keeps a recycled row's clicks acting on the
            // member now shown rather than the one it first held.
            holderOnClick.setMember(getMember(position));
        }
        bindView(holder, holderOnClick, getMember(position), position);
        return v;
    }

    private void bindView(Holder holder, HolderOnClick holderOnClick, MemberInfo member, int position) {
        AuchorBean bean = member.user_info;
        if (member != null) {
            if (bean != null) {
                FrescoImageLoader.getInstance().displayImage(holder.avatar, bean.avatar);
                holder.name.setText(bean.getVerifiedName());
                int type = getMemberType(member);
                LivingLog.d("fansrank", "trpe===" + type + "    position==" + position);
                // Types -2 and 0 are the current user's own row: the action area is hidden and
                // only the icon gets the click handler.
                if (type == -2 || type == 0) {
                    holder.actionIcon.setOnClickListener(holderOnClick);
                    holder.actionView.setVisibility(View.INVISIBLE);
                } else if (type == 2 || type == 1) {
                    holder.actionView.setOnClickListener(holderOnClick);
                    holder.actionIcon.setVisibility(View.VISIBLE);
                    holder.actionView.setVisibility(View.VISIBLE);
                } else {
                    holder.actionView.setOnClickListener(null);
                    holder.actionIcon.setVisibility(View.INVISIBLE);
                    holder.actionView.setVisibility(View.INVISIBLE);
                }
                holder.container.setOnClickListener(holderOnClick);
            } else {
                holder.name.setText("");
                holder.avatar.setImageResource(0);
                holder.actionIcon.setVisibility(View.INVISIBLE);
                holder.actionView.setOnClickListener(null);
                holder.actionView.setVisibility(View.INVISIBLE);
                holder.container.setOnClickListener(null);
            }
            // Score text comes from the fans_score string with level_score filled in.
            holder.scoreText.setText(BaseApplication.getContext().getResources().getString(R.string.fans_score, String
                    .valueOf(member.level_score)));
        } else {
            holder.scoreText.setText(BaseApplication.getContext().getResources().getString(R.string.fans_score, String
                    .valueOf(0)));
            holder.name.setText("");
            holder.avatar.setImageResource(0);
            holder.actionIcon.setVisibility(View.INVISIBLE);
            holder.actionView.setVisibility(View.INVISIBLE);
            holder.actionView.setOnClickListener(null);
            holder.container.setOnClickListener(null);
        }
        // The level label gets the club name when a club was set by setData, otherwise an empty
        // name.
        if (club != null) {
            holder.levelLabel.setLevel(member.level, club.club_name);
        } else {
            holder.levelLabel.setLevel(member.level, "");
        }
    }

    /**
     * Trace: if the current user owns the host page, their own row is -2 and every other row 1.
     * Otherwise only when hasInfo and isColonel are both true does their own row give 0 and a
     * member with role "1" give 2. Example: user "u1" is colonel, host is "u2", member "u3" has
     * role "1", so the result is 2. Every other case is -1.
     */
    private int getMemberType(MemberInfo member) {
        if (member == null) {
            return -1;
        }
        if (isSelf) {
            if (UserUtils.getUserId().equals(member.uid)) {
                return -2;
            }
            return 1;
        } else {
            if (hasInfo && isColonel) {
                if (UserUtils.getUserId().equals(member.uid)) {
                    return 0;
                } else if (TextUtils.equals(member.role, "1")) {
                    return 2;
                }
            }
        }
        return -1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Caches a row's child views so findViewById runs only when a row is first inflated.
     */
    static class Holder {
        final FansMembersAdapter adapter;
        View container;
        RoundedImageView avatar;
        TextViewWithFont name;
        ImageView actionIcon;
        ImageView icon;
        TextView scoreText;
        FansGroupLevelLabel levelLabel;
        RelativeLayout actionView;

        Holder(FansMembersAdapter adapter) {
            this.adapter = adapter;
        }
    }

    /**
     * One instance per inflated row, shared by the container and the action-area listener and told
     * apart in onClick by view id.
     */
    static class HolderOnClick implements View.OnClickListener {

        private MemberInfo member;
        final FansMembersAdapter adapter;

        public HolderOnClick(FansMembersAdapter adapter) {
            this.adapter = adapter;
        }

        public void setMember(MemberInfo member) {
            this.member = member;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.container) {
                if (member != null && member.user_info != null) {
                    PersonalActivity.start(adapter.activity, member.user_info.uid, "", 0);
                }
            } else if (v.getId() == R.id.rl_action_container) {
                // The type is recomputed at click time, so it reflects the flags from the latest
                // setData rather than those at bind time.
                int type = adapter.getMemberType(member);
                if (member != null && member.user_info != null) {
                    FansDialog fansDlg = new FansDialog(adapter.activity);
                    fansDlg.setCallback(adapter.callback);
                    fansDlg.setData(adapter.hostUid, adapter.clubId, member.user_info.uid);
                    fansDlg.showWithMode(type);
                }
            }
        }
    }
}
