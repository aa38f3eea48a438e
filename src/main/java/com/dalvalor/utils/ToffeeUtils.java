package com.dalvalor.utils;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

/** The editor's JSON helpers for the draft's stored lists. */
public class ToffeeUtils {
    private static final Gson GSON = new Gson();

    public static String toJsonString(Object object) {
        return GSON.toJson(object);
    }

    /** A JSON list of strings; null when the text is empty or no such list. */
    public static ArrayList<String> toStringList(String json) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            return GSON.fromJson(json, new TypeToken<ArrayList<String>>() { }.getType());
        } catch (Exception e) {
            return null;
        }
    }
}
