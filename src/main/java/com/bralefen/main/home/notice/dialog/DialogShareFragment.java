/*
 * Shows a bottom share sheet with WeChat friends, WeChat Moments and Weibo entries, set up from
 * fragment arguments: a title, a contents line, a type and an optional image file whose scaled
 * preview is shown. The click listeners built in onViewCreated get this fragment and work through
 * showProgress, shareImage, shareWebpage and sendToWeChat. Those methods pick a platform by string
 * and lazily create one shared WeChat API object. They then either start WBShareActivity or build
 * a webpage message. A progress child dialog is kept under the tag "progress", and each finished
 * path dismisses it and then this dialog. The a method maps each response it receives to a toast,
 * and onDismiss drops pending handler messages and recycles the preview bitmap.
 */
package com.bralefen.main.home.notice.dialog;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.stats.Analytics;
import com.bralefen.FontHelper;
import com.bralefen.MyApplication;
import com.bralefen.R;
import com.bralefen.detail.BitmapLoadTask;
import com.bralefen.main.home.util.ProgressDialogFragment;
import com.bralefen.utils.BitmapFileUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.wxapi.WBShareActivity;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 浮层：第三方分享dialog，图片分享和网页分享<br>
 */
public class DialogShareFragment extends DialogFragment implements com.sina.weibo.sdk.api.share.h {
    String fid;
    /**
     * Read from the arguments in onCreate. Type 0 hides the image, the fans line and the jietu
     * text, and any other value shows them. shareImage and shareWebpage take their own type
     * parameter, which shadows this field.
     */
    int type;
    String dialogTitle;

    private ProgressDialogFragment progressDialog;
    /**
     * Scaled preview made in onViewCreated and shown in shareImageView. onDismiss recycles it by
     * way of the image view's drawable.
     */
    Bitmap bitmap;

    String dialogContents;
    String path;


    /**
     * Same as the other overload, but this one also stores an image file path. Without it,
     * getString returns null for "path" and onViewCreated skips the preview.
     */
    public static DialogShareFragment newInstance(String title, String contents, String id, int type, String path, boolean guest) {
        DialogShareFragment f = new DialogShareFragment();
        Bundle args = new Bundle();
        args.putString("fid", id);
        args.putInt("type", type);
        args.putString("dialogTitle", title);
        args.putString("dialogContents", contents);
        args.putBoolean("youke", guest);
        args.putString("path", path);

        f.setArguments(args);

        return f;
    }

    public static DialogShareFragment newInstance(String title, String contents, String id, int type, boolean guest) {
        DialogShareFragment f = new DialogShareFragment();
        Bundle args = new Bundle();
        args.putString("fid", id);
        args.putInt("type", type);
        args.putString("dialogTitle", title);
        args.putString("dialogContents", contents);
        args.putBoolean("youke", guest);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.MMTheme_DataSheet);
        fid = getArguments().getString("fid");
        type = getArguments().getInt("type");
        dialogTitle = getArguments().getString("dialogTitle");
        dialogContents = getArguments().getString("dialogContents");
        // Both overloads store the guest flag under the key "youke", and it is read back here.
        guest = getArguments().getBoolean("youke");
        path = getArguments().getString("path");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.share_pic_view, container, false);
        // A minimum width larger than any screen makes the sheet take the widest size its dialog
        // window allows.
        view.setMinimumWidth(10000);
        return view;
    }

    /**
     * Built with this fragment. startProgressAnimation queues message 0 for 800 ms later and
     * dismissWithSlide queues it for 300 ms later; onDismiss removes any still pending.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new ShareDialogHandler(this);

    private boolean guest;

    @Override
    public void onDismiss(DialogInterface dialog) {

        super.onDismiss(dialog);
        // Removing pending message 0 first keeps it from arriving after the dialog has closed.
        handler.removeMessages(0);

        if (shareImageView != null) {
            if (shareImageView.getDrawable() != null) {
                Drawable drawable = shareImageView.getDrawable();

                // The drawable is detached from the view before its bitmap is recycled, so the
                // view is not left holding a recycled bitmap. Only a BitmapDrawable is handled
                // this way.
                if (drawable instanceof BitmapDrawable) {
                    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
                    shareImageView.setImageDrawable(null);
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            }
        }

        // This only asks the runtime to collect; it does not guarantee a collection.
        System.gc();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        final TextView titleTextView = (TextView) view.findViewById(R.id.share_title);
        final TextView contentTextView = (TextView) view.findViewById(R.id.share_bottom_fans_tv);

        // An empty title or contents leaves the layout's own text in place.
        if (!TextUtils.isEmpty(dialogTitle)) {
            titleTextView.setText(dialogTitle);
        }
        if (!TextUtils.isEmpty(dialogContents)) {
            contentTextView.setText(dialogContents);
        }

        LinearLayout wechatLayout = (LinearLayout) view.findViewById(R.id.wechat_layout);
        // Each listener gets this fragment and calls back into it, so the share work stays in this
        // class.
        wechatLayout.setOnClickListener(new ShareWechatClickListener(this));

        LinearLayout weichatCircle = (LinearLayout) view.findViewById(R.id.weichat_circle_layout);
        weichatCircle.setOnClickListener(new ShareCircleClickListener(this));

        LinearLayout weibo = (LinearLayout) view.findViewById(R.id.weibo_layout);
        weibo.setOnClickListener(new ShareWeiboClickListener(this));

        ImageView shareCloseIV = (ImageView) view.findViewById(R.id.share_close);
        shareCloseIV.setOnClickListener(new ShareCloseClickListener(this));

        imageLayout = (RelativeLayout) view.findViewById(R.id.share_img_layout);
        shareImageView = (ImageView) view.findViewById(R.id.share_img_iv);
        // The full-size decode serves only to build the preview and is recycled right after, so
        // only the preview stays in memory. A file that fails to decode leaves the image view
        // empty.
        if (!TextUtils.isEmpty(path)) {
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            if (bitmap != null && !bitmap.isRecycled()) {
                this.bitmap = BitmapFileUtils.createPreview(bitmap);

                if (bitmap != null && !bitmap.isRecycled()) {
                    bitmap.recycle();
                }

                if (this.bitmap != null)
                    shareImageView.setImageBitmap(this.bitmap);

            }
        } else {
            imageLayout.setVisibility(View.GONE);
        }

        jietuTextView = (TextView) view.findViewById(R.id.dialog_share_jietu_tv);
        fansLayout = (LinearLayout) view.findViewById(R.id.share_bottom_fans_layout);

        // This runs after the path check and can undo it. With no path and type 1, the image
        // layout hidden above is made visible again, with no image in it.
        if (type == 0) {
            imageLayout.setVisibility(View.GONE);
            fansLayout.setVisibility(View.GONE);
            jietuTextView.setVisibility(View.GONE);
        } else {
            imageLayout.setVisibility(View.VISIBLE);
            fansLayout.setVisibility(View.VISIBLE);
            jietuTextView.setVisibility(View.VISIBLE);
        }

        // This must come after the type block; otherwise type 1 would show an empty fans line.
        if (TextUtils.isEmpty(dialogContents)) {
            fansLayout.setVisibility(View.GONE);
        }
    }

    private ImageView shareImageView;
    LinearLayout fansLayout;

    /**
     * Builds an animator over 1 to 100 whose listener holds the view and the start and end values.
     * It then queues handler message 0 for 800 ms later, which onDismiss removes if the dialog
     * closes first.
     */
    private void startProgressAnimation(final View mProgressview, final int start, final int end) {
        animator = ValueAnimator.ofInt(1, 100);
        animator.addUpdateListener(new ProgressAnimatorListener(this, mProgressview,
                start, end));
        handler.sendEmptyMessageDelayed(0, 800);
    }

    TranslateAnimation slideAnimation = null;

    private ValueAnimator animator;
    private RelativeLayout imageLayout;
    private TextView jietuTextView;

    /**
     * The slide animation is built once and reused. It moves from one own height above into place
     * over 300 ms with overshoot and keeps its end state. Handler message 0 is queued for the same
     * 300 ms.
     */
    private void dismissWithSlide() {
        fansLayout.clearAnimation();

        if (slideAnimation == null) {
            slideAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, -1, Animation.RELATIVE_TO_SELF, 0);
            slideAnimation.setInterpolator(new OvershootInterpolator());
            slideAnimation.setDuration(300);
            slideAnimation.setFillAfter(true);
            slideAnimation.setAnimationListener(new SlideAnimationListener(this));
        }
        handler.sendEmptyMessageDelayed(0, 300);
    }

    protected void dismissProgress() {
        if (progressDialog != null)
            progressDialog.dismiss();
    }

    /**
     * Any earlier progress dialog is dismissed, and any fragment still under the tag is removed in
     * the same transaction before the new one is added. show commits that transaction.
     */
    protected void showProgress(int id) {
        dismissProgress();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        Fragment prev = getChildFragmentManager().findFragmentByTag("progress");

        if (prev != null) {
            ft.remove(prev);
        }

        progressDialog = ProgressDialogFragment.newInstance(id);
        progressDialog.show(ft, "progress");
    }

    /**
     * Only type 1 shares; any other type shows a fixed toast and closes both dialogs. Within type
     * 1 the platform must be "weibo", "circle" or "weixin". Any other string does nothing, and the
     * progress dialog stays up.
     */
    public void shareImage(int type, Activity activity, String platform, String gridTag, Bitmap bitmap, String path) {
        if (type == 1) {
            if ("weibo".equals(platform)) {
                dismissProgress();
                // The bitmap must be non-null. It reaches WBShareActivity as PNG bytes, with
                // gridTag as the text and path as the url. The quality value of 100 has no effect
                // because PNG is lossless.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                byte[] bytes = baos.toByteArray();
                Intent intent = new Intent(activity, WBShareActivity.class);
                intent.putExtra("content", gridTag);
                intent.putExtra("url", path);
                intent.putExtra("imageBitmap", bytes);
                startActivity(intent);
                this.dismiss();
            } else if ("circle".equals(platform)) {
                // The WeChat API object is created and registered only on first use. It is then
                // shared by both share methods and by sendToWeChat, which expects it to exist
                // already.
                if (wxApi == null) {
                    wxApi = WXAPIFactory
                            .createWXAPI(activity.getApplicationContext(), "YOUR_WECHAT_APP_ID", true);
                    wxApi.registerApp("YOUR_WECHAT_APP_ID");
                }
                boolean bWXAppInstalled = wxApi.isWXAppInstalled();

                // The circle and weixin branches differ only in the moments flag passed to
                // sendToWeChat and the analytics event name.
                if (bWXAppInstalled) {
                    sendToWeChat(activity.getString(R.string.app_name), gridTag, bitmap, path, true);
                    dismissProgress();
                    this.dismiss();
                    Analytics.onEvent(MyApplication.getInstance(), "share_wechat_moments");
                } else {
                    dismissProgress();
                    ToastUtils.show(activity,
                            R.string.TKN_text_findfriend_install_weichat);
                }
            } else if ("weixin".equals(platform)) {
                if (wxApi == null) {
                    wxApi = WXAPIFactory
                            .createWXAPI(activity.getApplicationContext(), "YOUR_WECHAT_APP_ID", true);
                    wxApi.registerApp("YOUR_WECHAT_APP_ID");
                }
                boolean bWXAppInstalled = wxApi.isWXAppInstalled();
                if (bWXAppInstalled) {
                    sendToWeChat(activity.getString(R.string.app_name), gridTag, bitmap, path, false);
                    dismissProgress();
                    this.dismiss();
                    Analytics.onEvent(MyApplication.getInstance(), "share_wechat_friends");
                } else {
                    dismissProgress();
                    ToastUtils.show(activity,
                            R.string.TKN_text_findfriend_install_weichat);
                }
            }
        } else {
            dismissProgress();
            ToastUtils.show(activity, "\u8bf7\u7a0d\u540e\u518d\u8bd5");
            this.dismiss();
        }
    }

    /**
     * Works like shareImage, except that Weibo gets the image URL instead of bytes, and WeChat
     * must first get a bitmap for the thumbnail.
     */
    public void shareWebpage(int type, Activity activity, String platform, String title, String imgUrl,
                             String page) {
        if (type == 1) {
            if ("weibo".equals(platform)) {
                Intent intent = new Intent(activity, WBShareActivity.class);
                intent.putExtra("content", title);
                intent.putExtra("image", imgUrl);
                intent.putExtra("url", page);
                startActivity(intent);
                dismissProgress();
                this.dismiss();
            } else if ("circle".equals(platform)) {
                if (wxApi == null) {
                    wxApi = WXAPIFactory
                            .createWXAPI(activity.getApplicationContext(), "YOUR_WECHAT_APP_ID", true);
                    wxApi.registerApp("YOUR_WECHAT_APP_ID");
                }
                boolean bWXAppInstalled = wxApi.isWXAppInstalled();
                if (bWXAppInstalled) {
                    // A cached image is fetched with size argument 120 and sent at once. Otherwise
                    // a BitmapLoadTask runs on the thread pool with a callback that carries the
                    // title, page and URL. In that case this method returns with both dialogs
                    // still open.
                    if (FontHelper.isCached(activity.getApplicationContext(), imgUrl)) {
                        Bitmap bitmap = FontHelper.getBitmap(activity.getApplicationContext(), imgUrl, 120);
                        sendToWeChat(activity.getString(R.string.app_name), title, bitmap, page, true);
                        dismissProgress();
                        this.dismiss();
                        Analytics.onEvent(MyApplication.getInstance(), "share_wechat_moments");
                    } else {
                        BitmapLoadTask loadTask = new BitmapLoadTask(
                                new MomentsBitmapLoadCallback(this, activity, imgUrl, title, page),
                                activity, imgUrl);
                        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                    }
                } else {
                    dismissProgress();
                    ToastUtils.show(activity,
                            R.string.TKN_text_findfriend_install_weichat);
                }
            } else if ("weixin".equals(platform)) {
                if (wxApi == null) {
                    wxApi = WXAPIFactory
                            .createWXAPI(activity.getApplicationContext(), "YOUR_WECHAT_APP_ID", true);
                    wxApi.registerApp("YOUR_WECHAT_APP_ID");
                }

                boolean bWXAppInstalled = wxApi.isWXAppInstalled();
                if (bWXAppInstalled) {
                    if (FontHelper.isCached(activity.getApplicationContext(), imgUrl)) {
                        Bitmap bitmap = FontHelper.getBitmap(activity.getApplicationContext(), imgUrl, 120);
                        sendToWeChat(activity.getString(R.string.app_name), title, bitmap, page, false);
                        dismissProgress();
                        this.dismiss();
                        Analytics.onEvent(MyApplication.getInstance(), "share_wechat_friends");
                    } else {
                        BitmapLoadTask loadTask = new BitmapLoadTask(
                                new FriendsBitmapLoadCallback(this, activity, imgUrl, title, page),
                                activity, imgUrl);
                        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
                    }
                } else {
                    dismissProgress();
                    ToastUtils.show(activity,
                            R.string.TKN_text_findfriend_install_weichat);
                }
            }

        } else {
            dismissProgress();
            ToastUtils.show(activity, "\u8bf7\u7a0d\u540e\u518d\u8bd5");
            this.dismiss();
        }
    }

    /**
     * 微信接口
     */
    private IWXAPI wxApi;

    /**
     * Values 0, 1 and 2 of the response's b field pick the success, canceled or failed toast, and
     * the failed toast has the response's c field appended. Only 0 logs the share_weibo event, and
     * any other value shows nothing.
     */
    @Override
    public void a(com.sina.weibo.sdk.api.share.c response) {
        switch (response.b) {
            case 0:
                ToastUtils.show(getActivity(),
                        R.string.weibosdk_demo_toast_share_success);
                Analytics.onEvent(MyApplication.getInstance(), "share_weibo");
                break;
            case 1:
                ToastUtils.show(getActivity(),
                        R.string.weibosdk_demo_toast_share_canceled);
                break;
            case 2:
                ToastUtils.show(getActivity(),
                        getString(R.string.weibosdk_demo_toast_share_failed)
                                + "Error Message: " + response.c);
                break;
        }
    }

    /**
     * Checks again that WeChat is installed, then wraps path as the webpage URL, with title,
     * description and thumbnail. The transaction is the current time in milliseconds, and moments
     * chooses the timeline scene over a single chat.
     */
    public void sendToWeChat(String title, String desc, Bitmap bitmap, String path, boolean moments) {
        if (wxApi.isWXAppInstalled()) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = path;
            WXMediaMessage msg = new WXMediaMessage(webpage);
            msg.title = title;// 标题
            msg.description = desc;// 描述
            msg.setThumbImage(bitmap);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            if (moments) {
                req.scene = SendMessageToWX.Req.WXSceneTimeline;// 朋友圈
            } else {
                req.scene = SendMessageToWX.Req.WXSceneSession;// 朋友
            }
            // The success events are logged only when sendReq returns true.
            boolean send = wxApi.sendReq(req);
            if (send) {
                if (moments) {
                    Analytics.onEvent(MyApplication.getInstance(), "share_wechat_moments_succ");
                } else {
                    Analytics.onEvent(MyApplication.getInstance(), "share_wechat_friends_succ");
                }
            }
        } else {
            ToastUtils.show(getActivity(), R.string.TKN_text_findfriend_install_weichat);

        }
    }

}
