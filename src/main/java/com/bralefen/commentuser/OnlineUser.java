package com.bralefen.commentuser;

/** A viewer the room reports online, waiting for the audience row. */
public class OnlineUser {
    public String uid;
}
