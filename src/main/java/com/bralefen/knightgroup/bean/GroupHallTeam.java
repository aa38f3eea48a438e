package com.bralefen.knightgroup.bean;

import com.google.gson.JsonObject;

import java.util.List;

/** The hall's team section. */
public class GroupHallTeam extends GroupHallBase {
    public GroupHallTeam(List<JsonObject> list) {
        super(list);
    }
}
