/*
 * Parses a live-announcement chat message only when type is 119, delegating to ChatJsonUtils and
 * copying a non-empty announcement liveid into roomId; any other type, or a null announcement,
 * fails the parse.
 */
package com.bralefen.bean.chat;

import android.text.TextUtils;

import com.bralefen.gift.notice.announcement.LiveAnnouncement;

import org.json.JSONObject;

public class ChatLiveAnnouncement extends BaseChatText {

    public int position;

    public LiveAnnouncement liveAnnouncement;

    @Override
    protected boolean parse(JSONObject json) {
        if (type == 119) {
            liveAnnouncement = ChatJsonUtils.parseLiveAnnouncement(json);
            if (liveAnnouncement == null) {
                return false;
            }

            if (!TextUtils.isEmpty(liveAnnouncement.liveid)) {
                roomId = liveAnnouncement.liveid;
            }

            return true;
        } else {
            return false;
        }
    }

}
