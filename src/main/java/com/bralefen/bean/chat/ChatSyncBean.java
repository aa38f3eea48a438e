/*
 * Chat bean holding sync data parsed from the message body together with the inherited time value.
 */
package com.bralefen.bean.chat;

import android.annotation.SuppressLint;

import com.bralefen.detail.watch.live.biz.sync.LiveSyncServiceKt;
import com.prinono.zego.MultiSyncData;
import com.prinono.zego.MultiSyncPull;

import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class ChatSyncBean extends BaseChat {

    public MultiSyncData syncData;
    /**
     * Static, so one switch chooses the parser for every instance; it is read on each parse, so
     * changing it affects later parses only.
     */
    public static boolean useNewParse = false;

    @Override
    public boolean parseExtends(int typeId, JSONObject jsonObject) {
        if (jsonObject != null) {
            try {
                if (useNewParse) {
                    syncData = LiveSyncServiceKt.parseMultiSyncData(jsonObject, time);
                } else {
                    MultiSyncPull.Companion ms = MultiSyncPull.Companion;
                    syncData = ms.getInstance().parseSyncMessage(time, jsonObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (syncData != null) {
                return true;
            }
        }
        return false;
    }
}
