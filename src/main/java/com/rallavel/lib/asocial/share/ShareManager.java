/*
 * Routes one share request to WeChat (chat, timeline, emoji), QQ, QZone or Weibo by building each
 * SDK's message from a link, title, description, image path or bitmap, and mini-program fields.
 * share() is the public entry: it sends QQ and QZone to Tencent bundles, and for other channels it
 * first turns imageUrl into a bitmap, loading network images asynchronously through
 * LoadNetBitmapListener, before shareByChannel() dispatches. getInstance() must be called first,
 * because it sets the static activity and the application context that every path reads. Weibo
 * shares are cached in fields and retried through message 101 on a main-looper WeakHandler until
 * the SDK call succeeds. release() clears that state. Results come back through ShareListener,
 * either directly, through ShareListenerAgent, or through the static QQ listener wrapper.
 */
package com.rallavel.lib.asocial.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.core.content.FileProvider;
import androidx.core.os.BuildCompat;

import com.rallavel.lib.asocial.R;
import com.rallavel.lib.asocial.constant.Config;
import com.rallavel.lib.asocial.constant.ShareListenerAgent;
import com.rallavel.lib.asocial.utils.BitmapUtil;
import com.rallavel.lib.asocial.utils.FileUtil;
import com.rallavel.lib.asocial.utils.ShareUtil;
import com.bralefen.base.WeakHandler;
import com.bralefen.env.AppEnvLite;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.openapi.IWBAPI;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.sina.weibo.sdk.share.WbShareCallback;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXEmojiObject;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * 一站式社交分享（微信，qq，微信朋友圈，微博）
 */
public class ShareManager implements WeakHandler.IHandler {

    /**
     * Share targets; each constant carries a lower-case string value, but fromValue() matches
     * against the constant names, not these values.
     */
    public enum ShareChannel {
        WEIXIN("weixin"),              //分享微信好友
        WEIXIN_CIRCLE("circle"),        //分享微信朋友圈
        WEIBO("weibo"),                //分享微博
        QQ("qq"),                      //分享QQ
        QZONE("qqzone"),                //分享QQ空间
        WEIBO_STORY("weibo_story"),     //分享微博
        HJ("hj"),
        HJIM("huajiaofriends"),
        DYNAMIC("dynamic"),             //分享发现动态IM
        CIPHER("cipher");               //分享口令IM

        /**
         * String returned by getValue(), e.g. "circle" for WEIXIN_CIRCLE; fromValue() does not
         * read it.
         */
        private String value;

        ShareChannel(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Maps a string to a constant by comparing it with name(), so "WEIXIN" yields WEIXIN while
         * "weixin" (its getValue()) yields null; null or empty input also yields null.
         */
        public static ShareChannel fromValue(String value) {
            if (TextUtils.isEmpty(value)) {
                return null;
            }

            // WEIXIN_CIRCLE is tested before WEIXIN, though with equals() the order does not
            // change the result.
            if (value.equals(WEIXIN_CIRCLE.name())) return WEIXIN_CIRCLE;
            else if (value.equals(WEIXIN.name())) return WEIXIN;
            else if (value.equals(WEIBO.name())) return WEIBO;
            else if (value.equals(QQ.name())) return QQ;
            else if (value.equals(QZONE.name())) return QZONE;
            else if (value.equals(WEIBO_STORY.name())) return WEIBO_STORY;
            else if (value.equals(HJ.name())) return HJ;
            else if (value.equals(HJIM.name())) return HJIM;
            else if (value.equals(DYNAMIC.name())) return DYNAMIC;
            else if (value.equals(CIPHER.name())) return CIPHER;

            return null;
        }
    }

    /**
     * Application context taken from the last activity passed to getInstance(); used for
     * resources, SDK factories and file paths.
     */
    private Context context;
    /**
     * Posts on the main looper; message 101 drives the Weibo retry loop in shareWeiboWhenReady().
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());

    /**
     * url, title, description, pendingBitmap and pendingListener hold the last Weibo share so a
     * delayed retry can replay it; a new Weibo share overwrites them.
     */
    private String url;
    private String title;
    private String description;
    private Bitmap pendingBitmap;
    private ShareListener pendingListener;

    /**
     * 微博接口的入口，应用需要用到微博接口的地方都需要通过此入口类进行调用。
     */
    private IWBAPI weiboApi = null;

    private ShareManager() {
    }

    /**
     * Lazily created singleton; the double check runs under the class lock so concurrent first
     * calls create one instance.
     */
    private static ShareManager instance;

    /**
     * Static activity used by the QQ, QZone and Weibo SDK calls; replaced on every getInstance()
     * call and nulled by clearActivity().
     */
    private static Activity activity;

    /**
     * Each call, including on an existing instance, rebinds both the static activity and the
     * context, so the latest caller's activity is the one the SDKs launch from.
     */
    public static ShareManager getInstance(Activity activity) {
        if (instance == null) {
            synchronized (ShareManager.class) {
                if (instance == null) {
                    instance = new ShareManager();
                }
            }
        }
        ShareManager.activity = activity;
        instance.context = activity.getApplicationContext();
        return instance;
    }

    /**
     * 分享到QQ
     *
     * @param url         页面请求路径
     * @param title       文本内容的标题
     * @param description 文本内容
     * @param imageUrl    本地图片路径
     * @param listener
     */
    private void shareQqInternal(String url, String title, String description, String imageUrl,
                                 ShareListener listener, boolean shareAsImage) {
        // Local copy so the card-mode rule below can blank the path without touching the caller's
        // argument.
        String imagePath = imageUrl;
        // For a card share on API 30 and above, or when BuildCompat.isAtLeastR() is true, the image path is
        // cleared and QQ gets the card without an image. Pure-image shares keep the path.
        if (!shareAsImage) {
            if (Build.VERSION.SDK_INT >= 30 || BuildCompat.isAtLeastR()) {
                imagePath = "";
            }
        }
        // Replaces the shared qqListener, so onQqActivityResult() later reports to the listener of
        // the most recent QQ or QZone share.
        qqListener = new QQShareListener(listener, ShareChannel.QQ);
        Tencent.setIsPermissionGranted(true);
        // From API 29 the Tencent instance is created with this app's FileProvider authority, the
        // same one getShareFileUri() uses.
        if (Build.VERSION.SDK_INT >= 29) {
            tencent = Tencent.createInstance(Config.QQ_APP_ID, context, AppEnvLite.getPackageName() + ".fileProvider");
        } else {
            tencent = Tencent.createInstance(Config.QQ_APP_ID, context);
        }
        final Bundle bundle = buildQqBundle(url, title, description, imagePath, false, shareAsImage);
        // When buildQqBundle() rejects the input it has already shown a toast; this path returns
        // without calling the listener, unlike shareQzone().
        if (bundle == null) return;
        // The activity is checked inside the posted runnable, so a clearActivity() between
        // scheduling and running turns the share into onCancel().
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    tencent.shareToQQ(activity, bundle, qqListener);
                } else {
                    qqListener.onCancel();
                }
            }
        });
    }

    /**
     * Both are rebuilt on each QQ or QZone share; onQqActivityResult() does nothing until tencent
     * has been set once.
     */
    private QQShareListener qqListener = null;
    private Tencent tencent = null;

    /**
     * 生成QQ分享参数
     *
     * @param url         页面请求路径
     * @param title       文本内容的标题
     * @param description 文本内容
     * @param imagePath   本地图片路劲或图片网络路径
     * @param onlyQzone   true:仅分享个人空间
     * @param shareAsImage
     */
    private Bundle buildQqBundle(String url, String title, String description, String imagePath,
                                 boolean onlyQzone,boolean shareAsImage) {
        // Returns null, after a toast, when QZone has no image or when a non-empty image path is
        // neither a network URL nor a local file; callers must handle that null.
        Bundle bundle = new Bundle();
        // An empty title is replaced by the share_app_name string, for both QQ and QZone.
        if (TextUtils.isEmpty(title)) {
            title = context.getResources().getString(R.string.share_app_name);
        }
        if (onlyQzone) {
            bundle.putInt(QzoneShare.SHARE_TO_QZONE_KEY_TYPE, QzoneShare.SHARE_TO_QZONE_TYPE_IMAGE_TEXT);
            bundle.putString(QzoneShare.SHARE_TO_QQ_TITLE, title);
            bundle.putString(QzoneShare.SHARE_TO_QQ_SUMMARY, description);
            // QZone gets a target URL in every case: the caller's url, or a fixed fallback address
            // when url is empty.
            if (!TextUtils.isEmpty(url)) {
                bundle.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, url);
            } else {
                bundle.putString(QzoneShare.SHARE_TO_QQ_TARGET_URL, "http://www.share.example/");
            }

            ArrayList<String> arrayList = new ArrayList<>();
            if (TextUtils.isEmpty(imagePath)) {//空间分享必须带图
                ToastUtils.showToast(AppEnvLite.getContext(), StringUtilsLite.getString(R.string.share_qzone_image_required));
                return null;
            }
            arrayList.add(imagePath);
            // Network and local images go into the same image-URL list key; the branch only
            // separates valid paths from invalid ones.
            if (ShareUtil.isNetworkUrl(imagePath)) {//当分享为网络图的时候
                bundle.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, arrayList);
            } else if (ShareUtil.isLocalFile(imagePath)) {
                bundle.putStringArrayList(QzoneShare.SHARE_TO_QQ_IMAGE_URL, arrayList);
            } else {
                String header = context.getString(R.string.share_image_path_invalid);
                ToastUtils.showToast(AppEnvLite.getContext(), header + " path = " +
                        imagePath);
                return null;
            }
            bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, context.getResources().getString(R.string.share_app_name));
        } else {
            bundle.putString(QQShare.SHARE_TO_QQ_TITLE, title);
            if (!TextUtils.isEmpty(url)) {
                bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, url);
            }
            if (!TextUtils.isEmpty(description)) {
                bundle.putString(QQShare.SHARE_TO_QQ_SUMMARY, description);
            }
            // Sets the initial share type; a local image without a url later overrides it to image
            // type.
            if(shareAsImage) {
                bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_IMAGE);
            } else {
                bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE, QQShare.SHARE_TO_QQ_TYPE_DEFAULT);
            }
            if (!TextUtils.isEmpty(imagePath)) {
                if (ShareUtil.isNetworkUrl(imagePath)) {//当分享为网络图的时候
                    bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_URL, imagePath);
                    if (TextUtils.isEmpty(url)) {
                        bundle.putString(QQShare.SHARE_TO_QQ_TARGET_URL, imagePath);
                    }
                } else if (ShareUtil.isLocalFile(imagePath)) {
                    bundle.putString(QQShare.SHARE_TO_QQ_IMAGE_LOCAL_URL, imagePath);
                    if (TextUtils.isEmpty(url)) {
                        bundle.putInt(QQShare.SHARE_TO_QQ_KEY_TYPE,
                                QQShare.SHARE_TO_QQ_TYPE_IMAGE); //没有链接时按纯图片分享
                    }
                } else {
                    // A non-empty path that is neither a network URL nor a local file stops the QQ
                    // share here.
                    String header = context.getString(R.string.share_image_path_invalid);
                    ToastUtils.showToast(AppEnvLite.getContext(), header + " path = " +
                            imagePath);
                    return null;
                }
            }
            bundle.putString(QQShare.SHARE_TO_QQ_APP_NAME, context.getResources().getString(R.string.share_app_name));

        }
        return bundle;
    }

    /**
     * Creates the Weibo API once from the static activity; later calls reuse it until release()
     * nulls it.
     */
    private void initWeiboApi() {
        if (weiboApi == null) {
            AuthInfo authInfo = new AuthInfo(activity, Config.WEIBO_APP_KEY, "http://www.share.example/",
                    "email,direct_messages_read,direct_messages_write,"
                            + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
                            + "follow_app_official_microblog,"
                            + "invitation_write");
            weiboApi = WBAPIFactory.createWBAPI(activity);
            weiboApi.registerApp(activity, authInfo);
        }
    }

    private void shareWeibo(String url, String title, String description, Bitmap thumb,
                            final ShareListener listener) {
        // Registers the listener globally, where the WeChat paths and Weibo result callbacks read
        // it back.
        ShareListenerAgent.setListener(listener);
        //初始化微博SDK
        initWeiboApi();
        // Error code 501 reports a missing Weibo app; nothing is sent in that case.
        if (!weiboApi.isWBAppInstalled()) {
            if (listener != null) {
                listener.onError("501", context.getString(R.string.share_weibo_not_installed));
            }
        } else {
            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            TextObject textObject = new TextObject();
            // Weibo text falls back to the description when the title is empty.
            textObject.text = TextUtils.isEmpty(title) ? description : title;
            weiboMessage.textObject = textObject;
            if (!TextUtils.isEmpty(url)) {
                WebpageObject mediaObject = new WebpageObject();
                // The current time in milliseconds makes each webpage object's identifier
                // distinct.
                mediaObject.identify = "wb_" + String.valueOf(System.currentTimeMillis());
                mediaObject.title = "";
                mediaObject.description = "";
                // The webpage card uses the bundled default thumbnail, not the caller's bitmap;
                // that bitmap goes into imageObject below.
                mediaObject.thumbData = ShareUtil
                        .bitmapToBytes(BitmapFactory.decodeResource(context.getResources(),
                                R.drawable.share_default_thumb),
                                32);
                mediaObject.actionUrl = url;
                weiboMessage.mediaObject = mediaObject;
            }
            if (thumb != null) {
                ImageObject imageObject = new ImageObject();
                imageObject.setImageData(thumb);
                weiboMessage.imageObject = imageObject;
            }

            // Any exception from the SDK send is reported as error 503 instead of propagating.
            try {
                weiboApi.shareMessage(activity, weiboMessage, false);
            } catch (Exception e) {
                if (listener != null) {
                    listener.onError("503", StringUtilsLite.getString(R.string.share_weibo_failed));
                }
            }
        }
    }


    private void cacheWeiboShare(String url, String title, String description, Bitmap thumb,
                                 final ShareListener listener) {
        // Caches every argument first, because a retry from handleMessage() calls
        // shareWeiboWhenReady() with no arguments and replays these fields.
        this.url = url;
        this.title = title;
        this.description = description;
        this.pendingBitmap = thumb;
        this.pendingListener = listener;
        shareWeiboWhenReady();
    }

    /**
     * Called once directly and then again for each queued message 101. While the SDK's registration check (a.b()) throws an
     * Exception, the Weibo API is initialised and the same cached share is retried 50 ms later.
     * There is no retry cap; the loop ends only when the call returns normally or release() clears
     * the handler.
     */
    private void shareWeiboWhenReady() {
        try {
            com.sina.weibo.sdk.a.b();
        } catch (Exception e) {
            // 微博SDK未就绪：先初始化，稍后重试
            initWeiboApi();
            // Removing pending 101 messages before posting keeps at most one retry queued, so
            // repeated failures do not stack retries.
            handler.removeMessages(101);
            handler.sendEmptyMessageDelayed(101, 50);
            return;
        } catch (Throwable throwable) {
            // For non-Exception throwables the cached share is still attempted and then the
            // throwable is rethrown to the caller.
            handler.removeMessages(101);
            shareWeibo(url, this.title, description, pendingBitmap, pendingListener);
            throw throwable;
        }

        // Success path: cancel any queued retry so the same share is not sent twice.
        handler.removeMessages(101);
        shareWeibo(url, this.title, description, pendingBitmap, pendingListener);
    }

    public void shareWeiboStory(String url, final ShareListener listener){};

    /**
     * Builds a WeChat webpage card; the title falls back to the description, then title and
     * description are cut to the limits below.
     */
    private void setWebpageMessage(WXMediaMessage message, String url, String title,
                                   String description) {
        WXWebpageObject webpageObject = new WXWebpageObject();
        webpageObject.webpageUrl = url;
        message.mediaObject = webpageObject;
        if (TextUtils.isEmpty(title)) {
            title = description;
        }
        // Truncation example: a 600-character title keeps its first 512 characters; a
        // 1500-character description keeps 1024.
        if (!TextUtils.isEmpty(title) && title.length() > 512) {
            title = title.substring(0, 512);
        }
        message.title = title;

        if (!TextUtils.isEmpty(description) && description.length() > 1024) {
            description = description.substring(0, 1024);
        }
        message.description = description;
    }

    /**
     * @param message
     * @param url
     * @param title
     * @param description
     * @param userName
     * @param path
     * @param miniprogramType 访问小程序版本：0-正式版本，1-开发版本，2-体验版本。
     * @param thumb
     */
    private void setMiniProgramMessage(WXMediaMessage message, String url, String title,
                                       String description, String userName,
                                       String path, int miniprogramType, Bitmap thumb,
                                       boolean shareAsImage) {
        // Without both userName and path, the message degrades to a webpage card, and shareAsImage
        // picks bitmapToBytes versus bitmapToThumbBytes for the thumbnail, both at 32.
        if (TextUtils.isEmpty(userName) || TextUtils.isEmpty(path)) {
            //不存在小程序，分享网页
            setWebpageMessage(message, url, title, description);
            if (shareAsImage) {
                message.thumbData = ShareUtil.bitmapToBytes(thumb, 32);
            } else {
                message.thumbData = ShareUtil.bitmapToThumbBytes(thumb, 32);
            }
        } else {
            // The version type is kept only when it is 0, MINIPROGRAM_TYPE_PREVIEW or
            // MINIPROGRAM_TYPE_TEST; any other value, e.g. 7, becomes 0.
            WXMiniProgramObject miniprogramObj = new WXMiniProgramObject();
            // 对象用于支持微信小程序,在API的WXMediaMessage 里添加了新的类型
            miniprogramObj.webpageUrl = url;
            // 兼容低版本的网页链接
            miniprogramObj.userName = userName;
            // 小程序原始id
            miniprogramObj.path = path;
            // 小程序路径，拉起小程序直接打开的页面
            if (miniprogramType == 0 || miniprogramType == WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW || miniprogramType == WXMiniProgramObject.MINIPROGRAM_TYPE_TEST) {//默认是正式版本
                miniprogramObj.miniprogramType = miniprogramType;
            } else {
                miniprogramObj.miniprogramType = 0;
            }
            message.mediaObject = miniprogramObj;
            // Mini-program cards encode the thumbnail with bitmapToMiniProgramBytes at 128, not
            // the 32 used for webpage cards.
            message.thumbData = ShareUtil.bitmapToMiniProgramBytes(thumb, 128);
        }

        // Applied after both branches, so mini-program cards get the same title fallback and
        // 512/1024 truncation as webpage cards.
        if (TextUtils.isEmpty(title)) {
            title = description;
        }
        if (!TextUtils.isEmpty(title) && title.length() > 512) {
            title = title.substring(0, 512);
        }
        message.title = title;

        if (!TextUtils.isEmpty(description) && description.length() > 1024) {
            description = description.substring(0, 1024);
        }
        message.description = description;
    }


    /**
     * Shares to the WeChat timeline; the message form follows url, thumb and shareAsImage, as
     * traced in the branches below.
     */
    private void shareWeixinCircle(String url, String title, String description, Bitmap thumb, String imageUrl, boolean shareAsImage) {
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, Config.WX_APP_ID, false);
        wxApi.registerApp(Config.WX_APP_ID);

        // The error listener is read from ShareListenerAgent, not passed in, so it is whatever
        // listener was last registered there.
        ShareListener listener = ShareListenerAgent.getListener();

        if (!wxApi.isWXAppInstalled()) {
            if (listener != null) {
                listener.onError("401", context.getString(R.string.share_weixin_not_installed));
            }
        } else {
            WXMediaMessage message = new WXMediaMessage();

            // Decision table: url+thumb and not shareAsImage → webpage card; thumb with no url or
            // shareAsImage → image object; url without thumb → webpage with default icon; neither
            // → plain text of the title.
            boolean isNeedShareUrl = !TextUtils.isEmpty(url);
            boolean isNeedThumb = thumb != null;
            if (isNeedShareUrl || isNeedThumb) {
                if (isNeedThumb) {
                    if (isNeedShareUrl && !shareAsImage) {
                        setWebpageMessage(message, url, title, description);
                    } else {
                        // For image shares the thumbnail is still set from the same bitmap after
                        // the image object is built.
                        message.mediaObject = buildWeixinImageObject(thumb, imageUrl, wxApi);
                    }
                    message.thumbData = ShareUtil.bitmapToThumbBytes(thumb, 32);
                } else {
                    //无缩略图时使用默认图标
                    setWebpageMessage(message, url, title, description);
                    message.thumbData = ShareUtil
                            .bitmapToBytes(BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.share_default_thumb),
                                    32);
                }
            } else {
                // Text-only fallback; both the text and the description come from title, so
                // description is not sent here.
                WXTextObject textObject = new WXTextObject();
                textObject.text = title;
                message.mediaObject = textObject;
                message.description = title;
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // The current time in milliseconds serves as the request's transaction id.
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = message;
            req.scene = SendMessageToWX.Req.WXSceneTimeline;
            wxApi.sendReq(req);
        }

    }

    /**
     * Shares to a WeChat chat; same decision table as shareWeixinCircle(), except card cases go
     * through setMiniProgramMessage() so userName and path can produce a mini-program card.
     */
    private void shareToWeixin(String url, String title, String description, String userName,
                               String path, int miniprogramType, Bitmap thumb, String imageUrl, boolean shareAsImage) {
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, Config.WX_APP_ID, false);
        wxApi.registerApp(Config.WX_APP_ID);
        ShareListener listener = ShareListenerAgent.getListener();
        if (!wxApi.isWXAppInstalled()) {
            if (listener != null) {
                listener.onError("401", context.getString(R.string.share_weixin_not_installed));
            }
        } else {
            WXMediaMessage message = new WXMediaMessage();
            boolean isNeedShareUrl = !TextUtils.isEmpty(url);
            boolean isNeedThumb = thumb != null;
            // When no thumb is given, the default drawable is decoded and passed with shareAsImage
            // true, so the webpage fallback compresses it with bitmapToBytes.
            if (isNeedShareUrl || isNeedThumb) {
                if (isNeedThumb) {
                    if (isNeedShareUrl && !shareAsImage) {
                        setMiniProgramMessage(message, url, title, description, userName, path,
                                miniprogramType, thumb, false);
                    } else {
                        message.mediaObject = buildWeixinImageObject(thumb, imageUrl, wxApi);
                        message.thumbData = ShareUtil.bitmapToThumbBytes(thumb, 32);
                    }
                } else {
                    //无缩略图时使用默认图标
                    setMiniProgramMessage(message, url, title, description, userName, path,
                            miniprogramType,
                            BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.share_default_thumb),
                            true);
                }
            } else {
                WXTextObject textObject = new WXTextObject();
                textObject.text = title;
                message.mediaObject = textObject;
                message.description = title;
            }

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = message;
            // Chat scene, as opposed to the timeline scene used by shareWeixinCircle().
            req.scene = SendMessageToWX.Req.WXSceneSession;
            wxApi.sendReq(req);
        }
    }

    /**
     * 分享微信表情
     *
     * @param url
     * @param title
     * @param description
     * @param emojiBytes
     */
    public void shareWeixinEmoji(String url, String title, String description, byte[] emojiBytes) {
        // Sends emoji bytes to a WeChat chat with the default thumbnail; url is accepted but not
        // read.
        IWXAPI wxApi = WXAPIFactory.createWXAPI(context, Config.WX_APP_ID, false);
        wxApi.registerApp(Config.WX_APP_ID);

        ShareListener listener = ShareListenerAgent.getListener();
        if (!wxApi.isWXAppInstalled()) {
            if (listener != null) {
                listener.onError("401", context.getString(R.string.share_weixin_not_installed));
            }
        } else {
            WXEmojiObject emoji = new WXEmojiObject();
            emoji.setEmojiData(emojiBytes);

            WXMediaMessage msg = new WXMediaMessage(emoji);
            msg.title = title;
            msg.description = description;
            msg.thumbData = ShareUtil
                    .bitmapToBytes(BitmapFactory.decodeResource(context.getResources(), R.drawable.share_default_thumb),
                            32);

            SendMessageToWX.Req req = new SendMessageToWX.Req();
            req.transaction = String.valueOf(System.currentTimeMillis());
            req.message = msg;
            req.scene = SendMessageToWX.Req.WXSceneSession;
            wxApi.sendReq(req);
        }
    }

    /**
     * Adapts Tencent callbacks to ShareListener, tagging success with the channel it was created
     * for.
     */
    public static class QQShareListener implements IUiListener {

        WeakReference<ShareListener> listenerRef;
        ShareChannel channel;

        QQShareListener(ShareListener listener, ShareChannel channel) {
            // Held weakly: if no one else references the listener, it can be collected and the
            // callbacks below then do nothing.
            listenerRef = new WeakReference<>(listener);
            this.channel = channel;
        }

        @Override
        public void onComplete(Object o) {
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onSuccess(o, channel);
            }
        }

        @Override
        public void onError(UiError uiError) {
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onError(String.valueOf(uiError.errorCode), uiError.errorMessage);
            }
        }

        @Override
        public void onCancel() {
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onCancel();
            }
        }

        /**
         * Warnings are ignored.
         */
        @Override
        public void onWarning(int i) {

        }
    }

    /**
     * Create a weixin obj
     *
     * @param bitmap
     * @param file
     * @param iwxapi
     * @return
     */
    @NotNull
    private WXImageObject buildWeixinImageObject(Bitmap bitmap, String file, IWXAPI iwxapi) {
        // Uses a FileProvider path when the WeChat app reports file-share support and the device
        // is above API 29; otherwise the bitmap itself is embedded in the image object.
        WXImageObject imageObject;
        if (isWeixinFileShareSupported(iwxapi) && isSdkAboveQ()) {
            if(TextUtils.isEmpty(file)) {
                // With no file path the bitmap is written to shareData/share.png under the app's
                // external files directory, a fixed name that each such share overwrites.
                file = context.getExternalFilesDir(null) + "/" + "shareData";
                FileUtilsLite.mkdirs(file);
                file = file + "/" + "share.png";
                BitmapUtilsLite.saveBitmapToPathDefaultQuality(file, bitmap, false);
            }

            File uriFile = new File(file);
            // A given path that does not exist yet is filled by saving the bitmap to it before the
            // URI is made.
            if (!uriFile.exists()) {
                BitmapUtilsLite.saveBitmapToPathDefaultQuality(file, bitmap, false);
            }
            // getShareFileUri() returns null if the file still does not exist, and that null
            // becomes the image path.
            String uri = getShareFileUri(context, uriFile);
            imageObject = new WXImageObject();
            imageObject.setImagePath(uri);
        } else {
            imageObject = new WXImageObject(bitmap);
        }
        return imageObject;
    }

    @Override
    public void handleMessage(Message message) {
        // Message 101 is the only one handled; it reruns the cached Weibo share.
        if (message.what == 101) {
            shareWeiboWhenReady();
        }
    }

    /**
     * Strictly greater than Q (API 29), so true from API 30.
     */
    public boolean isSdkAboveQ() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.Q;
    }

    /**
     * Compares the installed WeChat app's reported API level with a fixed threshold.
     */
    public boolean isWeixinFileShareSupported(IWXAPI mWeChatApi) {
        return mWeChatApi.getWXAppSupportAPI() >= 0x27000D00;
    }

    /**
     * 获取分享资源的Uri
     *
     * @param inContext
     * @param uriFile
     * @return
     */
    public String getShareFileUri(Context inContext, File uriFile) {
        // Null or missing files give null instead of a URI.
        if (uriFile == null || !uriFile.exists()) {
            return null;
        }

        // The authority is the package name plus ".fileProvider", the same one passed to the
        // Tencent SDK on API 29+.
        Uri content = FileProvider.getUriForFile(AppEnvLite.getContext(), AppEnvLite.getPackageName() + ".fileProvider", uriFile);
        // Grants the WeChat app package read access to the content URI so it can open the shared
        // file.
        inContext.grantUriPermission("com.tencent.mm", content, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return content.toString();
    }

    /**
     * Waits for a network image and then calls shareByChannel(); the manager and listener are held
     * weakly, so the share is dropped if either has been collected.
     */
    private static class LoadNetBitmapListener implements BitmapUtil.BitmapListener {
        WeakReference<ShareManager> managerRef;
        WeakReference<ShareListener> listenerRef;

        String title;
        /**
         * share() stores the real title here after construction, because the constructor's title
         * slot receives the url.
         */
        String text;
        String description;
        String filePath;
        String extraPath;
        int miniprogramType;
        ShareChannel channel;
        boolean shareAsImage;

        public LoadNetBitmapListener(ShareManager manager, String title, String description,
                                     String filePath, String extraPath, int miniprogramType,
                                     ShareChannel channel, ShareListener listener,
                                     boolean shareAsImage) {
            managerRef = new WeakReference<>(manager);
            this.title = title;
            this.description = description;
            this.filePath = filePath;
            this.extraPath = extraPath;
            this.miniprogramType = miniprogramType;
            this.channel = channel;
            this.listenerRef = new WeakReference<>(listener);
            this.shareAsImage = shareAsImage;
        }

        @Override
        public void onBitmapLoaded(Bitmap bitmap) {
            ShareManager manager = managerRef.get();
            ShareListener listener = listenerRef.get();
            if (manager == null || listener == null) {
                return;
            }
            try {
                // Argument mapping as share() fills it: title field = url, text = title, filePath
                // = userName, extraPath = path; imageUrl is null, so WeChat image shares write
                // share.png.
                manager.shareByChannel(title, text, description, filePath, extraPath,
                        miniprogramType, bitmap, null, channel, listener, shareAsImage);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Afterwards QQ and QZone shares call onCancel, and Weibo shares report error 601.
     */
    public static void clearActivity() {
        ShareManager.activity = null;
    }

    /**
     * @param url         分享链接
     * @param title       分享标题 (UI层至少传文字、图片、链接的一种)
     * @param description 分享描述(UI层至少传文字、图片、链接的一种)
     * @param imageUrl    分享网络图或本地图路径(UI层至少传文字、图片、链接的一种)
     * @param userName    小程序原始id
     * @param path        分享小程序内的链接
     * @param channel     分享渠道
     * @param listener    回调监听
     * @param shareAsImage shareAsImage =true;表示直接以UI传人的imageUrl分享为纯图片，否则以description描述和title为标题，url为链接，imageUrl为本地图的卡片形式
     */
    public void share(String url, final String title, final String description, final String imageUrl,
                      String userName, String path, int miniprogramType, final ShareChannel channel,
                      final ShareListener listener, final boolean shareAsImage,String satoriUrl) {
        // QQ and QZone take the image path as given; WEIBO_STORY goes to shareWeiboStory(); every
        // other channel turns imageUrl into a bitmap first.
        if (channel == ShareChannel.QQ) {
            // Only a pure-image QQ share with no url and a network image is downloaded first,
            // since QQ image-type shares use a local path.
            if (shareAsImage && TextUtils.isEmpty(url) && ShareUtil.isNetworkUrl(imageUrl)) {
                //纯图片分享时先把网络图下载到本地
                FileUtil.getInstance().download(imageUrl, new FileUtil.DownloadListener() {
                    @Override
                    public void onDownloadFinished(String imagePath) {
                        // If the download did not produce a local file, the original network URL
                        // is used instead.
                        String localPath = ShareUtil.isLocalFile(imagePath) ? imagePath : imageUrl;
                        shareQqInternal(url, title, description, localPath, listener, shareAsImage);
                    }
                });
            } else {
                shareQqInternal(url, title, description, imageUrl, listener, shareAsImage);
            }
        } else if (channel == ShareChannel.QZONE) {
            String shareUrl = url;
            shareQzone(shareUrl, title, description, imageUrl, listener, shareAsImage);
        } else if (channel == ShareChannel.WEIBO_STORY) {
            shareWeiboStory(satoriUrl, listener);
        }else {
            // No image: dispatch immediately with a null thumb, which WeChat turns into a default
            // icon or plain text.
            if (TextUtils.isEmpty(imageUrl)) {
                shareByChannel(url, title, description, userName, path, miniprogramType, null, imageUrl, channel, listener,
                        shareAsImage);
            } else {
                if (ShareUtil.isNetworkUrl(imageUrl)) {//当分享为网络图的时候
                    // Arguments are placed in shifted slots (url as title, userName as filePath,
                    // path as extraPath) and undone when onBitmapLoaded() calls shareByChannel().
                    LoadNetBitmapListener loadListener = new LoadNetBitmapListener(this, url, description,
                            userName, path, miniprogramType, channel, listener,
                            shareAsImage);
                    loadListener.text = title;
                    BitmapUtil.getInstance().loadBitmap(imageUrl, loadListener);
                } else if (ShareUtil.isLocalFile(imageUrl)) {
                    // Local files are decoded synchronously on the calling thread.
                    Bitmap bmpBitmap = ShareUtil.decodeLocalBitmap(imageUrl);
                    shareByChannel(url, title, description, userName, path, miniprogramType, bmpBitmap, imageUrl, channel, listener,
                            shareAsImage);
                } else if (listener != null) {
                    String header = context.getString(R.string.share_image_path_invalid);
                    listener.onError("603", header + " imageUrl = " + imageUrl);
                }
            }
        }
    }

    /**
     * 分享到网页到各个渠道（可选微信，微博，qq）
     *
     * @param url         链接
     * @param title       标题
     * @param description 描述
     * @param thumb       缩略图
     * @param userName    小程序原始id
     * @param path        分享小程序内的链接
     * @param imageUrl    本地图或网络图路径
     * @param channel     分享渠道
     * @param listener    回调监听
     * @param shareAsImage  shareAsImage =true;表示直接以UI传人的imageUrl分享为纯图片，否则以description描述和title为标题，url为链接，imageUrl为本地图的卡片形式
     */
    public void shareByChannel(String url, String title, String description, String userName,
                               String path, int miniprogramType, Bitmap thumb, String imageUrl,
                               ShareChannel channel, final ShareListener listener,
                               boolean shareAsImage) {
        // Dispatches the WeChat and Weibo channels; QQ and QZONE report 602 because they go
        // through share(), and the remaining channels reach no branch and get no callback.
        if (channel == ShareChannel.WEIXIN) {
            shareToWeixin(url, title, description, userName, path, miniprogramType, thumb,
                    imageUrl, shareAsImage);
        } else if (channel == ShareChannel.WEIXIN_CIRCLE) {
            shareWeixinCircle(url, title, description, thumb, imageUrl, shareAsImage);
        } else if (channel == ShareChannel.WEIBO) {
            // Weibo needs the static activity; when clearActivity() has run, error 601 is reported
            // instead.
            if (activity == null) {
                if (listener != null) {
                    listener.onError("601", context.getString(R.string.share_weibo_unavailable));
                }
            } else if (activity != null) {
                cacheWeiboShare(url, title, description, thumb, listener);
            }
        } else if (channel == ShareChannel.QQ || channel == ShareChannel.QZONE) {
            if (listener != null) {
                listener.onError("602", context.getString(R.string.share_qq_unsupported));
            }
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // Nulling weiboApi makes the next Weibo share register the SDK again and makes
        // handleWeiboResponse() ignore results.
        weiboApi = null;
        // The cached bitmap is recycled, so a bitmap passed to a Weibo share must not be reused by
        // the caller after release().
        if (pendingBitmap != null) {
            pendingBitmap.recycle();
        }

        pendingBitmap = null;
        pendingListener = null;

        if (handler != null) {
            // Removes any queued 101 message, which is what ends a pending Weibo retry loop.
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * Forwards a Weibo result intent to the SDK; does nothing before the first Weibo share or
     * after release().
     */
    public void handleWeiboResponse(Intent intent, WbShareCallback response) {
        if (weiboApi != null) {
            weiboApi.doResultIntent(intent, response);
        }
    }

    /**
     * Must be fed from the activity's result callback so QQ and QZone results reach the latest
     * qqListener.
     */
    public void onQqActivityResult(int requestCode, int resultCode, Intent data) {
        if (tencent != null) {
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
    }

    /**
     * The WeChat and Weibo notify methods read getResultListener(), a separate getter from the
     * getListener() used when sending.
     */
    public void notifyWeixinCancel() {
        ShareListener listener = ShareListenerAgent.getResultListener();
        if (listener != null) {
            listener.onCancel();
        }
    }

    public void notifyWeiboError() {
        ShareListener listener = ShareListenerAgent.getResultListener();
        if (listener != null) {
            listener.onError("403", StringUtilsLite.getString(R.string.share_weibo_error));
        }
    }

    public void notifyWeiboSuccess() {
        ShareListener listener = ShareListenerAgent.getResultListener();
        if (listener != null) {
            listener.onSuccess(StringUtilsLite.getString(R.string.share_weibo_success), ShareChannel.WEIBO);
        }
    }

    /**
     * 分享到QZone
     *
     * @param url         链接
     * @param title       标题
     * @param description 描述
     * @param imageUrl    本地图或网络图路径
     * @param listener    回调监听
     * @param shareAsImage
     */
    private void shareQzone(String url, String title, String description, String imageUrl,
                            ShareListener listener,boolean shareAsImage) {
        // Same setup as shareQqInternal(), but the bundle is built in QZone mode, which needs an
        // image.
        qqListener = new QQShareListener(listener, ShareChannel.QZONE);
        Tencent.setIsPermissionGranted(true);
        if (Build.VERSION.SDK_INT >= 29) {
            tencent = Tencent.createInstance(Config.QQ_APP_ID, context,
                    AppEnvLite.getPackageName() + ".fileProvider");
        } else {
            tencent = Tencent.createInstance(Config.QQ_APP_ID, context);
        }
        final Bundle bundle = buildQqBundle(url, title, description, imageUrl, true,shareAsImage);
        // On a rejected bundle the listener gets onError with code 650 and empty messages, after
        // the toast shown by buildQqBundle().
        if (bundle == null) {
            qqListener.onError(new UiError(650, "", ""));
            return;
        }
        ThreadUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (activity != null) {
                    tencent.shareToQzone(activity, bundle, qqListener);
                } else {
                    qqListener.onCancel();
                }
            }
        });
    }

}
