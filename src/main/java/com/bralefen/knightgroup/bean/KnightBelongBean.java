package com.bralefen.knightgroup.bean;

import com.google.gson.JsonObject;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

/** What belongs to a knight group (its anchors), as the server sent the rows. */
public class KnightBelongBean extends BaseBean {
    public List<JsonObject> list = new ArrayList<>();
}
