package com.bralefen.commentuser;

/** A screen that shows a room's audience row. */
public interface UserListListener {
}
