/*
 * Holds one lazily created instance of each cheers dialog and shows them through the shared
 * FragmentManager, reusing each instance across calls. Callers open the two invite dialogs, the
 * invite-to-drink dialog or the clinked-glasses dialog. showClinkedGlasses can first close both
 * invite dialogs, then vibrates and plays a full-screen animation on the BarFullSurface found in
 * the root layout, built from the wine's emoji bitmap. The vibrator is set only by the VIBRATE
 * permission callback, so it is null before a result and after a denial. dismissAll dismisses
 * whichever dialogs have been created.
 */
package com.bralefen.bar.widget.cheers;

import android.graphics.Bitmap;
import android.os.Vibrator;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.FragmentManager;

import com.engine.imageloader.FrescoImageLoader;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.bralefen.bar.R;
import com.bralefen.bar.bean.BarConfig;
import com.bralefen.bar.widget.BarFullSurface;
import com.bralefen.base.permission.PermissionManager;
import com.bralefen.env.AppEnvLite;
import com.bralefen.imchat.face.facehelper.EmojiHelper;
import com.bralefen.imchat.face.model.EmojiModel;

import javax.annotation.Nullable;

/**
 * 酒馆干杯弹框相关控制类
 */
public class BarCheersGroup {

    /**
     * Each dialog field stays null until its show method first runs; later calls reuse the same
     * instance with the newest listener and arguments.
     */
    private CheersDialog cheersDialog;
    private CheersReceiverDialog receiverDialog;

    private ClinkedGlassesDialog glassesDialog;
    private InviteDrinkDialog inviteDrinkDialog;
    private FragmentManager fragmentManager;
    /**
     * Looked up in the root passed to the constructor; it draws the emoji animation after a clink.
     */
    private BarFullSurface fullSurface;

    /**
     * Written only from the permission callback: null until a grant arrives and after a denial,
     * and vibration is skipped while it is null.
     */
    private Vibrator vibrator = null;
    private PermissionManager permissionManager = new PermissionManager();

    public BarCheersGroup(ConstraintLayout root ,FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
        fullSurface = root.findViewById(R.id.bar_full_anim);
        // Requests VIBRATE during construction, so the vibrator may already be set by the first
        // clink.
        requestVibratePermission();
    }

    public void showCheersDialog(String inviteId, boolean showCamera, CheersDialog.CheerListener listener) {
        if (cheersDialog == null) {
            cheersDialog = new CheersDialog();
        }
        cheersDialog.setListener(listener);
        cheersDialog.showDialog(fragmentManager, inviteId, showCamera);
    }

    public void showReceiverDialog(String inviteId, boolean showCamera, String gender, CheersReceiverDialog.ReceiverCheerListener listener) {
        if (receiverDialog == null) {
            receiverDialog = new CheersReceiverDialog();
        }
        receiverDialog.setListener(listener);
        receiverDialog.showDialog(fragmentManager, inviteId, showCamera, gender);
    }

    /**
     * closeDrinkPop true closes both invite dialogs before the glasses show. A null wine, or an
     * emoji name missing from EmojiHelper.emojiByName, skips the full-screen animation, while the
     * dialog and vibration still happen.
     */
    public void showClinkedGlasses(boolean closeDrinkPop, BarConfig.Wine wine) {
        if (closeDrinkPop) {
            if (cheersDialog != null) {
                cheersDialog.closeDialog();
            }
            if (receiverDialog != null) {
                receiverDialog.closeDialog();
            }
        }
        if (glassesDialog == null) {
            glassesDialog = new ClinkedGlassesDialog();
        }
        glassesDialog.showDialog(fragmentManager);
        if(vibrator!=null) {
            // Vibrates for 500 ms.
            vibrator.vibrate(500);
        }
        if(wine != null) {
            EmojiModel em = EmojiHelper.emojiByName.get(wine.emoji);
            if(em != null) {
                // Loads the emoji cover at 150×150; the animation starts only when a non-null
                // bitmap arrives, and a failed load does nothing.
                FrescoImageLoader.getInstance().loadBitmap(em.coverUrl, 150, 150, new BaseBitmapDataSubscriber() {
                    @Override
                    protected void onNewResultImpl(@Nullable Bitmap bitmap) {
                        if (bitmap != null) {
                            fullSurface.startFullAnim(bitmap,1);
                        }
                    }

                    @Override
                    protected void onFailureImpl(DataSource<CloseableReference<CloseableImage>> dataSource) {

                    }
                });
            }
        }
    }

    public void showInviteDrinkDialog(BarConfig.Wine wine, String userid, InviteDrinkDialog.DrinkListener drinkListener) {
        if (inviteDrinkDialog == null) {
            inviteDrinkDialog = new InviteDrinkDialog();
        }
        inviteDrinkDialog.setDrinkListener(drinkListener);
        inviteDrinkDialog.showInvite(fragmentManager, wine, userid);
    }

    /**
     * Calls dismissDialog on each dialog that has been created; dialogs never shown are skipped
     * because their fields are still null.
     */
    public void dismissAll() {
        if (cheersDialog != null) {
            cheersDialog.dismissDialog();
        }

        if (receiverDialog != null) {
            receiverDialog.dismissDialog();
        }

        if (glassesDialog != null) {
            glassesDialog.dismissDialog();
        }

        if (inviteDrinkDialog != null) {
            inviteDrinkDialog.dismissDialog();
        }
    }

    /**
     * Each callback overwrites the vibrator field, so calling this again can turn vibration on or
     * off.
     */
    public void requestVibratePermission() {
        permissionManager.requestPermission(AppEnvLite.getContext(), "android.permission.VIBRATE",
                new PermissionManager.PermissionRequstCallBack() {
                    @Override
                    public void onGranted() {
                        vibrator = (Vibrator) AppEnvLite.getContext().getSystemService(AppEnvLite.getContext().VIBRATOR_SERVICE);
                    }

                    @Override
                    public void onDenied() {
                        vibrator = null;
                    }
                });

    }
}
