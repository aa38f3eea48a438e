package com.prinono.zego.bean;

/**
 * The "compat" sync value of a room: the combined stream the room switches to (data.combineSn).
 */
public class LinkCompatBean {

    public Data data;

    public static class Data {
        public CombineSnBean combineSn;
    }
}
