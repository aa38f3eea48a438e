package com.qihoo.qchat.s3.upload;

import java.util.HashMap;

/** The parameters every request of an upload carries (its query). */
public class LiveCloudUploadConfig {
    private final HashMap<String, String> configHash = new HashMap<>();

    public HashMap<String, String> getConfigHash() {
        return configHash;
    }
}
