package com.dalvalor.manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.bralefen.env.AppEnvLite;
import com.dalvalor.db.CameraInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Map;

/** The saved drafts of the local video editor, one JSON record per video id in a preference file. */
public class ToffeeCameraHistoryManager {
    private static final String PREFS = "toffee_camera_history";
    private static ToffeeCameraHistoryManager instance;
    private final Gson gson = new Gson();

    public static synchronized ToffeeCameraHistoryManager getInstance() {
        if (instance == null) instance = new ToffeeCameraHistoryManager();
        return instance;
    }

    private SharedPreferences prefs() {
        return AppEnvLite.getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public synchronized void save(CameraInfo info) {
        if (info == null || info.videoId == null) return;
        prefs().edit().putString(info.videoId, gson.toJson(info)).commit();
    }

    public synchronized CameraInfo findByVideoId(String videoId) {
        if (videoId == null) return null;
        String json = prefs().getString(videoId, null);
        return json == null ? null : gson.fromJson(json, CameraInfo.class);
    }

    public synchronized void deleteByVideoId(String videoId) {
        prefs().edit().remove(videoId).commit();
    }

    public synchronized ArrayList<CameraInfo> getAll() {
        ArrayList<CameraInfo> all = new ArrayList<>();
        for (Map.Entry<String, ?> e : prefs().getAll().entrySet()) {
            if (e.getValue() instanceof String) all.add(gson.fromJson((String) e.getValue(), CameraInfo.class));
        }
        return all;
    }
}
