package com.bralefen.knightgroup.bean;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One section of the knight-group hall: its rows as the server sent them.
 */
public abstract class GroupHallBase {
    public final List<JsonObject> list;

    protected GroupHallBase(List<JsonObject> list) {
        this.list = list != null ? list : new ArrayList<JsonObject>();
    }
}
