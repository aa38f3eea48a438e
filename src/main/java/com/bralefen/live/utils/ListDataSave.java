/*
 * Keeps a most-recent-first history of room backgrounds per user in SharedPreferences, stored as
 * one JSON list. saveBackgroundTag reads the stored list, drops entries with the same id, removes
 * the last entry when more than two remain, puts the new bean first and writes the list back.
 * loadBackgroundTags only reads it. Both call initPrefs first, because readTagList and
 * writeTagList use the static prefs it sets.
 */
package com.bralefen.live.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.bralefen.detail.refactor.livefeature.proom.bean.PRoomBackgroundBean;
import com.bralefen.user.UserUtilsLite;

import java.util.ArrayList;
import java.util.List;

public class ListDataSave<T> {
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    private static void initPrefs(Context context){
        // The user id is part of the preferences name, so each user has a separate store; mode 0
        // makes it private to the app.
        prefs = context.getSharedPreferences("background_tag"+UserUtilsLite.getUserId(), 0);
    }

    public static List<PRoomBackgroundBean> loadBackgroundTags(Context context){
        initPrefs(context);
        return readTagList("background_tag_list");
    }

    private static <T> List<T> readTagList(String tagKey){
        List<T> dataList = new ArrayList<>();

        // A missing key yields an empty list, so a first save starts from nothing.
        String strJson = prefs.getString(tagKey, null);
        if (strJson == null)
        {
            return dataList;
        }
        Gson gson = new Gson();
        dataList = gson.fromJson(strJson, new TypeToken<List<PRoomBackgroundBean>>() {
        }.getType());

        return dataList;
    }

    private static void removeTagById(List<PRoomBackgroundBean> list,String id){
        for(int i=0;i<list.size();i++){
            // TextUtils.equals treats two null ids as equal, so a bean with a null id replaces a
            // stored entry that also has a null id.
            if(TextUtils.equals(id,list.get(i).getId())){
                list.remove(i);
            }
        }
    }

    public static void saveBackgroundTag(Context context,PRoomBackgroundBean backgroundBean){
        initPrefs(context);
        List<PRoomBackgroundBean>  backgrounds = readTagList("background_tag_list");
        if(backgroundBean==null){
            return;
        }
        removeTagById(backgrounds,backgroundBean.getId());
        // Trimming before the insert keeps three entries. For example, [B,C,D] plus A becomes
        // [A,B,C].
        if(backgrounds.size()>2){
            backgrounds.remove(backgrounds.size()-1);
        }
        backgrounds.add(0,backgroundBean);
        writeTagList("background_tag_list",backgrounds);
    }

    /**
     * 保存List
     */
    public static <T> void writeTagList(String tag, List<T> datalist)
    {
        // A null or empty list is never written, so the stored value stays as it was.
        if (null == datalist || datalist.size() <= 0)
            return;

        Gson gson = new Gson();
        String strJson = gson.toJson(datalist);
        editor = prefs.edit();
        // Clearing the whole preferences file before the put leaves this key as its only entry.
        editor.clear();
        editor.putString(tag, strJson);
        editor.commit();

    }
}
