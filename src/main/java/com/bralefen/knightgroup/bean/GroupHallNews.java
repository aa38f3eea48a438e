package com.bralefen.knightgroup.bean;

import com.google.gson.JsonObject;

import java.util.List;

/** The hall's news section. */
public class GroupHallNews extends GroupHallBase {
    public GroupHallNews(List<JsonObject> list) {
        super(list);
    }
}
