package com.bralefen.bean.chat.i;

import com.bralefen.bean.AuchorBean;

/**
 * A chat message that changes who is in the room (a join, a quit, a kick-out or a gift sent on
 * entering): the user concerned, the room and its counts after the change.
 */
public interface IJoinQuit {

    AuchorBean getAuchorBean();

    int getMemberCount();

    String getRelateid();

    int getType();

    int getWatches();
}
