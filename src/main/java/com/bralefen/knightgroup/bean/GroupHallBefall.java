package com.bralefen.knightgroup.bean;

import com.google.gson.JsonObject;

import java.util.List;

/** The hall's befall section, with the link to the page of all of them. */
public class GroupHallBefall extends GroupHallBase {
    public final String allUrl;

    public GroupHallBefall(List<JsonObject> list, String allUrl) {
        super(list);
        this.allUrl = allUrl;
    }
}
