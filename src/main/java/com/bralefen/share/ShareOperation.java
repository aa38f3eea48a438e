package com.bralefen.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;

import com.bralefen.R;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.rallavel.lib.asocial.share.ShareListener;
import com.rallavel.lib.asocial.share.ShareManager;

/**
 * Carries out a share of one ShareInfo: the link to the clipboard, or the card (or a captured
 * picture) to the service of ShareInfo.channel through ShareManager. The result goes to the
 * listener that was set, else a toast tells it.
 */
public class ShareOperation {

    private ShareInfo shareInfo;
    private ShareListener shareListener;

    /** Held here, as ShareManager keeps its listener only weakly. */
    private final ShareListener defaultListener = new ShareListener() {
        @Override
        public void onSuccess(Object result, ShareManager.ShareChannel channel) {
            ToastUtils.showToast(com.bralefen.env.AppEnvLite.getContext(), StringUtils.getString(R.string.share_succeeded));
        }

        @Override
        public void onError(String errorCode, String desc) {
            ToastUtils.showToast(com.bralefen.env.AppEnvLite.getContext(), desc);
        }

        @Override
        public void onCancel() {
        }
    };

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }

    public void setShareListener(ShareListener listener) {
        this.shareListener = listener;
    }

    /** Puts the share link on the clipboard. */
    public void doCopy(Context context) {
        if (shareInfo == null || TextUtils.isEmpty(shareInfo.url)) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("share", shareInfo.url));
        ToastUtils.showToast(context, StringUtils.getString(R.string.share_link_copied));
    }

    /**
     * Hands the share to its channel's service; context must be the activity the service returns
     * to. isMe and socialSharing tell whose content it is and whether it is an in-app share; the
     * card says the same for both.
     */
    public void doSocialShare(Context context, boolean isMe, boolean socialSharing) {
        if (shareInfo == null || shareInfo.channel == null || !(context instanceof Activity)) {
            return;
        }
        ShareListener listener = shareListener != null ? shareListener : defaultListener;
        ShareManager.getInstance((Activity) context).share(shareInfo.url, shareInfo.title, shareInfo.desc,
                shareInfo.imageUrl, shareInfo.wxUname, shareInfo.wxPath, shareInfo.wxType, shareInfo.channel,
                listener, shareInfo.onlyImage, null);
    }

    /** Shares a captured picture (a local file) alone, to the channel already chosen. */
    public void afterCapture(Context context, String imagePath) {
        if (shareInfo == null || TextUtils.isEmpty(imagePath)) {
            return;
        }
        shareInfo.imageUrl = imagePath;
        shareInfo.onlyImage = true;
        doSocialShare(context, shareInfo.isMe, false);
    }
}
