package com.bralefen.knightgroup.bean;

import com.google.gson.JsonObject;
import com.lidroid.xutils.BaseBean;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the members' contributions to a knight group, with its paging state: offset is the cursor of the next page and more tells whether there
 * is one. The rows stay as the server sent them.
 */
public class KnightGroupContribtionBean extends BaseBean {
    public int offset;
    public boolean more;
    public List<JsonObject> list = new ArrayList<>();
}
