package com.dalvalor.listener;

import com.dalvalor.info.ToffeeTabCategory;
import com.dalvalor.manager.ToffeeCategoryType;

/** Told whether a tab of the material panel has no data. */
public interface IToffeeDataEmptyCallBack {
    void onDataEmpty(ToffeeCategoryType type, ToffeeTabCategory category, boolean empty);
}
