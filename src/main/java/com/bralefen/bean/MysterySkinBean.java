package com.bralefen.bean;

import java.io.Serializable;

/**
 * The skin a noble shows while mystery online ("high_mystery_man_skin_info" of the noble object):
 * the avatar and nickname that stand in for the user's own. (Written from another list with what
 * the room's own-user author needs.)
 */
public class MysterySkinBean implements Serializable {
    public String avatar_m;
    public String nick_name;
}
