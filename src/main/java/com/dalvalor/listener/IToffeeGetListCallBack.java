package com.dalvalor.listener;

import com.dalvalor.info.ToffeeFaceItemBean;

import java.util.List;

/** Takes a category's material list: first as loaded (cache), then as the server updated it. */
public interface IToffeeGetListCallBack {
    void onListLoaded(String cid, List<ToffeeFaceItemBean> list);

    void onListUpdated(String cid, List<ToffeeFaceItemBean> list, boolean dataChanged);
}
