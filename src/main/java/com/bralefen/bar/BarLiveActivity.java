package com.bralefen.bar;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

/**
 * The bar room's screen, as far as its groups call it (the room's layout and the rest of the
 * screen are in no file): whether it is stopped, and whether the voice-record dialog is up. While
 * either holds, the lobby's user pages do not play voices on their own.
 */
public class BarLiveActivity extends FragmentActivity {
    public static final String RECORD_DIALOG_TAG = "bar_record_dialog";
    private boolean stopped;

    @Override
    protected void onStart() {
        super.onStart();
        stopped = false;
    }

    @Override
    protected void onStop() {
        stopped = true;
        super.onStop();
    }

    public boolean isStopped() {
        return stopped;
    }

    public boolean isRecordDialogAdded() {
        Fragment dialog = getSupportFragmentManager().findFragmentByTag(RECORD_DIALOG_TAG);
        return dialog != null && dialog.isAdded();
    }
}
