package com.bralefen.xiehou.sei;

import androidx.annotation.Nullable;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reads the SEI messages that the meet card's player hands over: each is a JSON text
 * {"type":…,"data":{…}}. A message like the last one is not dispatched again; clear forgets it.
 */
public class SeiManager {

    public interface DispatchSei {
        void dispatch(int type, @Nullable SeiBean bean);
    }

    private static final SeiManager instance = new SeiManager();

    private DispatchSei dispatchSei;
    private byte[] last;

    public static SeiManager getInstance() {
        return instance;
    }

    public void setDispatchSei(DispatchSei dispatchSei) {
        this.dispatchSei = dispatchSei;
    }

    public void clear() {
        last = null;
    }

    public void onSeiData(byte[] bytes) {
        if (bytes == null || Arrays.equals(bytes, last)) {
            return;
        }
        last = bytes;
        SeiBean bean = new SeiBean();
        try {
            JSONObject json = new JSONObject(new String(bytes, StandardCharsets.UTF_8).trim());
            bean.type = json.optInt("type");
            JSONObject data = json.optJSONObject("data");
            if (data != null) {
                bean.data = data;
            }
        } catch (JSONException e) {
            return;
        }
        if (dispatchSei != null) {
            dispatchSei.dispatch(bean.type, bean);
        }
    }
}
