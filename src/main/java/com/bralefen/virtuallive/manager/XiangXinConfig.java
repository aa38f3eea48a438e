package com.bralefen.virtuallive.manager;

/** The face settings of the virtual live's xiangxin avatar ("xiangxin_face_config", a JSON value). */
public class XiangXinConfig {

    private static volatile String config;

    public static void setConfig(String value) {
        config = value;
    }
}
