package com.bralefen.dialog.user;

/**
 * The user's own mini profile card in a room (DialogUserProfileMySelfPRoomManager): shown with
 * c(refresh, transition), closed with d(), f() tells whether it shows; h/g hand it the room id and
 * the id of the room the user plays in; b takes the listener of a tap on the virtual image.
 */
public interface IDialogUserProfileMySelfManager {

    /** An event of the room (its type) that the card may follow. */
    void a(int eventType);

    void b(DialogUserProfileManager.ClickVirtualListener clickVirtualListener);

    /** Shows the card; refreshMode true fetches every part again instead of binding what is held. */
    void c(boolean refreshMode, boolean haveTransition);

    /** Dismisses the card. */
    void d();

    void e(boolean visible);

    /** Whether the card shows. */
    boolean f();

    /** The id of the room the user plays in. */
    void g(String id);

    /** The room the card is shown in. */
    void h(String roomId);
}
