package com.bralefen.snackbar;

import com.bralefen.bean.feed.NewUserLiveData;
import com.bralefen.push.bean.BasePushMessage;

import java.util.ArrayList;

/**
 * What the top activity is asked to show at its top edge (posted on the event bus): the pushes
 * waiting for a banner (the first one is shown), or the new user's enter-room guide with its lives, or a dialog.
 */
public class SnackBarBean {
    public ArrayList<BasePushMessage> snackbar;
    public DialogPopOutHoleBean newUserWatchLiveNewBean;
    public NewUserLiveData newUserLiveData;
    /** A question to the user (title and text) shown as a dialog when no banner waits. */
    public FocusDialog focusDialogBean;

    public static class FocusDialog {
        public String msgTitle;
        public String msg;
    }
}
