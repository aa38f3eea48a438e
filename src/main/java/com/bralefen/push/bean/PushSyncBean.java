/*
 * Push message whose extra JSON, together with the inherited mTime, is handed to the MultiSyncPull
 * singleton, which parses it into the MultiSyncData kept in syncData.
 */
package com.bralefen.push.bean;

import android.annotation.SuppressLint;

import com.prinono.zego.MultiSyncData;
import com.prinono.zego.MultiSyncPull;

import org.json.JSONObject;

@SuppressLint("ParcelCreator")
public class PushSyncBean extends BasePushMessage {

    public MultiSyncData syncData;

    @Override
    public void parse(JSONObject extra) {
        super.parse(extra);
        if (extra != null) {
            syncData = MultiSyncPull.Companion.getInstance().parseSyncMessage(mTime, extra);
        }
    }
}
