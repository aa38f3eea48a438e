package com.bralefen.share;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.bralefen.R;
import com.bralefen.utils.ToastUtils;

/**
 * Share menu for a link (H5 pages and ShareFunctionActivity). The outside apps are reached
 * through Android's share sheet, titled with the chosen target; "copy link" puts the url on the
 * clipboard.
 */
public class SharePopupMenu implements View.OnClickListener {

    /** The card text of a share that has none of its own. */
    public static final String DEFAULT_DESC = com.bralefen.utils.StringUtils.getString(R.string.share_default_desc);

    /** Told when the menu comes up and when it goes away. */
    public interface ShareDismissListener {
        void onShareDismiss();

        void onShareShow();
    }

    private final Context context;
    private final ShareInfo shareInfo;
    private PopupWindow popupWindow;
    private ShareDismissListener dismissListener;

    public SharePopupMenu(Context context) {
        this(context, new ShareInfo());
    }

    /** A menu for the given info (ShareFunctionActivity's). */
    SharePopupMenu(Context context, ShareInfo shareInfo) {
        this.context = context;
        this.shareInfo = shareInfo;
    }

    public void setShareInfo(String relateId, String url, String title, String desc, String imageUrl, String sharePage) {
        shareInfo.releateId = relateId;
        shareInfo.url = url;
        shareInfo.title = title;
        shareInfo.desc = desc;
        shareInfo.imageUrl = imageUrl;
        shareInfo.page = sharePage;
    }

    public void setMiniProgramInfo(String wxUname, String wxPath, int wxType) {
        shareInfo.wxUname = wxUname;
        shareInfo.wxPath = wxPath;
        shareInfo.wxType = wxType;
    }

    public void setMiniProgram(String wxUname, String wxPath, int wxType) {
        setMiniProgramInfo(wxUname, wxPath, wxType);
    }

    public void setShareDismissListener(ShareDismissListener listener) {
        dismissListener = listener;
    }

    /**
     * Shows the menu at the bottom of the activity; the full menu has the copy-link entry too.
     * Nothing is shown over a context that is no running activity.
     */
    public void show(boolean full) {
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        View content = LayoutInflater.from(context).inflate(R.layout.dialog_share, null);
        int[] entries = {R.id.wx, R.id.wx_circle, R.id.qq, R.id.qqzone, R.id.weibo_share, R.id.copy_link, R.id.btn_cancel};
        for (int id : entries) {
            content.findViewById(id).setOnClickListener(this);
        }
        content.findViewById(R.id.copy_link).setVisibility(full ? View.VISIBLE : View.GONE);
        popupWindow = new PopupWindow(content, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (dismissListener != null) {
                    dismissListener.onShareDismiss();
                }
            }
        });
        popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
        if (dismissListener != null) {
            dismissListener.onShareShow();
        }
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.copy_link) {
            copyLink(context, shareInfo.url);
        } else if (id == R.id.wx) {
            shareThroughSystem(context, shareInfo, "weixin");
        } else if (id == R.id.wx_circle) {
            shareThroughSystem(context, shareInfo, "circle");
        } else if (id == R.id.qq) {
            shareThroughSystem(context, shareInfo, "qq");
        } else if (id == R.id.qqzone) {
            shareThroughSystem(context, shareInfo, "qqzone");
        } else if (id == R.id.weibo_share) {
            shareThroughSystem(context, shareInfo, "weibo");
        }
        dismiss();
    }

    /**
     * Shares straight to one target, without the menu. from is where the share was started.
     */
    public static void directShare(Context context, String relateId, String url, String title, String desc, String imageUrl,
                                   String shareTo, String sharePage, String wxUname, String wxPath, int wxType, String from) {
        if (context == null) {
            return;
        }
        SharePopupMenu menu = new SharePopupMenu(context);
        menu.setShareInfo(relateId, url, title, desc, imageUrl, sharePage);
        menu.setMiniProgramInfo(wxUname, wxPath, wxType);
        shareThroughSystem(context, menu.shareInfo, shareTo);
    }

    public static void shareDirectly(Context context, String relateId, String url, String title, String desc, String imageUrl,
                                     String shareTo, String sharePage, String wxUname, String wxPath, int wxType) {
        directShare(context, relateId, url, title, desc, imageUrl, shareTo, sharePage, wxUname, wxPath, wxType, "");
    }

    private static void copyLink(Context context, String url) {
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText(null, url));
        ToastUtils.showToast(context, R.string.imchat_copy_clipboard);
    }

    /**
     * Target names are the share channel values (weixin, circle, qq, qqzone, weibo); another name
     * stands in the sheet's title as it is.
     */
    private static void shareThroughSystem(Context context, ShareInfo info, String shareTo) {
        String text = TextUtils.isEmpty(info.desc) ? info.url : info.desc + " " + info.url;
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, info.title);
        send.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, context.getString(R.string.share_to_format, targetName(context, shareTo)));
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    private static String targetName(Context context, String shareTo) {
        if ("weixin".equalsIgnoreCase(shareTo)) {
            return context.getString(R.string.share_name_weixin);
        } else if ("circle".equalsIgnoreCase(shareTo)) {
            return context.getString(R.string.share_name_circle);
        } else if ("qq".equalsIgnoreCase(shareTo)) {
            return context.getString(R.string.share_name_qq);
        } else if ("qqzone".equalsIgnoreCase(shareTo)) {
            return context.getString(R.string.share_name_qzone);
        } else if ("weibo".equalsIgnoreCase(shareTo)) {
            return context.getString(R.string.share_name_weibo);
        }
        return shareTo;
    }
}
