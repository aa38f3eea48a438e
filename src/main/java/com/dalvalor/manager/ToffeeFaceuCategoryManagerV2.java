package com.dalvalor.manager;

import android.text.TextUtils;

import com.dalvalor.info.ToffeeTabCategory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * The material panel's server categories of a type, as stored under "fu_c_" + the type's value
 * (a JSON list of {cid, name}); null when none are known.
 */
public class ToffeeFaceuCategoryManagerV2 {
    private static ToffeeFaceuCategoryManagerV2 instance;

    public static synchronized ToffeeFaceuCategoryManagerV2 getInstance() {
        if (instance == null) instance = new ToffeeFaceuCategoryManagerV2();
        return instance;
    }

    public List<ToffeeTabCategory> getCategories(ToffeeCategoryType type) {
        String json = ToffeeMaterialManager.getString("fu_c_" + type.getValue());
        if (TextUtils.isEmpty(json)) return null;
        try {
            return new Gson().fromJson(json, new TypeToken<List<ToffeeTabCategory>>() { }.getType());
        } catch (Exception e) {
            return null;
        }
    }
}
