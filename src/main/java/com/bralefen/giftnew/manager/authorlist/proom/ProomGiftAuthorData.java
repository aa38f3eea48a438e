package com.bralefen.giftnew.manager.authorlist.proom;

import com.bralefen.proom.bean.ProomUser;

import java.util.List;

/**
 * The users of a party room that a gift can go to, as the gift panel's author list shows them;
 * update tells an update of a list already shown from a first list. selectedIndex is the user
 * chosen in the list (-1: none).
 */
public class ProomGiftAuthorData {
    public List<ProomUser> users;
    public boolean update;
    public int selectedIndex = -1;

    public ProomGiftAuthorData(List<ProomUser> users, boolean update) {
        this.users = users;
        this.update = update;
    }
}
