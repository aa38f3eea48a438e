package com.bralefen.live.view.sticker;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** A downloaded sticker's config file: the size it is drawn at on a screen baseX wide, and its images. */
public class StickerConfig {
    public int baseX;
    public int size_x;
    public int size_y;
    public List<String> imageList = new ArrayList<>();

    public static StickerConfig fromJson(String json) {
        try {
            JSONObject object = new JSONObject(json);
            StickerConfig config = new StickerConfig();
            config.baseX = object.optInt("baseX");
            config.size_x = object.optInt("size_x");
            config.size_y = object.optInt("size_y");
            return config;
        } catch (JSONException e) {
            return null;
        }
    }

    /** Lists the image files of the folder, in name order. */
    public void parseImageRes(String folderPath) {
        imageList.clear();
        File[] files = new File(folderPath).listFiles();
        if (files == null) {
            return;
        }
        Arrays.sort(files);
        for (File file : files) {
            if (file.isFile()) {
                imageList.add(file.getAbsolutePath());
            }
        }
    }

    public boolean isValid() {
        return baseX > 0 && size_x > 0 && size_y > 0 && !imageList.isEmpty();
    }
}
