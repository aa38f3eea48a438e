/*
 * Parses a fan-group member-level message. It reads notice fields from a JSON string under
 * "contents", club and membership data from a nested "club" object, and the author from "sender".
 */
package com.bralefen.bean.chat;

import android.text.TextUtils;

import com.bralefen.bean.ClubBean;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatFansGroupMemberLevel extends BaseChatText {
    public static final String TAG = "ChatFansGroupMemberLevel";

    public ClubBean mClubBean;

    public String notice_text;
    public int show_notice;
    @Override
    protected boolean parse(JSONObject jsonObject) {
        try {
            String contents=jsonObject.optString("contents");
            // "contents" is itself a JSON string. A malformed one is logged and skipped, leaving
            // show_notice at 0 and notice_text null.
            if(!TextUtils.isEmpty(contents)){
                try{
                    JSONObject temp=new JSONObject(contents);
                    show_notice=temp.optInt("show_notice");
                    notice_text=temp.optString("notice_text");
                }catch (JSONException e){
                    e.printStackTrace();
                }
            }

            // The club payload nests twice: club.club holds the name, id and anchor uid, while
            // club.mine holds the member's level, status and VIP fields.
            JSONObject jsonClubBean = jsonObject.optJSONObject("club");
            if(null!=jsonClubBean){
                JSONObject clubObject=jsonClubBean.optJSONObject("club");
                mClubBean = new ClubBean();
                mClubBean.club_name = clubObject.optString("club_name");
                mClubBean.club_id = clubObject.optString("club_id");
                mClubBean.anchor_uid = clubObject.optString("anchor_uid");
                JSONObject mineObject = jsonClubBean.optJSONObject("mine");
                if(null!=mineObject){
                    mClubBean.member_level = mineObject.optInt("level");
                    mClubBean.status = mineObject.optInt("status");
                    if (mClubBean != null) {
                        mClubBean.vip_name = mineObject.optString("vip_name");
                        mClubBean.vip_position = mineObject.optInt("vip_position");
                        mClubBean.vip_user = mineObject.optBoolean("vip_user");
                    }
                }

            }
            JSONObject sender = jsonObject.optJSONObject("sender");
            if (sender != null) {
                mAuthorBean = ChatJsonUtils.parseAuchorBean(sender);
                if(mAuthorBean!=null){
                    return true;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return false;
    }
}
