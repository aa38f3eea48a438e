package com.bralefen.config;

/**
 * Names of the app's own files. configs[0] is the folder of the user's recordings under the app's
 * files folder, configs[1] the list of saved recordings in it (one path a line), which
 * {@link com.bralefen.utils.AppInitializer#saveRecord(String)} writes and the video list reads.
 */
public class AppConfig {

    public static final String[] configs = {"record", "records.txt"};
}
