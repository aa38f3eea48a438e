package com.dalvalor.info;

import com.dalvalor.db.CameraInfo;

import java.util.ArrayList;

/**
 * What the editor holds of the draft at hand: its clips, its music, nodes and records, and the
 * draft's record the preview was opened with.
 */
public class ToffeeDrafInfoCache {
    private static ToffeeDrafInfoCache instance;

    public ArrayList<String> hdFilePaths;
    public ArrayList<Object> musics = new ArrayList<>();
    public ArrayList<Object> nodes = new ArrayList<>();
    public ArrayList<Object> records = new ArrayList<>();
    public CameraInfo cameraInfo;

    public static synchronized ToffeeDrafInfoCache getInstance() {
        if (instance == null) instance = new ToffeeDrafInfoCache();
        return instance;
    }

    public void putCache(CameraInfo info) {
        cameraInfo = info;
    }
}
