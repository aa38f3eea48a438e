package com.bralefen.h5plugin;

import org.json.JSONObject;

/**
 * Where the plugin page's comment-game calls go: a call of the game bridge (method, callback,
 * params) and a comment game that the page opens on a topic.
 */
public interface H5CommentGameListener {

    default void onCommentGameCall(String method, String callback, JSONObject params) {
    }

    default void onCommentGame(String topic, String topicId, JSONObject extra) {
    }
}
