package com.bralefen.live;

import android.content.Context;

import com.bralefen.dialog.CustomDialogNew;

/**
 * Asks a viewer once whether to be reminded to start a live of their own; its OK opens the reminder.
 */
public class StartLiveRemindDialog extends CustomDialogNew {
    public StartLiveRemindDialog(Context context) {
        super(context);
    }
}
