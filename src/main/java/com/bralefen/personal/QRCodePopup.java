/*
 * Shows a full-screen popup with an author card and a server-made QR code, and lets the user save
 * the rendered card to the gallery or share it through another app. setShareInfo starts
 * requestQrCode; its response sets qrImageUrl, loadQrImage displays that image, and on success
 * buildQrPath fixes the cache file path. Saving and sharing render qrView to a JPEG at qrPath
 * through saveQrBitmap and copy it into the gallery directory. Share buttons first show a confirm
 * dialog, then open the chosen app. onRotate resizes the card for the orientation, called from
 * show and from the layout's rotate callback.
 */
package com.bralefen.personal;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rallavel.lib.asocial.share.ShareManager;
import com.engine.imageloader.FrescoImageLoader;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.bralefen.R;
import com.bralefen.base.BaseApplication;
import com.bralefen.bean.AuchorBean;
import com.bralefen.dialog.CustomDialogConfirm;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpTask;
import com.bralefen.network.HttpUtils;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.share.ImageShareManager;
import com.bralefen.share.ShareInfo;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.DiskUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.MD5Util;
import com.bralefen.utils.SecurityUtils;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.bralefen.views.RoundedImageView;
import com.bralefen.views.rotate.RotateRelativeLayout;
import com.bralefen.views.rotate.ViewRotateCallback;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 类描述：显示二维码
 */
public class QRCodePopup implements View.OnClickListener, PopupWindow.OnDismissListener, ViewRotateCallback {
    private Activity activity = null;
    private RotateRelativeLayout rootLayout = null;
    private PopupWindow popupWindow = null;
    private AuchorBean author = null;
    private SimpleDraweeView qrImageView = null;
    private ShareInfo shareInfo = null;
    private HttpTask requestTask = null;
    /**
     * Set from the server response; save and share return early while it is empty.
     */
    private String qrImageUrl = null;
    private View qrView = null;
    /**
     * Cache file of the rendered card; filled once by buildQrPath after the first QR image loads
     * and then left unchanged.
     */
    private String qrPath = null;
    private boolean qrSaved = false;
    private Button closeButton = null;
    /**
     * One fifth of the shorter screen side, applied as the width of the share and save buttons; a
     * 1080x1920 screen gives 216 px.
     */
    private final int qrSize;
    private ImageShareManager shareManager = null;
    private TextView statusText = null;
    private View tipView = null;
    /**
     * Pixel values converted once in the constructor so onRotate only swaps stored numbers.
     */
    private int portraitTopMargin = 0;
    private int landscapeTopMargin = 0;
    private int portraitSize = 0;
    private int landscapeSize = 0;

    public QRCodePopup(Activity act, AuchorBean author) {
        this.activity = act;
        this.author = author;
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        qrSize = (int) ((Math.min(dm.widthPixels, dm.heightPixels)) * (0.2f));
        shareManager = new ImageShareManager(act, StringUtils.getString(R.string.qr_share_title, author.getVerifiedName()));
        shareManager.setEnabled(false);
        portraitTopMargin = DisplayUtils.dip2px(10f);
        landscapeTopMargin = DisplayUtils.dip2px(-45f);
        portraitSize = DisplayUtils.dip2px(270f);
        landscapeSize = DisplayUtils.dip2px(160f);
        // Must run after qrSize is assigned, because setupClickableView reads it while wiring the
        // buttons.
        initViews();
    }

    private void initViews() {
        rootLayout = (RotateRelativeLayout) LayoutInflater.from(activity).inflate(R.layout.qrcode_popup, null);
        popupWindow = new PopupWindow(rootLayout, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        // Color 0 is fully transparent, so the activity stays visible around the card.
        ColorDrawable dw = new ColorDrawable(0);
        popupWindow.setBackgroundDrawable(dw);

        // The card view that saveQrBitmap captures into the JPEG, so everything drawn inside it
        // ends up in saved and shared images.
        qrView = rootLayout.findViewById(R.id.qr_card);
        setupClickableView(rootLayout.findViewById(R.id.qr_share_weibo));
        setupClickableView(rootLayout.findViewById(R.id.qr_share_weixin));
        setupClickableView(rootLayout.findViewById(R.id.qr_share_circle));
        setupClickableView(rootLayout.findViewById(R.id.qr_share_qq));
        setupClickableView(rootLayout.findViewById(R.id.qr_save));
        closeButton = (Button) rootLayout.findViewById(R.id.qr_close);
        closeButton.setOnClickListener(this);
        RoundedImageView authorLogo = (RoundedImageView) rootLayout.findViewById(R.id.qr_author_avatar);
        TextView authorName = (TextView) rootLayout.findViewById(R.id.qr_author_name);
        TextView authorHuaId = (TextView) rootLayout.findViewById(R.id.qr_author_id);
        if (author != null) {
            FrescoImageLoader.getInstance().displayImage(authorLogo, author.avatar);
            authorName.setText(author.getVerifiedName());
            authorHuaId.setText(StringUtils.getString(R.string.qr_author_id, author.getUid()));
        }

        // Gets a click listener only after a load failure, which makes a tap on it retry through
        // onClick.
        qrImageView = (SimpleDraweeView) rootLayout.findViewById(R.id.qr_image);

        statusText = (TextView) rootLayout.findViewById(R.id.qr_status);
        tipView = rootLayout.findViewById(R.id.qr_landscape_tip);

        popupWindow.setAnimationStyle(R.style.qr_popup_anim);
        popupWindow.setOnDismissListener(this);

        // Lets the layout call onRotate when orientation changes while the popup is up.
        rootLayout.setRotateCallback(this);
    }


    /**
     * Widens the view to qrSize only when it already has layout params, and routes its clicks to
     * onClick.
     */
    private void setupClickableView(View view) {
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        if (layoutParams != null) {
            layoutParams.width = qrSize;
            view.setLayoutParams(layoutParams);

        }

        view.setOnClickListener(this);
    }

    /**
     * Re-renders the card first; if that fails a toast appears and the popup stays open, otherwise
     * the app is opened and the popup closes even when the app is missing.
     */
    private void shareToChannel(ShareManager.ShareChannel channel) {
        qrSaved = saveQrBitmap();
        if (!qrSaved) {
            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.qr_save_failed));
            return;
        }
        switch (channel) {
            case WEIXIN:
                // Nothing is passed in the intent; the card image was already copied into the
                // gallery by copyForShare in showShareConfirm.
                shareViaApp("com.tencent.mm", StringUtils.getString(R.string.qr_weixin_not_installed));
                break;
            case WEIXIN_CIRCLE:
                shareViaApp("com.tencent.mm", StringUtils.getString(R.string.qr_weixin_not_installed));
                break;
            case WEIBO:
                shareViaApp("com.sina.weibo", StringUtils.getString(R.string.qr_weibo_not_installed));
                break;
            case QQ:
                shareViaApp("com.tencent.mobileqq", StringUtils.getString(R.string.qr_qq_not_installed));
                break;
            default:
                break;
        }
        dismiss();

    }

    /**
     * Opens the package's launcher activity; any exception from the launch is caught and reported
     * with a toast.
     */
    private void shareViaApp(String packageName, String notInstallName) {
        if (Utils.isAppInstalled(activity, packageName)) {
            try {
                PackageManager packageManager = activity.getPackageManager();
                Intent it = packageManager.getLaunchIntentForPackage(packageName);
                activity.startActivity(it);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToast(activity, StringUtils.getString(R.string.qr_open_app_failed));
            }
        } else {
            ToastUtils.showToast(activity, notInstallName);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.qr_close:
                dismiss();
                break;
            case R.id.qr_share_weibo:
                showShareConfirm(ShareManager.ShareChannel.WEIBO);
                break;
            case R.id.qr_share_weixin:
                showShareConfirm(ShareManager.ShareChannel.WEIXIN);
                break;
            case R.id.qr_share_circle:
                showShareConfirm(ShareManager.ShareChannel.WEIXIN_CIRCLE);
                break;
            case R.id.qr_share_qq:
                showShareConfirm(ShareManager.ShareChannel.QQ);
                break;
            case R.id.qr_save:
                // Uses the field as it is now, so a tap before the QR image has loaded reaches the
                // empty-path toast.
                saveToAlbum(qrPath);
                break;
            case R.id.qr_image:
                requestQrCode();
                break;
            default:
                break;
        }
    }

    /**
     * Needs a cache path (toast if missing) and a server URL (silent return if missing);
     * re-renders only when the cache file is gone, then copies it into the gallery and tells the
     * gallery about it.
     */
    private void saveToAlbum(String qrPath){
        if (TextUtils.isEmpty(qrPath)) {
            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.qr_save_failed));
            return;
        }
        if (TextUtils.isEmpty(qrImageUrl)) {
            return;
        }
        File file = new File(qrPath);
        if (!file.exists() && !saveQrBitmap()) {
            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.qr_save_failed));
            return;
        }
        // Named after the MD5 of the QR URL, the same name copyForShare uses, so saving and
        // sharing the same code overwrite one gallery file.
        String savePath = FileUtilsLite.getGalleryPhotoDir()
                + File.separator + "share_" + MD5Util.md5(
                qrImageUrl) + ".jpg";
        File imageFile = new File(savePath);
        if (imageFile.exists()) {
            imageFile.delete();
        }
        if (!FileUtilsLite.copyFile(file,
                imageFile)) {
            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.qr_save_failed));
            return;
        }
        FileUtils.notifyGallery(savePath);
        ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.qr_saved));
    }

    /**
     * Copies the card into the gallery before the dialog appears, so cancelling still leaves that
     * copy behind.
     */
    public void showShareConfirm(final ShareManager.ShareChannel channel) {
        if (activity == null || TextUtils.isEmpty(qrImageUrl) || TextUtils.isEmpty(qrPath)) {
            return;
        }
        copyForShare(qrImageUrl, qrPath);
        CustomDialogConfirm confirm = new CustomDialogConfirm(activity);
        confirm.setContentTextSize(16f);
        confirm.setTitle(StringUtils.getString(R.string.qr_confirm_title));
        String channelName = null;
        switch (channel) {
            case WEIXIN:
                channelName = StringUtils.getString(R.string.qr_channel_weixin);
                break;
            case WEIXIN_CIRCLE:
                channelName = StringUtils.getString(R.string.qr_channel_circle);
                break;
            case WEIBO:
                channelName = StringUtils.getString(R.string.qr_channel_weibo);
                break;
            case QQ:
                channelName = StringUtils.getString(R.string.qr_channel_qq);
                break;
            // Any other channel returns without a dialog, after the gallery copy has already been
            // made.
            default:
                return;
        }
        confirm.setContent(StringUtils.getString(R.string.qr_confirm_content, channelName));
        confirm.setDismissListener(new CustomDialogConfirm.DismissListener() {
                      @Override
                      public void onConfirm() {
                          // Confirming renders the card again into qrPath before opening the app.
                          shareToChannel(channel);
                      }

                      @Override
                      public void onCancel() {

                      }

                      @Override
                      public void trigger(Object obj) {

                      }
                  }

        );
        confirm.show();
    }

    private String toHttp(String iamgeUrl) {
        if (TextUtils.isEmpty(iamgeUrl) || !iamgeUrl.startsWith("https:")) {
            return iamgeUrl;
        }
        iamgeUrl = iamgeUrl.replace("https:", "http:");
        return iamgeUrl;
    }

    /**
     * Needs both shareInfo and author; shows the loading background, builds the query from
     * shareInfo.from, turns off tap-to-retry, then fires an async request.
     */
    private void requestQrCode() {
        if (shareInfo == null || author == null) {
            return;
        }
        if (qrImageView != null) {
            qrImageView.setBackgroundResource(R.drawable.qr_image_loading);
        }
        JsonRequestListener listener = new JsonRequestListener() {


            @Override
            public void onFailure(HttpError httpError, int i, String s, JSONObject jsonObject) {
                // Shows the failure state and re-enables tap-to-retry on the image.
                statusText.setText(StringUtils.getString(R.string.qr_load_failed));
                qrImageView.setBackgroundResource(R.drawable.qr_image_failed);
                qrImageView.setOnClickListener(QRCodePopup.this);
            }

            @Override
            public void onResponse(JSONObject jsonObject) {
                // A response without data.image leaves the status text at loading and sets no URL.
                if (jsonObject != null && jsonObject.has("data")) {
                    JSONObject dataObj = jsonObject.optJSONObject("data");
                    if (dataObj != null && dataObj.has("image")) {
                        qrImageUrl = dataObj.optString("image");
                        loadQrImage(qrImageUrl);
                    }
                }

            }
        };
        String url = HttpConstant.SHARE.QRCODE;

        Map<String, String> params = new HashMap<String, String>();
        // Cases 1 and 0 differ only in res_type (2 versus 1); case 3 sends a profile request with
        // the avatar instead of a cover; any other value sends no parameters.
        switch (shareInfo.from) {
            case 1:
                params.put("type", "feed");
                params.put("uid", author.getUid());
                params.put("cover", toHttp(shareInfo.imageUrl));
                params.put("res_type", String.valueOf(2));
                params.put("relateid", shareInfo.releateId);
                break;
            case 0:
                params.put("type", "feed");
                params.put("uid", author.getUid());
                params.put("cover", toHttp(shareInfo.imageUrl));
                params.put("res_type", String.valueOf(1));
                params.put("relateid", shareInfo.releateId);
                break;
            case 3:
                params.put("type", "profile");
                params.put("uid", author.getUid());
                params.put("avatar", toHttp(author.avatar));
                break;
            default:
                break;
        }
        // Clears the retry listener so taps during loading cannot start a second request.
        qrImageView.setOnClickListener(null);
        statusText.setText(StringUtils.getString(R.string.qr_loading));
        url = HttpUtils.buildUrl(url, params);
        // Kept so dismiss can cancel it.
        requestTask = HttpClient.executeAsync(new JsonRequest(0, url, listener));
    }

    /**
     * On success marks the code as loaded and creates qrPath; on failure re-enables tap-to-retry,
     * but the background stays unchanged.
     */
    private void loadQrImage(final String imageUrl) {

        FrescoImageLoader.getInstance().displayImage(qrImageView, imageUrl, new BaseControllerListener() {
            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                statusText.setText(StringUtils.getString(R.string.qr_load_failed));
                qrImageView.setOnClickListener(QRCodePopup.this);
            }

            @Override
            public void onFinalImageSet(String id, Object imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                statusText.setText(StringUtils.getString(R.string.qr_loaded));
                qrImageView.setOnClickListener(null);
                // Save and share stay inactive until this point, because both need qrPath.
                buildQrPath(imageUrl);
            }
        });
    }

    /**
     * Same steps as saveToAlbum, but the render and copy results are ignored and no success toast
     * is shown.
     */
    private void copyForShare(String url, String qrPath) {
        if (TextUtils.isEmpty(qrPath)) {
            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(R.string.qr_save_failed));
            return;
        }
        File file = new File(qrPath);
        if (!file.exists()) {
            saveQrBitmap();
        }
        String savePath = FileUtilsLite.getGalleryPhotoDir()
                + File.separator + "share_" + MD5Util.md5(
                url) + ".jpg";
        File imageFile = new File(savePath);
        if (imageFile.exists()) {
            imageFile.delete();
        }
        FileUtilsLite.copyFile(file,
                imageFile);
        FileUtils.notifyGallery(savePath);
    }

    /**
     * Rebuilds the views only when the popup is null, and applies the current orientation before
     * showing so the first frame is already laid out for it.
     */
    public void show() {
        if (popupWindow == null) {
            initViews();
        }
        boolean landscape = activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        onRotate(landscape);
        popupWindow.showAtLocation(rootLayout, Gravity.CENTER, 0, 0);
    }

    /**
     * Starts the QR request immediately, whether or not the popup is showing.
     */
    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
        requestQrCode();
    }

    /**
     * Cancels the last started request even when the popup was not showing.
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        if (requestTask != null) {
            requestTask.cancel();
        }
    }

    /**
     * Deletes the old file first, so a failed capture leaves no stale image at qrPath.
     */
    private boolean saveQrBitmap() {
        deleteQrFile();
        Bitmap bgBitmap = BitmapUtilsLite.getViewDrawingCache(qrView);
        if (bgBitmap != null) {
            boolean saveResult = BitmapUtilsLite.saveBitmapWithFormat(bgBitmap, qrPath, false, Bitmap.CompressFormat.JPEG);
            // Disabling the drawing cache releases it, so the next capture draws the view as it is
            // then.
            qrView.setDrawingCacheEnabled(false);
            return saveResult;
        }
        return false;
    }

    /**
     * True only when a file existed and a delete was attempted; the delete result itself is not
     * checked.
     */
    private boolean deleteQrFile() {
        if (TextUtils.isEmpty(qrPath)) {
            return false;
        }
        File qrFile = new File(qrPath);
        if (!qrFile.exists()) {
            return false;
        }
        qrFile.delete();
        return true;
    }

    /**
     * Named after the hash of the first loaded URL; later URLs reuse the same path because it is
     * only filled while empty.
     */
    private void buildQrPath(String url) {
        if (TextUtils.isEmpty(qrPath)) {
            qrPath = DiskUtils.getCacheDir() + File.separator + "qrcode_" + SecurityUtils
                    .hash(url) + ".jpg";
        }
    }

    @Override
    public void onDismiss() {

    }

    @Override
    public void onRotate(boolean landscape) {
        // landscape: show the tip, shrink the QR image and pull the card up
        if (landscape) {
            if (tipView != null) {
                tipView.setVisibility(View.VISIBLE);
            }
            if (qrImageView != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) qrImageView.getLayoutParams();
                lp.width = lp.height = landscapeSize;
                qrImageView.setLayoutParams(lp);
            }
            if (qrView != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) qrView.getLayoutParams();
                lp.setMargins(0, landscapeTopMargin, 0, 0);
                qrView.setLayoutParams(lp);
            }
        } else {
            // Portrait undoes each landscape change: hides the tip, restores the larger image and
            // the positive top margin.
            if (tipView != null) {
                tipView.setVisibility(View.GONE);
            }
            if (qrImageView != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) qrImageView.getLayoutParams();
                lp.width = lp.height = portraitSize;
                qrImageView.setLayoutParams(lp);
            }
            if (qrView != null) {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) qrView.getLayoutParams();
                lp.setMargins(0, portraitTopMargin, 0, 0);
                qrView.setLayoutParams(lp);
            }
        }
    }
}
