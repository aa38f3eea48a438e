package com.bralefen.knightgroup.bean;

import com.google.gson.JsonObject;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The knight-group hall's answer: the cursor of the next page and the four parts the hall shows
 * (the befall rows with the link to all of them, the news, the best teams and the rank). The rows
 * stay as the server sent them.
 */
public class GroupHallBean extends BaseBean {
    public int offset;
    public List<JsonObject> befallData = new ArrayList<>();
    public String allBefallDataUrl;
    public List<JsonObject> eventData = new ArrayList<>();
    public List<JsonObject> bestTeamData = new ArrayList<>();
    public List<JsonObject> rankData = new ArrayList<>();
}
