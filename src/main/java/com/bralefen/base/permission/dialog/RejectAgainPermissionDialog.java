package com.bralefen.base.permission.dialog;

/**
 * The permission dialog shown after a second refusal. Its listener type is shared with
 * RejectPermissionDialog: confirm, cancel, and a dismiss that every close goes through.
 */
public class RejectAgainPermissionDialog {

    public interface DismissListener {
        void onConfirm();

        void onDismiss(Object msg);

        void onCancel();
    }
}
