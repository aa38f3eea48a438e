package com.bralefen.detail.exitrecommend;

import com.bralefen.cloudcontrol.DefaultControlProcessor;
import com.bralefen.cloudcontrol.info.ControlDBInfo;

/** The recommendation popup of the end of a watched live: its cloud-control setting. */
public class ExitRecommendManager {

    private static volatile String config;

    /** Keeps the delivered setting of "live_tuijiantanchuang". */
    public static class ExitRecommendCloudControlProcessor extends DefaultControlProcessor {
        @Override
        public void callback(ControlDBInfo info) {
            config = info == null ? null : info.value;
        }
    }
}
