package com.bralefen.guard.callbacks;

/** A tap on a user of an arena list: the user's uid and where the tap came from (for the stats). */
public interface OnItemClickListener {
    void onItemClick(String uid, String from);
}
