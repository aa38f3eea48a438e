package com.bralefen.knightgroup.bean;

import com.google.gson.JsonObject;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * A knight group's information and its members as the server sent them. The loader also accepts
 * it from a refused request with errno 2212.
 */
public class GroupInfo extends BaseBean {
    public JsonObject info;
    public List<JsonObject> list = new ArrayList<>();
}
