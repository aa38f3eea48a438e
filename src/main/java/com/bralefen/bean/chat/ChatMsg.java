/*
 * Parses an ordinary chat message: the author through ChatJsonUtils, then gift and display fields
 * read with opt getters that fall back to 0, false or empty strings, plus an optional riddle. A
 * message without an author fails. With an author, a message span wrapper is created once and
 * given the author so the line can render; when the author is the current user and has a voice
 * border, that border's id and url are written to the log.
 */
package com.bralefen.bean.chat;

import android.text.TextUtils;

import com.engine.logfile.LogManagerLite;
import com.engine.utils.JSONUtils;
import com.bralefen.bean.AuchorBean;
import com.bralefen.bean.DisplayUidInfoBean;
import com.bralefen.bean.equipments.EquipmentsBean;
import com.bralefen.bean.equipments.activity.ActivityBean;
import com.bralefen.livespan.lib.base.SpanBean;
import com.bralefen.livespan.spankind.capsulation.SpanArrayWrapperBuilder;
import com.bralefen.user.UserUtilsLite;

import org.json.JSONException;
import org.json.JSONObject;

public class ChatMsg extends BaseChatText {
    public boolean isHistory;
    public int giftComment;
    public int giftLevel;
    public boolean isSender;
    public String flyColor;
    public String flyIcon;
    public String flyType;
    public int songid;
    public boolean setlabels;
    public String height;
    public int business_push;
    public ChatRiddleBean riddle;
    public int showSender;

    @Override
    protected boolean parse(JSONObject json) {
        try {
            mAuthorBean = ChatJsonUtils.parseAuchorBean(json);
            // Only for types 9 and 10 is the author's uid display marked to support animation.
            if ((type == 9 || type == 10) && mAuthorBean != null) {
                DisplayUidInfoBean displayUidInfo = mAuthorBean.display_uid_info;
                if (displayUidInfo != null) {
                    displayUidInfo.setSupportUidAni(true);
                }
            }
            giftComment = json.optInt("gift");
            giftLevel = json.optInt("gift_level");
            flyColor = json.optString("color");
            flyIcon = json.optString("icon");
            songid = json.optInt("songid", 0);
            // flyType is the JSON "type" value as text, separate from the inherited int type
            // checked above.
            flyType = json.optString("type");
            height = json.optString("height");
            setlabels = json.optBoolean("setlabels");
            business_push = json.optInt("business_push");
            showSender = json.optInt("showSender");
            JSONObject riddleJson = json.optJSONObject("riddle");
            if (riddleJson != null) {
                riddle = JSONUtils.fromJson(ChatRiddleBean.class, riddleJson.toString());
            }
            if (null != mAuthorBean) {
                // Logging runs only for the logged-in user's own messages, and the equipment and
                // activity links are each null-checked before the border is read.
                if (TextUtils.equals(mAuthorBean.getUid(), UserUtilsLite.getUserId())) {
                    EquipmentsBean equipments = mAuthorBean.equipments;
                    ActivityBean activity = equipments != null ? equipments.activity : null;
                    if (null != activity && null != activity.border_voice) {
                        LogManagerLite.getInstance().writeLog("ChatMsg", "uid:" + mAuthorBean.getUid() + ",发言消息:" + text + ",发送者头像框id:" + mAuthorBean.equipments.activity.border_voice.id + ",url:" + mAuthorBean.equipments.activity.border_voice.url);
                    }
                }

                if (mBaseSpannableImp == null) {
                    mBaseSpannableImp = SpanArrayWrapperBuilder.buildMessageWrapper();
                }
                SpanBean name = new SpanBean();
                // The computed contribute rank is stored on the bean before it is handed to the
                // spans, so the bean they receive carries it.
                mAuthorBean.contributeRank = mAuthorBean.getContributeRank();
                name.setData(66, mAuthorBean);
                name.setData(67, mAuthorBean.spanKnight);
                name.setData(73, mAuthorBean);
                mBaseSpannableImp.applySpans(name);
                return true;
            } else {
                return false;
            }
        } catch (JSONException e) {
            // A JSONException from author parsing leads to false.
            e.printStackTrace();
            StringBuilder sb = new StringBuilder();
            sb.append("parse JSONException:").append(e.getLocalizedMessage());
        }
        return false;
    }

    /**
     * True only for the value 1; 0, a missing key or any other number mean false.
     */
    public boolean showSender() {
        return showSender == 1;
    }
}
