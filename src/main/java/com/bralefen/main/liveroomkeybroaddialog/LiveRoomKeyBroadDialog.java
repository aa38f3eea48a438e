package com.bralefen.main.liveroomkeybroaddialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.bralefen.views.emojiedit.EditInputView;

/**
 * Written for the build: the dialog at the bottom of a room that holds its text input. Showing it
 * opens the input with the keyboard.
 */
public class LiveRoomKeyBroadDialog extends Dialog {

    private final EditInputView inputView;

    public LiveRoomKeyBroadDialog(Activity activity, EditInputView inputView) {
        super(activity);
        this.inputView = inputView;
        inputView.initView();
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(inputView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
    }

    public void showDialog() {
        show();
        inputView.showKeyboardInput();
    }
}
