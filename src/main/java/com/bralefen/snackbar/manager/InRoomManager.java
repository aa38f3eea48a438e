package com.bralefen.snackbar.manager;

/** The party room's in-room notices as the cloud control's "proom_in_room_config" sets them (a JSON value). */
public class InRoomManager {

    private static volatile String config;

    public static void setConfig(String value) {
        config = value;
    }
}
