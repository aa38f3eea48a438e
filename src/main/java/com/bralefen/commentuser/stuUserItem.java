package com.bralefen.commentuser;

/** One viewer of the audience row: a signed-in user (userType 0) or a guest (1, no name or avatar). */
public class stuUserItem {
    public String uid;
    public String nickname;
    public String avatar;
    public int userType;
}
