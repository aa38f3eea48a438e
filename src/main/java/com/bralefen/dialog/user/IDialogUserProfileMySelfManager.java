package com.bralefen.dialog.user;

/**
 * The user's own mini profile card in a room (DialogUserProfileMySelfPRoomManager): shown with
 * show(refresh, transition), closed with dismiss(), isShowing() tells whether it shows;
 * setRoomId/setPlayTid hand it the room id and the id of the room the user plays in;
 * setClickVirtualListener takes the listener of a tap on the virtual image.
 */
public interface IDialogUserProfileMySelfManager {

    /** An event of the room (its type) that the card may follow. */
    void onEvent(int eventType);

    void setClickVirtualListener(DialogUserProfileManager.ClickVirtualListener clickVirtualListener);

    /** Shows the card; refreshMode true fetches every part again instead of binding what is held. */
    void show(boolean refreshMode, boolean haveTransition);

    /** Dismisses the card. */
    void dismiss();

    void e(boolean visible);

    /** Whether the card shows. */
    boolean isShowing();

    /** The id of the room the user plays in. */
    void setPlayTid(String id);

    /** The room the card is shown in. */
    void setRoomId(String roomId);
}
