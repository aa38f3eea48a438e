/*
 * Chat text bean that parses two users and an award flag, then splits the template text around the
 * nickname placeholders. The result is an array that alternates display names with the text
 * between them. user1 becomes mClickUser and user2 becomes mAuthorBean. parse succeeds only when
 * both users parse and the split completes without an exception.
 */
package com.bralefen.bean.chat;

import android.view.View;

import com.engine.logfile.LogManagerLite;
import com.bralefen.bean.AuchorBean;

import org.json.JSONObject;

public class ChatShareJoin extends BaseChatText {

    public boolean award;// whether is award user

    public AuchorBean mClickUser;

    public static final String USER1_NICKNAME = "#USER1_NICKNAME#";

    public static final String USER2_NICKNAME = "#USER2_NICKNAME#";

    public String[] mStringArray;

    public int ShareComeClick = 0;// one of the share_click_type_* values

    private View.OnClickListener mOnClickListener;

    public static final int share_click_type_none = 0;// 啥也不做

    public static final int share_click_type_shareduser = 1;// 分享人

    public static final int share_click_type_comeuser = 2;// 去者

    public static final int share_click_type_box = 3;// 贡献榜

    @Override
    protected boolean parse(JSONObject obj) {
        try {
            JSONObject comeobj = obj.optJSONObject("user2");// 去人
            if (comeobj != null) {
                mAuthorBean = ChatJsonUtils.parseAuchorBean(comeobj);
            }

            JSONObject shareusrobj = obj.optJSONObject("user1");// 分享人
            if (shareusrobj != null) {
                mClickUser = ChatJsonUtils.parseAuchorBean(shareusrobj);
            }

            award = obj.optBoolean("award");

            // The split needs both display names; otherwise parse falls through to false.
            if (mAuthorBean != null && mClickUser != null) {
                String mClickUserName = mClickUser.getVerifiedName();
                // Example: for "#USER1_NICKNAME# invited #USER2_NICKNAME#", user1Index is 0 and
                // user2Index is 25, so slot 1 is substring(16, 25) = " invited " and the tail slot
                // is empty.
                int user1Index = text.indexOf(USER1_NICKNAME);
                int user2Index = text.indexOf(USER2_NICKNAME);
                int user2LastIndex = text.lastIndexOf(USER2_NICKNAME);

                // A second user2 placeholder needs six slots (name1, text, name2, text, name2,
                // tail); otherwise four are used (name1, text, name2, tail).
                if (user2LastIndex > user2Index) {
                    mStringArray = new String[6];
                } else {
                    mStringArray = new String[4];
                }

                mStringArray[0] = mClickUserName;
                // the first nickname placeholder is expected at the start of the text
                mStringArray[1] = user1Index > -1 && user2Index > -1 ? text.substring(USER1_NICKNAME.length(), user2Index) : "";
                String mAuthorBeanName = mAuthorBean.getVerifiedName();
                mStringArray[2] = mAuthorBeanName;
                if (user2Index < user2LastIndex) {
                    mStringArray[3] = text.substring(user2Index + USER2_NICKNAME.length(), user2LastIndex);
                    mStringArray[4] = mAuthorBeanName;
                    mStringArray[5] = text.substring(user2LastIndex + USER2_NICKNAME.length());
                } else {
                    mStringArray[3] = text.substring(user2Index + USER2_NICKNAME.length());
                }
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogManagerLite.getInstance().d("ChatShareJoin -" + e.getMessage());
        }

        return false;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        mOnClickListener = listener;
    }
}
