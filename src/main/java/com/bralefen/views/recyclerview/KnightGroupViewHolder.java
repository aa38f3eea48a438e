package com.bralefen.views.recyclerview;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bralefen.bean.chat.KnightGroupBusBean;
import com.bralefen.bean.chat.KnightGroupBusBeanGetter;
import com.prinono.zego.NobleInvisibleHelper;

import java.util.List;
import java.util.Locale;

/**
 * The knight group's row at the head of the live room's audience row: the group's name, how many
 * members are on its bus, the time left and, while the bus is full and empty of members, the
 * club's name.
 */
public class KnightGroupViewHolder extends RecyclerView.ViewHolder {

    public static final int VIEW_TYPE = 0;

    /** The log tag of the knight group row and the room's knight group entries. */
    public static final String TAG = "KnightGroupTag";

    private final TextView groupNameView;
    private final TextView membersView;
    private final TextView countDownView;
    private final TextView clubNameView;
    private NobleInvisibleHelper.InvisibleCallBack invisibleCallBack;
    private String groupIcon;

    private KnightGroupViewHolder(View itemView, TextView groupNameView, TextView membersView,
                                  TextView countDownView, TextView clubNameView) {
        super(itemView);
        this.groupNameView = groupNameView;
        this.membersView = membersView;
        this.countDownView = countDownView;
        this.clubNameView = clubNameView;
    }

    public static KnightGroupViewHolder create(LayoutInflater inflater, ViewGroup parent) {
        LinearLayout root = new LinearLayout(parent.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        TextView name = text(root);
        TextView members = text(root);
        TextView countDown = text(root);
        TextView clubName = text(root);
        clubName.setVisibility(View.GONE);
        return new KnightGroupViewHolder(root, name, members, countDown, clubName);
    }

    private static TextView text(LinearLayout root) {
        TextView view = new TextView(root.getContext());
        view.setTextColor(Color.WHITE);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        view.setSingleLine();
        root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return view;
    }

    public void setInvisibleCallBack(NobleInvisibleHelper.InvisibleCallBack callBack) {
        this.invisibleCallBack = callBack;
    }

    /** The knight group's own name and icon, as the room's group info gives them. */
    public void bindGroupInfo(String groupName, String groupIcon) {
        this.groupIcon = groupIcon;
        groupNameView.setText(groupName == null ? "" : groupName);
    }

    public void bindKnight(KnightGroupBusBeanGetter knight) {
        if (knight == null) {
            return;
        }
        if (TextUtils.isEmpty(groupNameView.getText()) && !TextUtils.isEmpty(knight.getClubName())) {
            groupNameView.setText(knight.getClubName());
        }
    }

    public void setMembers(List<KnightGroupBusBean.Memeber> members) {
        membersView.setText(String.valueOf(members == null ? 0 : members.size()));
    }

    public void showCountDown(long secondsLeft) {
        countDownView.setText(String.format(Locale.US, "%02d:%02d", secondsLeft / 60, secondsLeft % 60));
    }

    public void showClubName(String clubName) {
        setClubName(clubName);
        clubNameView.setVisibility(View.VISIBLE);
    }

    public void hideClubName() {
        clubNameView.setVisibility(View.GONE);
    }

    public void setClubName(String clubName) {
        clubNameView.setText(clubName == null ? "" : clubName);
    }
}
