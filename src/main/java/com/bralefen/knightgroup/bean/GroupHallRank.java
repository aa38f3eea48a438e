package com.bralefen.knightgroup.bean;

import com.google.gson.JsonObject;

import java.util.List;

/** The hall's rank section. */
public class GroupHallRank extends GroupHallBase {
    public GroupHallRank(List<JsonObject> list) {
        super(list);
    }
}
