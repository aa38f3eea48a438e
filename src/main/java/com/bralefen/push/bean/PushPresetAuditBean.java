package com.bralefen.push.bean;

import android.annotation.SuppressLint;

import org.json.JSONObject;

/**
 * Push telling that the audit of the user's hot-word presets is done: its data object carries the
 * presets now in force (the preMes list of a PreMesListData).
 */
@SuppressLint("ParcelCreator")
public class PushPresetAuditBean extends BasePushMessage {

    public JSONObject dataJSON;

    @Override
    public void parse(JSONObject extra) {
        super.parse(extra);
        if (extra != null) {
            dataJSON = extra.optJSONObject("data");
        }
    }
}
