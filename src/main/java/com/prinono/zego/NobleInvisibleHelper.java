/*
 * A lazily created singleton that decides what happens before an action, based on a static
 * invisible flag and a stored not-show-again preference. If the flag is set and the preference is
 * set, it reports OK at once. If the flag is set and the preference is not, it shows a dialog,
 * maps confirm and cancel to the callback, and saves the checkbox state. If the flag is not set,
 * it reports ignore. Apart from the direct OK, callbacks and saves are skipped when the context is
 * a finishing Activity.
 */
package com.prinono.zego;

import android.app.Activity;
import android.content.Context;

import com.bralefen.dialog.CustomDialogWithNotShowAgain;
import com.bralefen.im.R;
import com.bralefen.manager.PreferenceManagerIM;
import com.bralefen.utils.StringUtilsLite;

public class NobleInvisibleHelper {
    /**
     * Static, so it is shared by every caller and keeps its value through destroy.
     */
    private static boolean isNobleInvisible;
    private CustomDialogWithNotShowAgain customDialogNew;
    private static com.prinono.zego.NobleInvisibleHelper mInstance;

    public interface InvisibleDialogCallBack {
        void onInvisibleDialogOK();

        void onInvisibleDialogCancel();

        void onInvisibleDialogIgnore();
    }

    public interface InvisibleCallBack {
        void onInvisibleCallBack();
    }

    private NobleInvisibleHelper() {

    }

    public static com.prinono.zego.NobleInvisibleHelper getInstance() {
        if (mInstance == null) {
            synchronized (com.prinono.zego.NobleInvisibleHelper.class) {
                if (mInstance == null) {
                    mInstance = new com.prinono.zego.NobleInvisibleHelper();
                }
            }
        }
        return mInstance;
    }

    public static boolean isNobleInvisible() {
        return isNobleInvisible;
    }

    public static void setNobleInvisible(boolean nobleInvisible) {
        isNobleInvisible = nobleInvisible;
    }

    /**
     * Dismisses only the latest dialog and drops the singleton, but leaves the invisible flag
     * unchanged.
     */
    public void destroy() {
        if (customDialogNew != null) {
            customDialogNew.dismiss();
        }
        customDialogNew = null;
        mInstance = null;
    }

    /**
     * Only an Activity can be finishing, so null or any other Context counts as not finished.
     */
    public boolean isContextFinish(Context context) {

        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            return ((Activity) context).isFinishing();
        }
        return false;


    }

    public void showDialog(final Context context, final InvisibleDialogCallBack invisibleDialogCallBack) {

        if (isNobleInvisible()) {
            // This path calls OK without the finishing check used in the other branches.
            if (PreferenceManagerIM.isNobleInvisibleNotShowAgain()) {
                if (invisibleDialogCallBack != null) {
                    invisibleDialogCallBack.onInvisibleDialogOK();
                }
            } else {
                // Each call replaces the field, so destroy reaches only the most recent dialog.
                customDialogNew = new CustomDialogWithNotShowAgain(context);
                customDialogNew.setContent(StringUtilsLite.getString(R.string.noble_invisible_dialog_tip));
                customDialogNew.show();
                customDialogNew.setDismissListener(new CustomDialogWithNotShowAgain.DismissListener() {
                    @Override
                    public void onDismiss(Object object) {
                        // Only Boolean.TRUE counts as not-show-again, so any other object saves
                        // false. Back or dismiss saves the preference but calls no callback.
                        onBackPressed(Boolean.TRUE.equals(object));
                    }

                    @Override
                    public void onConfirm(boolean isAgain) {
                        if (isContextFinish(context)) {
                            return;
                        }
                        if (invisibleDialogCallBack != null) {
                            invisibleDialogCallBack.onInvisibleDialogOK();
                        }
                        // Saved even after cancel. For example, cancelling with the box ticked
                        // sets the preference to true, so the next call reports OK without showing
                        // a dialog.
                        PreferenceManagerIM.setNobleInvisibleNotShowAgain(isAgain);
                    }

                    @Override
                    public void onCancel(boolean isAgain) {
                        if (isContextFinish(context)) {
                            return;
                        }
                        if (invisibleDialogCallBack != null) {
                            invisibleDialogCallBack.onInvisibleDialogCancel();
                        }
                        PreferenceManagerIM.setNobleInvisibleNotShowAgain(isAgain);
                    }

                    public void onBackPressed(boolean isAgain) {
                        if (isContextFinish(context)) {
                            return;
                        }
                        PreferenceManagerIM.setNobleInvisibleNotShowAgain(isAgain);
                    }
                });
            }
        } else {
            // Not invisible: the ignore callback fires unless the Activity is finishing, and the
            // preference is neither read nor written.
            if (isContextFinish(context)) {
                return;
            }
            if (invisibleDialogCallBack != null) {
                invisibleDialogCallBack.onInvisibleDialogIgnore();
            }
        }
    }

}
