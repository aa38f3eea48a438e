package com.bralefen.push.chat.spannablehelper;

import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.bralefen.bean.chat.BaseChatText;
import com.bralefen.bean.chat.ChatActiveNotice;
import com.bralefen.bean.chat.ChatContributeRankInfo;
import com.bralefen.bean.chat.ChatEarnings;
import com.bralefen.bean.chat.ChatFansGroupMemberLevel;
import com.bralefen.bean.chat.ChatLevel;
import com.bralefen.bean.chat.ChatLiveAnnouncement;
import com.bralefen.bean.chat.ChatNewAnchorGuide;
import com.bralefen.bean.chat.ChatSystemForbid;

/**
 * Notice lines of the room chat: the message's own words, led by the user it names (in the name
 * colour) where it names one.
 */
public class TypeNoticeHelper {

    public SpannableStringBuilder buildNoticeText(BaseChatText chat) {
        return plain(chat.text);
    }

    public SpannableStringBuilder buildEarningsText(ChatEarnings chat) {
        return plain(firstOf(chat.text, chat.audienceDescribe, chat.anchorDescribe));
    }

    public SpannableStringBuilder buildSystemForbidText(ChatSystemForbid chat) {
        return ChatSpannableHelper.buildUserText(chat.mAuthorBean, chat.text);
    }

    public SpannableStringBuilder buildActiveNoticeText(ChatActiveNotice chat) {
        return ChatSpannableHelper.buildText(0, ChatSpannableHelper.defaultColor,
                chat.name == null ? "" : chat.name + " ", firstOf(chat.text, ((BaseChatText) chat).text));
    }

    public SpannableStringBuilder buildContributeRankText(ChatContributeRankInfo chat) {
        if (chat.top1Info == null) {
            return plain(chat.text);
        }
        return ChatSpannableHelper.buildText(0, ChatSpannableHelper.defaultColor, chat.top1Info.nickname,
                " " + firstOf(chat.top1Info.specialEffectsMsg, chat.text));
    }

    /** With extra set the host's name leads the guide line. */
    public SpannableStringBuilder buildNewAnchorGuideText(ChatNewAnchorGuide chat, boolean extra) {
        return extra ? ChatSpannableHelper.buildUserText(chat.mAuthorBean, chat.text) : plain(chat.text);
    }

    public SpannableStringBuilder buildFansGroupMemberLevelText(ChatFansGroupMemberLevel chat) {
        return ChatSpannableHelper.buildUserText(chat.mAuthorBean, firstOf(chat.notice_text, chat.text));
    }

    public SpannableStringBuilder buildLevelText(ChatLevel chat) {
        return ChatSpannableHelper.buildUserText(chat.mAuthorBean, firstOf(chat.text, chat.mDistrictRankDesc));
    }

    public SpannableStringBuilder buildAnnouncementText(ChatLiveAnnouncement chat) {
        return plain(chat.liveAnnouncement == null ? chat.text : firstOf(chat.liveAnnouncement.notice, chat.text));
    }

    private static SpannableStringBuilder plain(String text) {
        return ChatSpannableHelper.buildText(-1, 0, text);
    }

    private static String firstOf(String... texts) {
        for (String text : texts) {
            if (!TextUtils.isEmpty(text)) {
                return text;
            }
        }
        return "";
    }
}
