/*
 * Chat bean describing a stream by type, stream string, pull URL, encoding and an optional Relay.
 * Equality and hashing use only streamType, relay and stream. Two beans that differ only in
 * pullUrl or encode are therefore equal and hash alike.
 */
package com.bralefen.bean.chat;

import android.text.TextUtils;

import com.engine.utils.JSONUtils;
import com.bralefen.bean.Relay;

import java.util.Objects;

import org.json.JSONObject;

public class ChatStream extends BaseChat {

    public int streamType;

    public Relay relay;

    public String stream;

    public String pullUrl;

    public String encode;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ChatStream)) return false;
        ChatStream that = (ChatStream) o;
        return streamType == that.streamType &&
                Objects.equals(relay, that.relay) &&
                Objects.equals(stream, that.stream);
    }

    @Override
    public int hashCode() {
        return Objects.hash(streamType, relay, stream);
    }

    @Override
    public boolean parseExtends(int typeId, JSONObject jsonObject) {
        if (jsonObject != null) {
            streamType = jsonObject.optInt("type");
            stream = jsonObject.optString("stream");
            pullUrl = jsonObject.optString("pull_url");
            encode = jsonObject.optString("encode");

            // optString returns the relay value as JSON text, which JSONUtils turns into a Relay;
            // relay stays null when the key is absent.
            if (jsonObject.has("relay")) {
                relay = (Relay) JSONUtils.fromJson(Relay.class,
                        jsonObject.optString("relay"));
            }
            // A non-null body is accepted only with a non-empty stream.
            if(!TextUtils.isEmpty(stream)) {
                return true;
            }
        } else {
            // A null body is accepted and leaves every field at its default.
            return true;
        }
        return false;
    }

}
