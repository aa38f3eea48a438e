/*
 * Hosts live-room sticker views as children of a FrameLayout, lets the user place, drag,
 * pinch-scale and delete them, and keeps the server and a local cache in step with what is shown.
 * New stickers enter through addStickerFromItem, which builds a StickerItemData and a view. Text
 * stickers are sent to the server first; image stickers go straight to addStickerItem, which gets
 * an S3 URL before adding the view. Touch handling picks the topmost hit child on ACTION_DOWN,
 * routes MOVE events to drag or scale by touchMode, and on release may remove a sticker dropped in
 * the bottom delete zone. Layout changes end in syncStickerPositions, which builds a normalized
 * snapshot and posts it through the handler with a delay, so only the last snapshot of a burst
 * reaches uploadStickerInfo. saveStickers and resetStickers persist and restore the children per
 * orientation, and two hide flags decide when the container may be shown again.
 */
package com.bralefen.live.view.sticker.v2;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import com.engine.logfile.LogManager;
import com.engine.utils.JSONUtils;
import com.bralefen.base.BaseApplication;
import com.bralefen.base.WeakHandler;
import com.bralefen.env.AppEnvLite;
import com.bralefen.live.bean.StickerItem;
import com.bralefen.live.faceu.FaceuListManager;
import com.bralefen.live.pannel.program.ProgramData;
import com.bralefen.live.pannel.program.ProgramItem;
import com.bralefen.live.pannel.program.ProgramManager;
import com.bralefen.live.pannel.program.ProgramSyncData;
import com.bralefen.live.view.LiveContainerLayout;
import com.bralefen.live.view.sticker.StickerConfig;
import com.bralefen.manager.EventBusManager;
import com.bralefen.manager.PreferenceCacheManagerLite;
import com.bralefen.manager.PreferenceManagerLite;
import com.bralefen.network.HttpClient;
import com.bralefen.network.HttpConstant;
import com.bralefen.network.HttpError;
import com.bralefen.network.HttpRequest;
import com.bralefen.network.Request.JsonRequest;
import com.bralefen.network.Request.JsonRequestListener;
import com.bralefen.network.Request.ModelRequest;
import com.bralefen.network.Request.ModelRequestListener;
import com.bralefen.push.bean.PushStickerBean;
import com.bralefen.uploadS3.UploadS3Manager;
import com.bralefen.utils.BitmapUtils;
import com.bralefen.utils.DisplayUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.StringUtils;
import com.bralefen.utils.ToastUtils;
import com.bralefen.utils.Utils;
import com.lidroid.xutils.BaseBean;
import com.qihoo.qchatkit.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 直播间贴纸视图容器。
 * <p>
 * 核心职责：管理贴纸元素（图片/文字）的添加、移动、缩放；与直播间布局进行触摸事件协作；将贴纸状态同步到服务端。
 */
public class StickerViewV2 extends FrameLayout implements WeakHandler.IHandler {
    /**
     * 贴纸操作模式。
     * <p>
     * {@code DEFAULT}：无操作；
     * {@code MODE_DRAG}：单指拖动选中贴纸；
     * {@code MODE_ZOOM}：双指/多指缩放选中贴纸（目前缩放目标限本地贴纸）。
     */
    enum MODE {
        DEFAULT,
        MODE_DRAG,
        MODE_ZOOM,
    }

    /** 首次添加文字贴纸时使用的占位文本。 */
    private static final String firstStickerText = StringUtils.getString(com.bralefen.R.string.sticker_text_default);
    /** 贴纸元素到容器左右边的边距（px）。 */
    private final static int edgeMargin = DisplayUtils.dip2px(10);
    /** 贴纸位置计算时需要跳过的顶部空间高度（px）。 */
    private final static int topMargin = DisplayUtils.dip2px(100);
    /** 相邻贴纸元素之间的间距（px）。 */
    private final static int gap = DisplayUtils.dip2px(10);
    /** 贴纸图片的最大尺寸（px）。 */
    private final static int maxImageSize = DisplayUtils.dip2px(110);

    /** 贴纸状态变更回调。 */
    private LiveStickerListener stickerListener;

    /** 容器底部删除区域的高度（px）。 */
    private int bottomInset;

    /**
     * 当前操作模式，默认为 {@code MODE.DEFAULT}。
     */
    private MODE touchMode = MODE.DEFAULT;

    /**
     * 容器底部的删除区域。贴纸被拖入此区域后松手将被移除。
     */
    private RectF visibleBounds = new RectF();

    /** 拖拽中的贴纸是否处于删除区域内。 */
    private boolean inBounds = false;

    /**
     * 是否已开始拖动贴纸（已通知外部拖拽开始）。
     */
    private boolean hasMoved = false;

    /**
     * 是否允许贴纸操作。
     */
    private boolean touchEnabled = true;

    /**
     * 用于延迟上传贴纸同步信息。
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());

    /**
     * 标记是否需要同步贴纸位置。拖拽/缩放贴纸后置为 true，
     * 触摸结束时若为 true 则触发一次 {@code syncStickerPositions()}。
     */
    private boolean needsSync = false;

    /**
     * 添加新贴纸的异步操作完成前，阻止重复添加。
     */
    private boolean addingSticker = false;

    /** 外部设置的隐藏标志之一。 */
    boolean hiddenByProgram = false;

    /**
     * 外部设置的隐藏标志之一；
     * 与 {@link #hiddenByProgram} 共用 {@link #setStickerVisible(boolean)}，恢复时需两路标志均允许显示。
     */
    boolean hiddenByPanel = false;

    /**
     * 当前选中的贴纸。
     */
    private StickerItemBaseView currentItem;
    /**
     * 用于多指缩放计算的基础距离。
     * 第一根手指点为基准点，第二根手指点与它构成边。
     */
    private double baseDistance;

    /**
     * 程序单贴纸视图。
     */
    ProgramStickerViewHost programView;
    /**
     * Read from a dimension resource in the constructor; isTopEdgeInBounds subtracts it from two
     * thirds of a sticker's height to place its delete-zone probe point.
     */
    private int pixelOffset;
    /**
     * Live room ID stored by setProgramData and used when a program-list sticker is dropped in the
     * delete zone, to refetch the program list.
     */
    String liveId;

    // ==================== 容器初始化 ====================

    public StickerViewV2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        pixelOffset = context.getResources().getDimensionPixelOffset(com.bralefen.R.dimen.sticker_delete_offset);
    }

    /**
     * 弹出发送失败 Toast。
     * 若后台没有返回错误信息，则使用默认提示「发送失败」；
     * 否则使用后台返回的错误信息。
     */
    private void showSendToast(String errmsg, String text) {
        if (TextUtils.isEmpty(errmsg)) {
            ToastUtils.showToast(getContext(), StringUtils.getString(R.string.send_fail));
        } else {
            ToastUtils.showToast(getContext(), errmsg);
        }
    }

    // ==================== 网络 ====================

    /**
     * 向服务端发送文字贴纸（新增或编辑）。
     * <p>
     * 成功后根据 {@code isAdd}：
     * <ul>
     *   <li>{@code true}——将贴纸添加到容器；</li>
     *   <li>{@code false}——刷新已有文字贴纸的内容。</li>
     * </ul>
     *
     * @param liveId 直播间 ID
     * @param view   目标贴纸视图，可为 {@code null}
     * @param text   贴纸文本
     * @param isAdd  true 为新增、false 为编辑
     */
    private void sendTextSticker(final String liveId, final StickerItemBaseView view, final String text, final boolean isAdd) {
        // originText is the view's current text and is the fallback when the caller passes an
        // empty text, so an edit or re-report with no new text resends the existing content.
        String originText = "";
        if (view != null && view.itemData != null) {
            originText = view.itemData.text;
        }
        final String sentText = TextUtils.isEmpty(text) ? originText : text;
        LogManager.getInstance().writeLog("sticker_new", "sendTextSticker------liveid:" + liveId + ",text:" + text + ",add:" + isAdd);

        // Every callback returns early once the host Activity is finishing, so no view is added
        // and no toast is shown on a closed screen. When isAdd is true, each failure path clears
        // addingSticker; on success the add path leaves that to addStickerItem.
        ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {

            @Override
            public void onAsyncResponse(BaseBean response) {
            }

            @Override
            public void onResponse(BaseBean response) {
                if (isHostDestroyed()) {
                    return;
                }
                if (null != response) {
                    LogManager.getInstance().writeLog("sticker_new", "sendTextSticker------onResponse:" + response);
                    // errno 0 means success. An add continues into addStickerItem, which uploads
                    // or reuses the S3 image and then clears addingSticker. An edit applies
                    // sentText, notifies the listener and schedules a position sync so the server
                    // snapshot carries the new text.
                    if (response.errno == 0) {
                        if (view != null) {
                            if (isAdd) {
                                addStickerItem(view, view.itemData, liveId);
                            } else {
                                view.setText(sentText);
                                if (stickerListener != null) {
                                    stickerListener.onStickerEdited();
                                }
                                syncStickerPositions();
                            }
                        }
                    } else {// 请求回包错误
                        if (isAdd) {
                            addingSticker = false;
                        }
                        showSendToast(response.errmsg, text);
                    }
                } else {// 请求没有回包，即msg为null
                    if (isAdd) {
                        addingSticker = false;
                    }
                    showSendToast("", text);
                }
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
                if (isHostDestroyed()) {
                    return;
                }
                LogManager.getInstance().writeLog("sticker_new", "sendTextSticker------onFailure, errno:" + errno + ", msg:" + msg);
                if (isAdd) {
                    addingSticker = false;
                }
                showSendToast(msg, text);
            }
        };
        // The request is sent once with retries off, and it carries sentText rather than the raw
        // text argument.
        HttpRequest<BaseBean> request = new ModelRequest<>(1, HttpConstant.LIVE.ADD_TEXT_STICKER, listener);

        request.addPostParameter("liveid", liveId);
        request.addPostParameter("text", sentText);
        request.setRetry(false);

        HttpClient.executeAsync(request);
    }

    /**
     * 上报贴纸使用事件。
     */
    private void reportStickerUse() {
        // Analytics event sent without waiting for a result: all three callbacks are empty, so
        // success and failure are both ignored.
        HttpRequest<BaseBean> request = new ModelRequest<>(1, HttpConstant.FEED.USER_EVENT, new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean response) {
            }

            @Override
            public void onResponse(BaseBean response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
            }
        });
        request.addPostParameter("event", "use_stickers");
        try {
            // The time parameter is in whole seconds, so 12345678 ms becomes "12345".
            long loginTime = System.currentTimeMillis() / 1000;
            request.addPostParameter("time", String.valueOf(loginTime));
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpClient.executeAsync(request);
    }

    // ==================== 触摸拦截 ====================

    /**
     * 向父容器 {@link LiveContainerLayout} 设置触摸标志。
     * <p>
     * 拖拽本地贴纸期间通知父容器，确保拖拽手势只作用于贴纸。
     */
    private void setContainerIntercept(boolean ignore) {
        // Looks for LiveContainerLayout as the direct parent or the grandparent; if neither
        // matches, the call changes nothing. onTouchEvent passes false when a local sticker is
        // pressed and true when it is released.
        ViewParent parent = getParent();
        if (parent instanceof LiveContainerLayout) {
            ((LiveContainerLayout) parent).setIgnoreTouch(ignore);
        } else if (parent.getParent() instanceof LiveContainerLayout) {
            ((LiveContainerLayout) parent.getParent()).setIgnoreTouch(ignore);
        }
    }

    // ==================== 添加贴纸 ====================

    /**
     * 将贴纸视图添加到容器中。
     * <p>
     * 若贴纸图片已有 S3 缓存 URL，直接使用；否则先上传到 S3，
     * 成功后再添加到容器并更新位置信息。
     * <p>
     * 本地贴纸会同步上报到服务端。
     */
    private void addStickerItem(final StickerItemBaseView itemView, final StickerItemData data, final String liveId) {
        // Both the cached-URL path and the upload path end the same way: add the view, make it
        // currentItem, schedule a sync, report LOCAL stickers to the stream endpoint and clear
        // addingSticker.
        if (itemView == null || data == null) {
            return;
        }

        String imagePath = data.fileUrl;
        // The cache is keyed by the local file path, so a file that was uploaded once is reused by
        // later stickers without another upload.
        String s3Url = StickerS3UrlManager.getInstance().getS3Url(imagePath);
        if (!TextUtils.isEmpty(s3Url)) {
            data.s3Url = s3Url;
            // currentItem is set to the new view so that a following updateTextSticker call edits
            // this sticker.
            this.addView(itemView);
            currentItem = itemView;

            syncStickerPositions();
            LogManager.getInstance().writeLog("sticker_new", "s3UrlCache addView stickerItemData:" + data);
            if (data.type == StickerItemData.StickerItemType.LOCAL) {
                reportStickerInStream(data, liveId);
            }
            addingSticker = false;
            return;
        }
        // Without a cached URL the local file is uploaded first; the view is added only after the
        // upload returns a non-empty first URL.
        File imageFile = new File(imagePath);
        UploadS3Manager upload2S3 = new UploadS3Manager();
        upload2S3.uploadImage(imageFile, new UploadS3Manager.UploadS3Listener() {
            @Override
            public void onSuccess(UploadS3Manager.UploadS3Task task) {
                if (isHostDestroyed()) {
                    return;
                }
                if (data == null || itemView == null) {
                    return;
                }
                // Only the first returned URL is used. A null or empty list, or an empty first
                // entry, is handled as a failure.
                List<String> v = task.getUrls();
                String url = null;
                if (!(v == null || v.size() <= 0)) {
                    url = v.get(0);
                }
                if (!TextUtils.isEmpty(url)) {
                    // Caching the URL before adding the view lets the next sticker from the same
                    // file take the shortcut above.
                    StickerS3UrlManager.getInstance().cacheS3Url(imagePath, url);
                    data.s3Url = url;

                    StickerViewV2.this.addView(itemView);
                    currentItem = itemView;

                    syncStickerPositions();
                    LogManager.getInstance().writeLog("sticker_new", "uploadImage2S3 success addView stickerItemData:" + data);
                    if (data.type == StickerItemData.StickerItemType.LOCAL) {
                        reportStickerInStream(data, liveId);
                    }
                    addingSticker = false;
                } else {
                    // Routing the empty-URL case through onFailed reuses its toast, its log entry
                    // and its addingSticker reset.
                    onFailed(-1, -1, "贴纸上传失败,请重试", "");
                }
            }

            @Override
            public void onFailed(int requestCode, int resultCode, String msg, String extras) {
                if (isHostDestroyed()) {
                    return;
                }
                ToastUtils.showToast(AppEnvLite.getContext(), msg);

                LogManager.getInstance().writeLog("sticker_new", "uploadImage2S3 onFailed :" + msg);
                addingSticker = false;
            }
        });
    }

    /**
     * 代理上传贴纸配置JSON信息
     *
     * @param stickerJson 配置Json信息
     */
    private void uploadStickerInfo(String stickerJson) {
        // live_id comes from the listener; when no listener is set, the parameter is sent as null.
        String live_id = null;
        if (this.stickerListener != null) {
            live_id = this.stickerListener.getLiveId();
        }
        LogManager.getInstance().writeLog("sticker_new", "uploadStickerJson --" + stickerJson);
        // The outcome is only logged. A failed upload is not retried here, and the next
        // syncStickerPositions call sends a fresh full snapshot.
        HttpRequest<JSONObject> request = new JsonRequest(1, HttpConstant.Faceu.UPLOAD_STICKER_INFO,
                new JsonRequestListener() {
                    @Override
                    public void onResponse(JSONObject jsonParams) {
                        LogManager.getInstance().writeLog("sticker_new", "uploadStickerJson --onResponse");
                    }

                    @Override
                    public void onFailure(HttpError error, int errno, final String msg, JSONObject response) {
                        LogManager.getInstance().writeLog("sticker_new", "uploadStickerJson --onFailure:" + msg);
                    }
                });
        request.addPostParameter("sticker_info", stickerJson);
        request.addPostParameter("live_id", live_id);

        HttpClient.executeAsync(request);
    }

    /**
     * 添加本地图片贴纸。
     * <p>
     * 以较长边为基准按最大尺寸（{@code 110dp}）等比缩放。
     */
    private void addLocalImage(String liveId, StickerItem item) {
        // A file that cannot be decoded ends the add: the user sees a load-failed toast and
        // addingSticker is released so another add can start.
        Bitmap bitmap = BitmapUtils.decodeFile(item.texiao_url);
        if (bitmap == null) {
            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(com.bralefen.R.string.sticker_load_failed));
            addingSticker = false;
            return;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // 等比缩放到 110dp 最大边
        int needW = maxImageSize;
        int needH = maxImageSize;
        // Whether or not the bitmap exceeds the limit, the longer side becomes maxImageSize and
        // the shorter side keeps the aspect ratio, so small images are enlarged too. For example,
        // 300x200 px gives a width of maxImageSize and a height of two thirds of it. A square
        // image takes the else branch and becomes maxImageSize on both sides.
        if (w >= needW || h >= needH) {
            if (w > h) {
                needH = (int) (needW * (h * 1.0 / w));
            } else {
                needW = (int) (needH * (w * 1.0 / h));
            }
        } else {
            if (w > h) {
                needH = (int) (needW * (h * 1.0 / w));
            } else {
                needW = (int) (needH * (w * 1.0 / h));
            }
        }

        // originWidth and originHeight record the fitted size, rectF places it at the slot from
        // computeStickerPosition, and startPoint and downPoint get fresh PointF objects before the
        // view is bound.
        StickerItemData data = new StickerItemData(StickerItemData.StickerItemType.LOCAL);
        data.rid = item.texiao_id;
        data.fileUrl = item.texiao_url;
        data.originWidth = needW;
        data.originHeight = needH;

        PointF startPoint = computeStickerPosition(needW, needH);
        RectF rectF = new RectF(startPoint.x, startPoint.y, startPoint.x + needW, startPoint.y + needH);
        data.rectF = rectF;
        data.startPoint = new PointF();
        data.downPoint = new PointF();

        // The container is made visible before the view exists, so the sticker appears as soon as
        // addStickerItem adds it.
        setStickerVisible(true);
        StickerLocalImageView itemView = new StickerLocalImageView(getContext());
        itemView.bindData(data);

        // reportStickerUse is sent right away, not after the upload finishes, so the use is
        // recorded even if the upload later fails.
        addStickerItem(itemView, data, liveId);
        reportStickerUse();
    }

    // ==================== 触摸检测 ====================

    /**
     * 检测触摸坐标是否落在某个贴纸视图的边界内。
     * <p>
     * 遍历所有子视图，命中时将该视图置为 {@link #currentItem}。
     *
     * @param tx 触摸点 X 坐标
     * @param ty 触摸点 Y 坐标
     * @return true 表示命中了某个贴纸
     */
    private boolean findTouchedChild(int tx, int ty) {
        // Hit testing uses each child's current x and y plus its width and height, so offsets set
        // through setX/setY are respected. A miss leaves currentItem unchanged. Every child is
        // cast to StickerItemBaseView, so only such views can be added to this container without a
        // ClassCastException here.
        int childCount = getChildCount();
        boolean handle = false;
        if (childCount > 0) {
            // 倒序查找——后添加的贴纸视图在上层，应优先命中
            for (int i = childCount - 1; i > -1; i--) {
                View childView = getChildAt(i);
                int vL = (int) childView.getX();
                int vT = (int) childView.getY();
                int vR = vL + childView.getWidth();
                int vB = vT + childView.getHeight();

                Rect childRect = new Rect(vL, vT, vR, vB);
                new StringBuilder().append("MotionEvent-----childRect:").append(childRect).append(",x:").append(tx).append(",y:").append(ty);

                if (childRect.contains(tx, ty)) {
                    handle = true;
                    currentItem = (StickerItemBaseView) childView;
                    break;
                }
            }
        }
        return handle;
    }

    /** 计算双指间距，用于多指缩放的比例运算。 */
    private double pinchDistance(MotionEvent event) {
        // Reads pointer indices 0 and 1, so it must be called only while at least two pointers are
        // down. For example, points (100,100) and (400,500) give sqrt(300² + 400²) = 500.
        float xLen = event.getX(1) - event.getX(0);
        float yLen = event.getY(1) - event.getY(0);
        return Math.sqrt(xLen * xLen + yLen * yLen);
    }

    /**
     * 获取容器中最后一个子视图（最近添加的贴纸）。
     */
    private StickerItemBaseView getLastItem() {
        // Returns null when the container is empty or the top child is not a StickerItemBaseView;
        // computeStickerPosition then places the next sticker as if it were the first.
        int childCount = getChildCount();
        if (childCount > 0) {
            View tileChild = getChildAt(childCount - 1);
            if (tileChild instanceof StickerItemBaseView) {
                return (StickerItemBaseView) tileChild;
            }
        }
        return null;
    }

    /**
     * 查找文本包含指定内容的所有文字贴纸视图。
     *
     * @param text 要匹配的文本
     * @return 匹配到的贴纸视图列表
     */
    private List<View> findTextStickers(String text) {
        // Matching is by substring, so a search text "ab" also matches a sticker reading "xaby". A
        // sticker with empty or null text never matches, and only StickerNetTextView children are
        // considered. Results are collected from the top child down.
        List<View> list = new ArrayList<>();
        int childCount = getChildCount();
        if (childCount > 0) {
            for (int i = childCount - 1; i > -1; i--) {
                View childView = getChildAt(i);
                if (childView instanceof StickerNetTextView) {
                    StickerItemData itemData = ((StickerNetTextView) childView).itemData;
                    if (!TextUtils.isEmpty(itemData.text)) {
                        if (itemData.text.contains(text)) {
                            list.add(childView);
                        }
                    }
                }
            }
        }
        return list;
    }

    /**
     * 按 sid 精确匹配贴纸视图。
     *
     * @param sid 贴纸唯一标识
     * @return 匹配到的贴纸视图列表
     */
    private List<View> findStickersBySid(String sid) {
        // Unlike findTextStickers, this compares the whole sid exactly and covers every
        // StickerItemBaseView type.
        List<View> list = new ArrayList<>();
        int childCount = getChildCount();
        if (childCount > 0) {
            for (int i = childCount - 1; i > -1; i--) {
                View childView = getChildAt(i);
                if (childView instanceof StickerItemBaseView) {
                    StickerItemData itemData = ((StickerItemBaseView) childView).itemData;
                    if (TextUtils.equals(itemData.getSid(), sid)) {
                        list.add(childView);
                    }
                }
            }
        }
        return list;
    }

    /**
     * 计算新贴纸应放置的位置。
     * <p>
     * 横屏模式下从左到右排列，竖屏模式下水平居中、向下排列。
     *
     * @param itemWidth  新贴纸宽度
     * @param itemHeight 新贴纸高度
     * @return 贴纸左上角坐标
     */
    private PointF computeStickerPosition(int itemWidth, int itemHeight) {
        // Placement depends only on the most recently added child's rectF, not on all stickers in
        // the container.
        PointF startPoint = new PointF();
        boolean isLand = isLandscape();
        int screenWidth = this.getWidth();
        int stickerHeight = this.getHeight();

        StickerItemBaseView lastItem = getLastItem();
        RectF lastRectF = null;
        if (lastItem != null && lastItem.itemData != null && lastItem.itemData.rectF != null) {
            lastRectF = new RectF(lastItem.itemData.rectF);
        }

        // The first sticker goes edgeMargin from the left edge in landscape or is centred
        // horizontally in portrait, and in both cases sits topMargin from the top.
        if (lastRectF == null) {
            if (isLand) {
                startPoint.x = edgeMargin;
            } else {
                // 竖屏居中
                startPoint.x = (screenWidth - itemWidth) / 2;
            }
            startPoint.y = topMargin;
        } else {
            if (isLand) {
                // Landscape places the sticker one gap to the right of the last one; when it would
                // not fit, it wraps to edgeMargin + gap on the same row. For example, with a 1920
                // px container, a 330 px sticker and a last right edge of 1800 px plus a 30 px
                // gap, 1830 exceeds 1590 and the sticker wraps.
                startPoint.x = lastRectF.right + gap;
                if (startPoint.x > screenWidth - itemWidth) {
                    startPoint.x = edgeMargin + gap;
                }
                startPoint.y = topMargin;
            } else { // 竖屏
                startPoint.x = (screenWidth - itemWidth) / 2;
                // Portrait starts the new sticker at the vertical centre of the last one, so
                // consecutive stickers overlap by half the last one's height. Once the start would
                // leave less than itemHeight plus 100 dp below it, the sticker goes back up to gap
                // + topMargin.
                startPoint.y = (lastRectF.bottom + lastRectF.top) / 2f;
                if (startPoint.y > stickerHeight - itemHeight - DisplayUtils.dip2px(100)) {
                    startPoint.y = gap + topMargin;
                }
            }
        }
        return startPoint;
    }

    // ==================== 辅助判定 ====================

    /**
     * 检查监听器是否处于拦截状态。
     */
    private boolean isListenerBlocking() {
        // resetStickers skips the whole restore while this returns true.
        return this.stickerListener != null && this.stickerListener.isBlocked();
    }

    /** 本地贴纸自顶边向下约 2/3 高度处是否进入删除区域。 */
    private boolean isTopEdgeInBounds() {
        // Only local image stickers get this second probe; the callers test every other type by
        // its centre alone.
        if (currentItem == null || currentItem.getItemType() != StickerItemData.StickerItemType.LOCAL || currentItem.itemData == null || currentItem.itemData.rectF == null) {
            return false;
        }
        RectF rect = currentItem.itemData.rectF;
        // The probe sits two thirds of the way down, raised by pixelOffset and kept at or below
        // the top edge. For a 150 px tall sticker and an offset of 30 px it lies 70 px below the
        // top, at the horizontal centre.
        float heightOffset = Math.max(0, rect.height() * 2f / 3f - pixelOffset);
        return visibleBounds.contains(rect.centerX(), rect.top + heightOffset);
    }

    /** 检查宿主是否已不可用（Context 为空或 Activity 正在结束）。 */
    private boolean isHostDestroyed() {
        // Network and upload callbacks return early when this is true, so they do not touch the
        // views of a closed screen. A context that is not an Activity is never reported as
        // destroyed.
        if (getContext() == null) {
            return true;
        }
        if (getContext() instanceof Activity) {
            return ((Activity) getContext()).isFinishing();
        }
        return false;
    }

    /** 判断容器宿主是否为横屏。 */
    private boolean isLandscape() {
        // A finishing Activity or a context that is not an Activity counts as portrait. The result
        // also selects the portrait cache key and the 9:16 ratio.
        if (getContext() instanceof Activity) {
            if (((Activity) getContext()).isFinishing()) {
                return false;
            }
            return Utils.isLandscape((Activity) getContext());
        }
        return false;
    }

    /**
     * 检查贴纸数量是否已超过 4 个，包括本地图片、图片和文字贴纸。
     */
    private boolean hasTooManyStickers() {
        // Counts only LOCAL, IMAGE and TEXT items, so a program-list view does not take a slot.
        // The check runs before the new sticker is added: with four stickers a fifth can still be
        // added, and the sixth is refused.
        int count = 0;
        int childCount = getChildCount();
        if (childCount > 0) {
            for (int i = childCount - 1; i > -1; i--) {
                View childView = getChildAt(i);
                if (childView instanceof StickerItemBaseView) {
                    StickerItemData stickerItemData = ((StickerItemBaseView) childView).itemData;
                    if (stickerItemData != null) {
                        if (stickerItemData.type == StickerItemData.StickerItemType.LOCAL ||
                                stickerItemData.type == StickerItemData.StickerItemType.IMAGE ||
                                stickerItemData.type == StickerItemData.StickerItemType.TEXT) {
                            count++;
                        }
                    }
                }
            }
        }
        boolean hasMax = count > 4;
        return hasMax;
    }

    /**
     * 上报贴纸在直播流中的使用情况。
     */
    private static void reportStickerInStream(StickerItemData data, String liveId) {
        // Responses are ignored. It sends the sticker's sid and data.s3Url, which addStickerItem
        // sets before calling it.
        if (data == null) {
            return;
        }
        String s3Url = data.s3Url;
        String stickerIds = data.getSid();

        ModelRequestListener<BaseBean> listener = new ModelRequestListener<BaseBean>() {
            @Override
            public void onAsyncResponse(BaseBean response) {
            }

            @Override
            public void onResponse(BaseBean response) {
            }

            @Override
            public void onFailure(HttpError error, int errno, String msg, BaseBean response) {
            }
        };
        HttpRequest<BaseBean> request = new ModelRequest<>(1, HttpConstant.LIVE.REPORT_STICKER, listener);
        request.addPostParameter("liveid", liveId);
        request.addPostParameter("type", "0");
        request.addPostParameter("sticker_in_stream", "1");
        request.addPostParameter("sticker_ids", stickerIds);
        request.addPostParameter("urls", s3Url);

        HttpClient.executeAsync(request);
    }

    /**
     * 以 JSON 方式保存当前容器内的所有贴纸状态。
     * <p>
     * 每次调用覆盖写入一份完整的贴纸列表；没有子视图时清除缓存。
     */
    public void saveStickers() {
        LogManager.getInstance().writeLog("sticker_new", "saveStickers");
        // Nothing is written while this view or an ancestor is hidden or detached, so the previous
        // cache for this orientation stays in place.
        if (!isShown()) {
            return;
        }
        // The cache is stored per orientation, so landscape and portrait keep separate sticker
        // lists.
        boolean isLand = isLandscape();
        try {
            int childCount = getChildCount();
            if (childCount > 0) {
                StickerCacheData stickerCacheData = new StickerCacheData();
                ArrayList<StickerItemData> list = new ArrayList<>();
                // Children are saved from bottom to top, and resetStickers adds them back in the
                // same order, which keeps the stacking order.
                for (int i = 0; i < childCount; i++) {
                    View childView = this.getChildAt(i);
                    if (childView instanceof StickerItemBaseView) {
                        list.add(((StickerItemBaseView) childView).itemData);
                    }
                }
                stickerCacheData.list = list;
                String json = JSONUtils.toJson(stickerCacheData);
                LogManager.getInstance().writeLog("sticker_new", "sticker---saveStickers--isLand:" + isLand + ",json:" + json);
                PreferenceManagerLite.setLastStickerCache(isLand, json);
            } else {
                // An empty container clears the cache for the current orientation only.
                PreferenceManagerLite.removeLastStickerCache(isLand);
            }
        } catch (Throwable e) {
            // Any serialization or storage error is logged and swallowed, because the catch takes
            // Throwable.
            e.printStackTrace();
            LogManager.getInstance().writeError("sticker_new", e);
        }
    }

    // ==================== 公共方法 ====================

    /** 设置底部删除区域的高度（px）。 */
    public void setBottomInset(int bottomInset) {
        this.bottomInset = bottomInset;
    }

    /** 切换程序单贴纸的折叠/展开状态。 */
    public void toggleProgramSticker() {
        // Does nothing when there is no program view or it is not VISIBLE.
        if (programView != null && programView.getVisibility() == View.VISIBLE) {
            if (programView.isExpanded()) {
                programView.collapse();
            } else {
                programView.expand();
            }
        }
    }

    public void setStickerListener(LiveStickerListener listener) {
        this.stickerListener = listener;
    }

    /**
     * 设置面板隐藏标志；解除时仅在 {@link #hiddenByProgram} 也未隐藏时恢复显示。
     */
    public void setLockedByPanel(boolean locked) {
        // Locking always hides the container. Unlocking shows it again only if hiddenByProgram is
        // clear; otherwise it stays hidden.
        this.hiddenByPanel = locked;
        if (locked) {
            setStickerVisible(false);
        } else if (!hiddenByProgram) {
            setStickerVisible(true);
        }
    }

    /**
     * 仅当两路隐藏标志均未设置时才改变贴纸的显示状态。
     */
    public void showIfAllowed(boolean visible) {
        // If either flag is set this call does nothing, so routine show and hide calls cannot
        // override a lock.
        if (hiddenByProgram || hiddenByPanel) {
            return;
        }
        setStickerVisible(visible);
    }

    /**
     * 统一控制贴纸（含程序单）的显示/隐藏。
     */
    public void setStickerVisible(boolean visible) {
        // Applies to the whole container, so the program view and all stickers hide together. GONE
        // also makes isShown false, which stops saveStickers from writing.
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * 将容器内所有贴纸的位置信息上传到服务端，延迟 1.5 秒并合并期间的多次调用。
     * <p>
     * 以快照方式同步：包含每个子贴纸的 unique_id、texiao_id、image、
     * text 和归一化坐标矩形（0~1 比例）。
     */
    public void syncStickerPositions() {
        // The snapshot is built at once from the current rectF values; only the upload is delayed.
        int childCount = getChildCount();
        // 获取所有贴纸的位置信息及fileUrl
        StickerSyncData.StickerInfo stickerInfo = new StickerSyncData.StickerInfo();
        for (int i = 0; i < childCount; i++) {
            View childView = this.getChildAt(i);
            if (childView instanceof StickerItemBaseView) {
                StickerItemData stickerItemData = ((StickerItemBaseView) childView).itemData;
                if (stickerItemData != null) {
                    StickerSyncData.StickerSyncItemData syncData = new StickerSyncData.StickerSyncItemData();
                    syncData.unique_id = stickerItemData.getSid();
                    syncData.texiao_id = stickerItemData.rid;
                    syncData.image = stickerItemData.s3Url;
                    syncData.text = stickerItemData.text;

                    // LOCAL stickers are reported 5 dp smaller on every side, while other types
                    // use their rectF as is. fenlei_id is 1 for LOCAL, 2 for IMAGE and 3 for TEXT,
                    // and keeps its default for any other type.
                    float padding = 0.f;
                    if (stickerItemData.type == StickerItemData.StickerItemType.LOCAL) {
                        syncData.fenlei_id = 1;
                        padding = DisplayUtils.dip2px(5);
                    } else {
                        if (stickerItemData.type == StickerItemData.StickerItemType.IMAGE) {
                            syncData.fenlei_id = 2;
                        } else if (stickerItemData.type == StickerItemData.StickerItemType.TEXT) {
                            syncData.fenlei_id = 3;
                        }
                        padding = 0;
                    }
                    float paddingLeft = padding;
                    float paddingTop = padding;
                    float paddingRight = padding;
                    float paddingBottom = padding;

                    boolean isLandscape = isLandscape();

                    RectF stickerRect = stickerItemData.rectF;
                    float left = stickerRect.left + paddingLeft;
                    float top = stickerRect.top + paddingTop;
                    float right = stickerRect.right - paddingRight;
                    float bottom = stickerRect.bottom - paddingBottom;
                    float width = right - left;
                    float height = bottom - top;

                    // Coordinates are normalized against a virtual 16:9 frame in landscape or 9:16
                    // frame in portrait, centred on the container, not against the container
                    // itself. When the container is narrower than the frame, the frame width
                    // becomes containerHeight × ratio and x shifts by half the extra width. For
                    // example, a 1080x2340 portrait container gives a 1316.25 px frame and a
                    // 118.125 px shift.
                    float maxratio = isLandscape ? 16f / 9 : 9f / 16;
                    float containerWidth = getWidth();
                    float containerHeight = getHeight();

                    float paddingScreenWidth, paddingScreenHeight;
                    if (maxratio > containerWidth * 1.0f / containerHeight) {
                        //width扩大了
                        paddingScreenWidth = containerHeight * maxratio;
                        paddingScreenHeight = containerHeight;

                        left += (paddingScreenWidth - containerWidth) / 2;
                        right = left + width;
                        bottom = top + height;
                    } else {
                        // Otherwise the frame is taller: its height is containerWidth / ratio and
                        // y shifts by half the extra height. For example, 1080x1600 gives a 1920
                        // px frame and a 160 px shift.
                        paddingScreenWidth = containerWidth;
                        paddingScreenHeight = containerWidth / maxratio;

                        top += (paddingScreenHeight - containerHeight) / 2;
                        right = left + width;
                        bottom = top + height;
                    }

                    // Each edge is divided by the frame size, giving values from 0 to 1 for a
                    // sticker inside the frame. Width and height keep their pixel size until this
                    // division.
                    syncData.position = new RectF(left / paddingScreenWidth, top / paddingScreenHeight, right / paddingScreenWidth, bottom / paddingScreenHeight);

                    stickerInfo.add(syncData);
                }
            }
        }
        String stickerJson = JSONUtils.toJson(stickerInfo);
        // Removing the pending message first means calls made within 1.5 s replace each other, so
        // only the last snapshot is uploaded. onDetachedFromWindow removes the same message code.
        handler.removeMessages(273);
        Message message = Message.obtain();
        message.what = 273;
        message.obj = stickerJson;
        handler.sendMessageDelayed(message, 1500);
    }

    /**
     * 更新当前文字贴纸的内容。
     * <p>
     * 只有当新文本与当前贴纸文本不同时才触发刷新。
     */
    public void updateTextSticker(String liveId, String text) {
        // Acts on currentItem, which is the last sticker touched, added or restored, and only when
        // it is a text sticker. If the text is unchanged, nothing is sent.
        if (!touchEnabled) {
            return;
        }
        if (currentItem != null && currentItem.getItemType() == StickerItemData.StickerItemType.TEXT && currentItem.itemData != null) {
            if (!TextUtils.equals(text, currentItem.itemData.text)) {
                sendTextSticker(liveId, currentItem, text, false);
            }
        }
    }

    /**
     * 添加贴纸：本地图片直接加载；其余从贴纸目录读取配置，创建图片或文字贴纸。
     * <p>
     * 添加完成前不允许再次添加。
     */
    public void addStickerFromItem(final String liveId, final StickerItem item) {
        if (!touchEnabled) {
            return;
        }
        // addingSticker is set below and cleared either by a failure path or by addStickerItem
        // once the view is added, so a second tap while an upload or text request is pending is
        // refused with a toast.
        if (addingSticker) {
            ToastUtils.showToast(BaseApplication.getContext(), "贴纸正在添加中，请稍候再试");
            return;
        }
        if (hasTooManyStickers()) {
            ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(com.bralefen.R.string.sticker_too_many));
            return;
        }
        addingSticker = true;
        if (stickerListener != null) {
            stickerListener.onStickerUpdated();
        }

        if (item.isLocalImage()) {
            addLocalImage(liveId, item);
        } else {
            // A non-local sticker comes from an unpacked folder holding a config file and either
            // an images or a webp subfolder; supportWebp decides which.
            String folderPath = item.getFolderPath();
            String configFilePath = folderPath + File.separator + "config";
            String imageFolderPath = folderPath + File.separator + "images";
            if (item.supportWebp == 1) {
                imageFolderPath = folderPath + File.separator + "webp";
            }
            LogManager.getInstance().writeLog("sticker_new", "addItem texiao_id:" + item.texiao_id + ",imageFolder:" + imageFolderPath);
            String jsonString = FileUtilsLite.readTextFile(configFilePath);
            // A missing or empty config only releases addingSticker and shows no toast.
            if (!TextUtils.isEmpty(jsonString)) {
                StickerConfig config = StickerConfig.fromJson(jsonString);
                if (config == null) {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(com.bralefen.R.string.sticker_config_error));
                    addingSticker = false;
                    return;
                }
                // parseImageRes resolves images from the chosen folder. An invalid config leads to
                // the else branch below, which deletes the whole sticker folder.
                config.parseImageRes(imageFolderPath);

                if (config.isValid()) {
                    int parentWidth = DisplayUtils.getScreenWidth();
                    // Config sizes are measured in a design space baseX wide and are scaled to the
                    // screen width. For example, a 1080 px screen with baseX 720 gives a ratio of
                    // 1.5, so a size_x of 200 becomes 300 px.
                    float ratio = parentWidth * 1.f / config.baseX;
                    int width = (int) (config.size_x * ratio);
                    int height = (int) (config.size_y * ratio);

                    if (getVisibility() != VISIBLE) {
                        setVisibility(View.VISIBLE);
                    }

                    StickerItemBaseView itemView = null;
                    StickerItemData stickerItemData;
                    if (item.isText()) {
                        stickerItemData = new StickerItemData(StickerItemData.StickerItemType.TEXT);
                        // The first text sticker added on the device uses the default placeholder
                        // text. The preference flag is then cleared, so later text stickers use
                        // the item's own texiao_text.
                        boolean first = PreferenceCacheManagerLite.getBoolean("sticker_text_first_v2", true);
                        if (first) {
                            stickerItemData.text = firstStickerText;
                            PreferenceCacheManagerLite.setBoolean("sticker_text_first_v2", false);
                        } else {
                            stickerItemData.text = item.texiao_text;
                        }
                        itemView = new StickerNetTextView(getContext());
                    } else {
                        stickerItemData = new StickerItemData(StickerItemData.StickerItemType.IMAGE);
                        itemView = new StickerNetImageView(getContext());
                    }
                    stickerItemData.rid = item.texiao_id;
                    // Only the first image listed in the config becomes the sticker's file.
                    stickerItemData.fileUrl = config.imageList.get(0);
                    stickerItemData.originWidth = width;
                    stickerItemData.originHeight = height;

                    PointF startPoint = computeStickerPosition(width, height);
                    RectF rectF = new RectF(startPoint.x, startPoint.y, startPoint.x + width, startPoint.y + height);
                    stickerItemData.rectF = rectF;

                    itemView.bindData(stickerItemData);
                    // A text sticker is added only after the server accepts its text, in the
                    // sendTextSticker callback; an image sticker goes straight to upload and add.
                    if (item.isText()) {
                        sendTextSticker(liveId, itemView, stickerItemData.text, true);
                    } else {
                        addStickerItem(itemView, stickerItemData, liveId);
                    }
                    reportStickerUse();
                } else {
                    ToastUtils.showToast(BaseApplication.getContext(), StringUtils.getString(com.bralefen.R.string.sticker_load_failed));
                    FileUtilsLite.deleteRecursive(folderPath);
                    addingSticker = false;
                }
            } else {
                addingSticker = false;
            }
        }
    }

    @Override
    public void handleMessage(Message msg) {
        // Only the sync message code posted by syncStickerPositions is handled, and its obj is the
        // JSON snapshot.
        if (msg.what == 273) {
            String stickerJson = (String) msg.obj;
            uploadStickerInfo(stickerJson);
        }
    }

    /**
     * 根据程序单数据创建、更新或移除程序单贴纸。
     */
    public void setProgramData(ProgramSyncData data, String liveId) {
        // liveId is stored before anything else so that the program-list delete path in
        // onTouchEvent can use it.
        this.liveId = liveId;
        if (stickerListener != null) {
            stickerListener.onStickerUpdated();
        }
        // A null data only stores liveId and notifies the listener. An empty list removes the
        // program view. A non-empty list creates the view once, shows the container and rebinds
        // the view.
        if (data != null) {
            List<ProgramItem> list = data.list;
            if (list != null && !list.isEmpty()) {
                if (programView == null) {
                    programView = new ProgramStickerViewHost(getContext());
                    programView.init();
                    addView(programView);
                }
                if (getVisibility() != VISIBLE) {
                    setVisibility(View.VISIBLE);
                }
                programView.bind(data, liveId);
            } else {
                if (programView != null) {
                    removeView(programView);
                    programView = null;
                }
            }
        }
    }

    /**
     * 将与推送匹配的贴纸标记为已检查（{@code itemData.checked = true}）并保存，
     * 恢复贴纸时不再重复上报。
     */
    public void markStickerChecked(PushStickerBean push) {
        if (push == null) {
            return;
        }
        // A push with text matches text stickers by substring; a push without text matches any
        // sticker by exact sid. Matched items are saved so that resetStickers skips re-reporting
        // them.
        String stickerId = push.stickerId;
        String text = push.mStickerText;
        LogManager.getInstance().writeLog("sticker_new", "checkSticker--" + push);
        boolean change = false;
        if (!TextUtils.isEmpty(text)) {
            List<View> views = findTextStickers(text);
            if (views != null && views.size() > 0) {
                for (View view : views) {
                    if (view instanceof StickerNetTextView) {
                        StickerItemData itemData = ((StickerNetTextView) view).itemData;
                        if (itemData != null) {
                            itemData.checked = true;
                            change = true;
                        }
                    }
                }
            }
        } else {
            List<View> views = findStickersBySid(stickerId);
            if (views != null && views.size() > 0) {
                for (View view : views) {
                    if (view instanceof StickerItemBaseView) {
                        StickerItemData itemData = ((StickerItemBaseView) view).itemData;
                        if (itemData != null) {
                            itemData.checked = true;
                            change = true;
                        }
                    }
                }
            }
        }
        // saveStickers writes only while the container is shown, so marks set while it is hidden
        // stay in memory but are not persisted.
        if (change) {
            saveStickers();
        }
    }

    /**
     * 设置 {@link #hiddenByProgram}；解除时仅在面板也未隐藏时恢复显示。
     */
    public void setHiddenByProgram(boolean hidden) {
        // Mirrors setLockedByPanel with the roles of the two flags swapped.
        hiddenByProgram = hidden;
        if (hiddenByProgram) {
            setStickerVisible(false);
        } else if (!hiddenByPanel) {
            setStickerVisible(true);
        }
    }

    /**
     * 根据推送移除匹配的图片/文字贴纸，并弹出推送中的提示。
     */
    public void removeStickersByPush(PushStickerBean push) {
        if (push == null) {
            return;
        }
        String stickerId = push.stickerId;
        String stickerText = push.mStickerText;
        String message = push.toast;
        List<View> views;
        // The toast is shown only when at least one sticker matched; text matching is by substring
        // and sid matching is exact.
        if (!TextUtils.isEmpty(stickerText)) {
            views = findTextStickers(stickerText);
            if (views.size() > 0) {
                ToastUtils.showToast(BaseApplication.getContext(), message);
            }
        } else {
            views = findStickersBySid(stickerId);
            if (views.size() > 0) {
                ToastUtils.showToast(BaseApplication.getContext(), message);
            }
        }
        boolean change = false;
        // Each matched view is removed, and any removal triggers a fresh snapshot upload through
        // syncStickerPositions.
        for (View view : views) {
            removeView(view);
            change = true;
        }
        if (change) {
            syncStickerPositions();
        }
    }

    // ==================== 生命周期 ====================

    /**
     * View 从窗口分离时清理所有待发送的贴纸同步消息。
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the pending message means a layout change made within 1.5 s before detaching is
        // not uploaded.
        if (handler != null) {
            handler.removeMessages(273);
        }
    }

    // ==================== 触摸事件 ====================

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // On ACTION_DOWN the container takes the gesture from its children when a sticker is hit,
        // except the program view, which keeps receiving its own touches. findTouchedChild also
        // sets currentItem here.
        boolean intercept = super.onInterceptTouchEvent(ev);
        if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_DOWN) {
            int x = (int) ev.getX();
            int y = (int) ev.getY();
            boolean childTouched = findTouchedChild(x, y);
            if (childTouched && currentItem != null && !(currentItem instanceof ProgramStickerViewHost)) {
                intercept = true;
            }
        }
        return intercept;
    }

    /**
     * Empty: the container draws nothing itself, and its children draw the stickers.
     */
    @Override
    protected void onDraw(Canvas canvas) {
    }

    /**
     * 通用的触摸事件处理。
     * <p>
     * 手势流转：
     * <ul>
     *   <li>{@code ACTION_DOWN}：进入 {@code MODE_DRAG}，命中贴纸时记录按下位置并消费事件；</li>
     *   <li>{@code ACTION_POINTER_DOWN}：第二根手指按下 → 进入 {@code MODE_ZOOM}，
     *       重置 {@code hasMoved} 标记，记录初始两指距离作为 baseDistance；</li>
     *   <li>{@code ACTION_MOVE}：
     *       {@code MODE_DRAG} → {@link StickerItemBaseView#drag}，并更新是否处于删除区域；
     *       {@code MODE_ZOOM} → 按两指距离缩放本地贴纸；</li>
     *   <li>{@code ACTION_UP} / {@code ACTION_CANCEL}：松开当前贴纸，处理点击，拖入删除区域则移除；</li>
     *   <li>{@code ACTION_POINTER_UP}：回到 {@code DEFAULT}。</li>
     * </ul>
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled) {
            return false;
        }

        // mx and my are the first pointer's coordinates in this view's space.
        float mx = event.getX();
        float my = event.getY();
        int action = event.getAction();
        int maskAction = action & MotionEvent.ACTION_MASK;
        switch (maskAction) {
            case MotionEvent.ACTION_DOWN:
                // 单指按下
                touchMode = MODE.MODE_DRAG;
                // The delete zone is computed once, on the first press after bottomInset is set.
                // It spans the bottom bottomInset pixels of this view's bounds in its parent, and
                // a bottom of 0 marks it as not yet computed.
                if (bottomInset > 0 && visibleBounds.bottom == 0) {
                    visibleBounds.set(getLeft(), getBottom() - bottomInset, getRight(), getBottom());
                }
                inBounds = false;
                // Returning false on a miss means this view receives no more events for the
                // gesture; currentItem keeps its old value.
                boolean handled = findTouchedChild((int) mx, (int) my);
                if (handled) {
                    if (currentItem != null) {
                        currentItem.pressDown(mx, my);
                        if (currentItem.getItemType() == StickerItemData.StickerItemType.LOCAL) {
                            setContainerIntercept(false);
                        }
                    } else {
                        handled = false;
                    }
                }
                new StringBuilder().append("MotionEvent.ACTION_DOWN hanlde:").append(handled);
                return handled;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == MODE.MODE_ZOOM) {
                    // 2指，缩放
                    double distance = pinchDistance(event);
                    // Finger distances of 10 px or less are ignored. The scale is the ratio to the
                    // distance at ACTION_POINTER_DOWN, not to the previous event: 200 px at the
                    // start and 300 px now give 1.5.
                    if (distance > 10f) {
                        float scale = (float) (distance / baseDistance);
                        if (currentItem != null) {
                            // 仅缩放本地贴纸
                            if (currentItem.getItemType() == StickerItemData.StickerItemType.LOCAL) {
                                currentItem.scale(scale);
                            }
                        }
                        needsSync = true;
                    }
                    return true;
                } else if (touchMode == MODE.MODE_DRAG) {
                    if (currentItem != null) {
                        currentItem.drag(mx, my);
                        StickerItemData itemData = currentItem.itemData;
                        if (itemData != null) {
                            RectF rect = itemData.rectF;
                            if (rect != null) {
                                RectF tempRect = new RectF(rect);
                                // The sticker counts as inside the delete zone when its centre is
                                // in visibleBounds or, for a local sticker, its two-thirds probe
                                // is. The listener is told only about changes, not about every
                                // move.
                                boolean rectIn = visibleBounds.contains(tempRect.centerX(), tempRect.centerY());
                                if (!rectIn && !isTopEdgeInBounds()) {
                                    if (inBounds) {
                                        if (stickerListener != null) {
                                            stickerListener.onInBoundsChanged(false);
                                        }
                                    }
                                    inBounds = false;
                                } else {
                                    if (!inBounds) {
                                        if (stickerListener != null) {
                                            stickerListener.onInBoundsChanged(true);
                                        }
                                    }
                                    inBounds = true;
                                }
                            }
                            // 移动一段距离后才通知开始拖动
                            if (!hasMoved) {
                                // hasMoved is set only when a listener is present, and ACTION_UP
                                // deletes a sticker only when hasMoved is true.
                                if (itemData.isMove(mx, my)) {
                                    if (stickerListener != null) {
                                        hasMoved = true;
                                        stickerListener.onDragStateChanged(true);
                                    }
                                }
                            }
                            // Every drag move marks the layout as changed; the sync itself waits
                            // until release.
                            needsSync = true;
                        }
                        return true;
                    }
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // 多指
                touchMode = MODE.MODE_ZOOM;
                // A second finger ends the drag state reported to the listener and clears
                // hasMoved, so releasing after a pinch does not delete the sticker.
                hasMoved = false;
                if (stickerListener != null) {
                    stickerListener.onDragStateChanged(false);
                }
                // 求最开始的两个手指的距离
                baseDistance = pinchDistance(event);
                if (currentItem != null) {
                    // pinchStart receives the first pointer's position, because mx and my come
                    // from pointer index 0.
                    currentItem.pinchStart(mx, my);
                }
                return false;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one of several fingers stops both scaling and dragging until the next
                // ACTION_DOWN.
                touchMode = MODE.DEFAULT;
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touchMode = MODE.DEFAULT;
                boolean dealed = false;
                if (currentItem != null) {
                    dealed = true;
                    if (currentItem.getItemType() == StickerItemData.StickerItemType.LOCAL) {
                        // A released local sticker sets the parent's flag back to true.
                        setContainerIntercept(true);
                    }
                    currentItem.release();
                    if (currentItem.getItemType() == StickerItemData.StickerItemType.TEXT) {
                        StickerItemData itemData = currentItem.itemData;
                        // isClick decides whether the gesture was a tap rather than a drag. A tap
                        // on a text sticker passes its text to onTextClick, and a tap on a program
                        // list calls onProgramClick.
                        if (itemData != null && itemData.isClick(mx, my)) {
                            if (stickerListener != null) {
                                stickerListener.onTextClick(currentItem.itemData.text);
                            }
                        }
                    }
                    if (currentItem.getItemType() == StickerItemData.StickerItemType.PROGRAM_LIST) {
                        StickerItemData itemData = currentItem.itemData;
                        if (itemData != null && itemData.isClick(mx, my)) {
                            if (stickerListener != null) {
                                stickerListener.onProgramClick();
                            }
                        }
                    }
                    boolean isRemove = false;
                    StickerItemData stickerItemData = currentItem.itemData;
                    if (stickerItemData != null) {
                        RectF rectF = stickerItemData.rectF;
                        if (rectF != null) {
                            // Deletion needs both a reported drag and a final position inside the
                            // delete zone, so a tap on a sticker already in the zone does not
                            // remove it.
                            if (hasMoved) {
                                RectF realRect = new RectF(rectF);
                                isRemove = visibleBounds.contains(realRect.centerX(), realRect.centerY()) || isTopEdgeInBounds();
                            }
                        }
                    }
                    if (isRemove) {
                        // 拖入删除区域后移除
                        if (currentItem.getItemType() == StickerItemData.StickerItemType.PROGRAM_LIST) {
                            // Deleting the program-list sticker refetches the list for liveId and
                            // posts a new ProgramData on the default event bus.
                            ProgramManager.getInstance().fetchProgramList(liveId, null);
                            EventBusManager.getInstance().getDefaultBus().post(new ProgramData());
                        }
                        // currentItem still refers to the removed view after this call.
                        removeView(currentItem);
                    }
                    // needsSync gathers every move and scale of the gesture into one
                    // syncStickerPositions call on release. Deletion needs a drag, and a drag sets
                    // needsSync, so each removal is followed by a sync.
                    if (needsSync) {
                        needsSync = false;
                        syncStickerPositions();
                    }
                }
                // The drag-ended notice is sent even when currentItem is null, and inBounds is
                // reset for the next gesture.
                if (hasMoved) {
                    if (stickerListener != null) {
                        hasMoved = false;
                        stickerListener.onDragStateChanged(false);
                    }
                }
                inBounds = false;
                return dealed;
            default:
                break;
        }
        return false;
    }

    /**
     * 从本地缓存恢复贴纸；未检查过的贴纸重新上报。
     */
    public void resetStickers(String liveId) {
        if (isListenerBlocking()) {
            return;
        }
        LogManager.getInstance().writeLog("sticker_new", "resetStickers------------------------------");
        try {
            // Restores the list saved for the current orientation in saved order, so the last
            // restored sticker becomes currentItem.
            String json = PreferenceManagerLite.getLastStickerCache(isLandscape());
            LogManager.getInstance().writeLog("sticker_new", "sticker---resetStickers--" + json);
            if (!TextUtils.isEmpty(json)) {
                StickerCacheData stickerCacheData = JSONUtils.fromJson(StickerCacheData.class, json);
                if (stickerCacheData != null) {
                    ArrayList<StickerItemData> list = stickerCacheData.list;
                    if (list != null && !list.isEmpty()) {
                        setStickerVisible(true);
                        for (StickerItemData itemData : list) {
                            StickerItemBaseView itemView;
                            if (itemData.type == StickerItemData.StickerItemType.LOCAL) {
                                itemView = new StickerLocalImageView(getContext());
                            } else if (itemData.type == StickerItemData.StickerItemType.IMAGE) {
                                itemView = new StickerNetImageView(getContext());
                            } else if (itemData.type == StickerItemData.StickerItemType.TEXT) {
                                itemView = new StickerNetTextView(getContext());
                            } else {
                                itemView = null;
                            }
                            // 非本地贴纸需通过 FaceuListManager 校验后才恢复
                            if (itemData.type != StickerItemData.StickerItemType.LOCAL
                                    && !FaceuListManager.getInstance().hasSticker(itemData.rid)) {
                                continue;
                            }
                            // An unknown type gets no view and is not added, but still reaches the
                            // reporting step below, where neither branch applies to it.
                            if (itemView != null) {
                                itemView.bindData(itemData);
                                addView(itemView);
                                currentItem = itemView;
                            }
                            LogManager.getInstance().writeLog("sticker_new", "resetStickers---------stickerItemData.checked:" + itemData.checked);
                            // Unchecked items are reported again. Local images go to the stream
                            // endpoint. Text stickers resend their text as an edit, which also
                            // refreshes the view and syncs on success. Image stickers are not
                            // reported again.
                            if (!itemData.checked) {
                                if (itemView instanceof StickerLocalImageView) {
                                    reportStickerInStream(itemData, liveId);
                                } else if (itemView instanceof StickerNetTextView) {
                                    sendTextSticker(liveId, itemView, itemData.text, false);
                                }
                            }
                            if (stickerListener != null) {
                                stickerListener.onStickerUpdated();
                            }
                        }
                        // One snapshot is scheduled after all restored stickers are added, and the
                        // debounce in syncStickerPositions merges it with syncs triggered by text
                        // edits.
                        syncStickerPositions();
                    }
                }
            }
        } catch (Throwable e) {
            // Any error ends the rest of the restore, while stickers added before it stay in the
            // container.
            e.printStackTrace();
            LogManager.getInstance().writeError("sticker_new", e);
        }
    }
}
