package com.bralefen.main.liveroomkeybroaddialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.bralefen.views.emojiedit.EditFragment;
import com.bralefen.views.emojiedit.EditInputView;

/**
 * Written for the build: the dialog at the bottom of a room that holds its text input. Showing it
 * opens the input with the keyboard (the room editor's: its keyboard layout and draft).
 */
public class LiveRoomKeyBroadDialog extends Dialog {

    private final Runnable onShown;

    public LiveRoomKeyBroadDialog(Activity activity, EditInputView inputView) {
        this(activity, prepare(inputView), inputView::showKeyboardInput);
    }

    /** The room editor's dialog: its keyboard layout, which opens the keyboard with the editor's draft. */
    public LiveRoomKeyBroadDialog(Activity activity, EditFragment editor) {
        this(activity, editor.getKeyboardLayout(), editor::restoreDraft);
    }

    private LiveRoomKeyBroadDialog(Activity activity, View content, Runnable onShown) {
        super(activity);
        this.onShown = onShown;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    private static View prepare(EditInputView inputView) {
        inputView.initView();
        return inputView;
    }

    public void showDialog() {
        show();
        onShown.run();
    }
}
