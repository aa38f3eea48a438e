package com.bralefen.bean;

/**
 * Where a user joining the room is, as the join message's tail span shows it (ChatJoinQuit puts
 * it into span 68).
 */
public class LocationBean {

    public String location;

    public LocationBean(String location) {
        this.location = location;
    }
}
