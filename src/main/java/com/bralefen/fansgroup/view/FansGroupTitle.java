/*
 * Title bar of the fans-group card: shows the anchor's name, a close view and two mission entries,
 * with behavior chosen by mode. Set the mode and texts before setClubInfo, because setClubInfo
 * reads mode to choose what is visible and onClick reads it to open either the mission page or the
 * mission dialog. The close view passes primaryText and secondaryText on to FansGroupManager.
 */
package com.bralefen.fansgroup.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bralefen.R;
import com.bralefen.fansgroup.FansGroupManager;
import com.bralefen.fansgroup.FansGroupMissionDialog.FansGroupMissionDialogListener;
import com.bralefen.fansgroup.bean.ClubInfo;
import com.bralefen.user.UserUtils;
import com.bralefen.utils.StringUtils;

/**
 * 我的fans团标题
 */
public class FansGroupTitle extends RelativeLayout implements View.OnClickListener{
    /**
     * Name width limit in multiples of the text size; with 14px text, names wider than 84px are
     * shortened.
     */
    private static final int MAX_NAME_EMS = 6;
    private TextView anchorNameText, joinButton;
    private View closeView,missionEntryLeft,missionEntryRight;
    private ClubInfo clubInfo;

    private String secondaryText;
    private String primaryText;
    /**
     * Starts as living; setMode ignores null or empty values, so the current mode is kept.
     */
    private String mode="living";

    public void setMode(String mode) {
        if (TextUtils.isEmpty(mode)){
           return;
        }
        this.mode = mode;
    }

    public void setSecondaryText(String secondaryText) {
        this.secondaryText = secondaryText;
    }

    public void setPrimaryText(String primaryText) {
        this.primaryText = primaryText;
    }

    /** The uid the card is shown for; kept with the title. */
    private String uid;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public FansGroupTitle(Context context) {
        this(context, null);
    }

    public FansGroupTitle(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FansGroupTitle(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        inflate(context, R.layout.qk, this);
        bindViews();
    }

    private void bindViews() {
        anchorNameText = findViewById(R.id.do0);
        joinButton = findViewById(R.id.do3);
        closeView = findViewById(R.id.dmx);
        missionEntryLeft= findViewById(R.id.do8);
        missionEntryRight= findViewById(R.id.do9);

        missionEntryLeft.setOnClickListener(this);
        missionEntryRight.setOnClickListener(this);
        joinButton.setOnClickListener(this);
        closeView.setOnClickListener(this);
    }

    /**
     * In personal mode the whole title is hidden; a logged-out user also loses the join button and
     * a logged-in user loses both mission entries. Living mode shows both entries, and the
     * manager's hidden flag hides them in either mode.
     */
    public void setClubInfo(ClubInfo clubInfo) {
        this.clubInfo = clubInfo;
        if (clubInfo == null) {
            return;
        }
        switch (mode){
            case "personal":
                setVisibility(GONE);
                if(!UserUtils.isLogin()){
                    joinButton.setVisibility(View.INVISIBLE);
                }else {
                    if(TextUtils.equals(UserUtils.getUserId(),this.clubInfo.anchor_uid)){
                        missionEntryLeft.setVisibility(View.INVISIBLE);
                        missionEntryRight.setVisibility(View.INVISIBLE);
                    }else {
                        missionEntryLeft.setVisibility(View.INVISIBLE);
                        missionEntryRight.setVisibility(View.INVISIBLE);
                    }
                }

                break;
            case "living":
                missionEntryLeft.setVisibility(View.VISIBLE);
                missionEntryRight.setVisibility(View.VISIBLE);
                break;
        }
        if(FansGroupManager.isMissionEntryHidden()){
            missionEntryLeft.setVisibility(View.INVISIBLE);
            missionEntryRight.setVisibility(View.INVISIBLE);
        }
        String nickname;
        // The logged-in user's own nickname is used when they are the anchor; otherwise the
        // anchor's verified name, or empty when anchor_info is null, in which case the method
        // returns and the old text stays.
        if (TextUtils.equals(UserUtils.getUserId(),clubInfo.anchor_uid)){
            nickname = UserUtils.getUserNickname();
        }else {
            nickname = clubInfo.anchor_info != null ? clubInfo.anchor_info.getVerifiedName() : "";
        }
        if (!TextUtils.isEmpty(nickname)) {
            anchorNameText.setText(nickname);
        }else {
            return;
        }
        TextPaint nicknamePaint = anchorNameText.getPaint();
        if (nicknamePaint != null) {
            // A name wider than MAX_NAME_EMS times the text size is shortened: a Chinese char in
            // the first six chars caps the view at six ems; otherwise a name of six or more chars
            // becomes its first five plus "...", so "abcdefghij" shows "abcde...".
            float maxWidth = anchorNameText.getTextSize() * MAX_NAME_EMS;
            if (nicknamePaint.measureText(anchorNameText.getText().toString()) > maxWidth) {
                // only a matching char within the first six counts
                int count = 0;
                if (!TextUtils.isEmpty(nickname)) {
                    char[] chars = nickname.toCharArray();
                    for (int i = 0; i < chars.length; i++) {
                        if (StringUtils.isChinese(chars[i]) && i <= 5) {
                            count++;
                            break;
                        }
                    }
                }
                if (count > 0) {
                    anchorNameText.setMaxEms(MAX_NAME_EMS);
                } else {
                    if (!TextUtils.isEmpty(nickname) && nickname.length() >= 6) {
                        anchorNameText.setText(nickname.substring(0, 5) + "...");
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks do nothing until a club is set.
        if (clubInfo==null){
            return;
        }
        switch (view.getId()){
            case R.id.dmx:
                FansGroupManager.getInstance().onCloseClicked(primaryText,secondaryText);
                break;
            case R.id.do9:
            case R.id.do8:
                switch (mode){
                    case "personal":
                        // Personal mode casts the context to Activity, so this view must be hosted
                        // in an Activity context.
                        FansGroupManager.getInstance().showMissionPage((Activity) getContext(), clubInfo.anchor_uid,clubInfo.club_id);
                        break;
                    case "living":
                        FansGroupManager.getInstance().showMissionDialog(getContext(), clubInfo.anchor_uid,clubInfo.club_id,
                                (FansGroupMissionDialogListener) null);
                        break;
                }
                break;
        }
    }

}
