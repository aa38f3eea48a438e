package com.qihoo.qchat.model;

import org.json.JSONObject;

/**
 * Group notice with a picture that names users: the notice's own JSON (type, text, picture, jump
 * address, topic, description, publish time) plus the named users of an @ message.
 */
public class NoticeImageAtBody extends AtMessageBody {

    public String notice_type;
    public String notice_desc;
    public String notice_pic_url;
    public String notice_jump_url;
    public String notice_topic;
    public long notice_publish_time;

    public NoticeImageAtBody(String content) {
        super(content);
        try {
            JSONObject json = new JSONObject(content);
            notice_type = json.optString("notice_type");
            notice_desc = json.optString("notice_desc");
            notice_pic_url = json.optString("notice_pic_url");
            notice_jump_url = json.optString("notice_jump_url");
            notice_topic = json.optString("notice_topic");
            notice_publish_time = json.optLong("notice_publish_time");
        } catch (Throwable e) {
        }
    }

    public String toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("notice_type", notice_type);
            json.put("notice_desc", notice_desc);
            json.put("notice_pic_url", notice_pic_url);
            json.put("notice_jump_url", notice_jump_url);
            json.put("notice_topic", notice_topic);
            json.put("notice_publish_time", notice_publish_time);
            return json.toString();
        } catch (Throwable e) {
            return getMessage();
        }
    }
}
