/*
 * Drives Ogre-rendered 3D avatar scenes of three kinds: edit previews of one or two avatars, gift
 * animations that pair a sender and a receiver, and scripted PK battles with an overlay widget.
 * Each request takes a token from VirtualRenderSession, which gathers resources and then calls
 * back, and every later asynchronous step rechecks that token so work from a request the session
 * no longer treats as active is dropped. Scenes are built from a directory's config.json through
 * MTOgreScene, with role files written into temp directories. startScene then runs the scene on a
 * Virtual3DLayer bound to an OgreWidget, and the layer's listener receives engine events in
 * onNotify. At most one edit request is pending at a time, guarded by lock, and its callback gets
 * one onReady or onFailed on the UI thread.
 */
package com.bralefen.ogre;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.animation.DecelerateInterpolator;

import androidx.annotation.Nullable;

import com.engine.logfile.LogManager;
import com.engine.utils.JSONUtils;
import com.google.gson.Gson;
import com.bralefen.R;
import com.bralefen.base.WeakHandler;
import com.bralefen.bean.comment.PKActionItem;
import com.bralefen.bean.comment.VirtualPKInfo;
import com.bralefen.detail.gift.RenderGiftInfo;
import com.bralefen.env.AppEnvLite;
import com.bralefen.env.WidgetZorder;
import com.bralefen.gift.anim.AnimCaptureCallback;
import com.bralefen.gift.anim.EffectAnimCallback;
import com.bralefen.gift.anim.GuardEffectAnimCallback;
import com.bralefen.gift.virtualimage.VirtualImageManager;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.FileUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.StringUtils;
import com.bralefen.video_render.DisplayMode;
import com.bralefen.video_render.IGift3DBaseListener;
import com.bralefen.video_render.engine.TargetScreenSurface;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bralefen.video_render.widget.OgreWidget;
import com.bralefen.video_render.widget.VirtualPKWidget;
import com.bralefen.video_render.widget.ogre.Virtual3DLayer;
import com.bralefen.virtualimage.info.VirtualAnimateInfo;
import com.bralefen.virtualimage.info.VirtualPersonInfo;
import com.bralefen.virtualimage.manager.VirtualConfig;
import com.bralefen.virtualimage.manager.VirtualGiftManager;
import com.bralefen.virtualpreload.VirtualResourceLoader;
import com.welsatix.ogre.MTOgreRoleCreator;
import com.welsatix.ogre.base.MTOgreScene;
import com.welsatix.ogre.edit.EDScreenCoordsInfo;
import com.welsatix.utils.MTFileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import org.json.JSONObject;

/**
 * Serves as the layer listener for gift and PK scenes, since startAnimate and showPkWidget pass
 * this, and as the target of a main-looper WeakHandler. Edit scenes use an EditSceneRequest as
 * listener instead; it routes events back through dispatchNotify and dispatchRequireMessage.
 */
public class Ogre3DVirtualImage implements IGift3DBaseListener, WeakHandler.IHandler {
    private static final String TAG = "Ogre3DVirtualImage";
    /**
     * Read once when the class loads. Every scene, role and temp path is formed as resourceRoot
     * followed directly by a relative name, with no separator inserted between the two parts.
     */
    private static String resourceRoot = VirtualConfig.getResourceDir();
    /**
     * Vertex arrays for the PK bars, 24 floats each at start. updateProgress replaces them with
     * buildGradientVertices output, and they are handed to pkWidget.show and
     * pkWidget.updateProgress. The mirror arrays belong to items whose isMirror is non-zero; the
     * plain arrays belong to items with isMirror == 0.
     */
    float[] mirrorBarA = new float[24];
    float[] barA = new float[24];
    float[] mirrorBarB = new float[24];
    float[] barB = new float[24];
    /**
     * Blood and anger fractions for each side. submitPkScene resets them to 0 before it builds the
     * story, and updateProgress overwrites them from an item's startInfo or endInfo.
     */
    float mirrorBloodPct = 0f;
    float bloodPct = 0f;
    float mirrorAngerPct = 0f;
    float angerPct = 0f;
    /**
     * Two-color gradients. colors and mirrorColors feed the blood bars, and pkColors feeds both
     * anger bars.
     */
    int[] mirrorColors = new int[]{0xb02a2c, 0xf2443b};
    int[] colors = new int[]{0xb02a2c, 0xf2443b};
    int[] pkColors = new int[]{0xff5c05, 0xffdf56};
    /**
     * Range passed to every buildGradientVertices call together with the percentage.
     */
    float[] progressRange = new float[]{-1f, 1f};
    private VirtualPKWidget pkWidget;
    private OgreWidget ogreWidget;
    private OgreWidgetListener widgetListener;
    private TargetScreenSurface surface;
    private VirtualImageCallBack callBack;
    private String receiverEditPath = null;
    private String senderEditPath = null;
    private String receiverTmpPath = null;
    private String senderTmpPath = null;
    /**
     * Bound to the main looper, so handleMessage runs on the UI thread. Message 1 reports
     * callBack.onAnimationEnd after a scene's screen time. Message 2 hides the PK banner 7000 ms
     * after showPkWidget.
     */
    private WeakHandler handler = new WeakHandler(this, Looper.getMainLooper());
    private RenderGiftInfo currentGift;
    /**
     * Issues the generation tokens that every asynchronous step checks with isActive. It also
     * prepares resources before the scene code runs and tracks the editor session.
     */
    private final VirtualRenderSession renderSession = new VirtualRenderSession();
    /**
     * Volatile because engine callbacks read it on other threads. An edit request counts as
     * current only while its recorded layer is the same object as this field.
     */
    private volatile Virtual3DLayer virtual3DLayer;
    /**
     * The single outstanding edit request. It is read and written only under lock, so replacing,
     * cancelling and finishing a request cannot interleave.
     */
    private EditSceneRequest pendingRequest;
    /**
     * Set only by destroy. Request entry points, isRequestActive and the dispatch methods all
     * check it, so no new edit scene starts after destruction.
     */
    private volatile boolean destroyed;
    /**
     * True from startGift or startPkGift until the scene or PK widget is shown or a failure is
     * reported. stopVirtual reads and clears it with getAndSet to choose how it notifies.
     */
    private final AtomicBoolean rendering = new AtomicBoolean(false);
    /**
     * False while a gift or PK scene is running. The UI-thread handlers for events 16580, 4096 and
     * -66666 test it and set it back to true, so end handling runs once per scene.
     */
    private AtomicBoolean idle = new AtomicBoolean(true);// 是否空闲，空闲状态
    /**
     * Set only by gift and PK scenes. When true, event 16579 also schedules the capture callback;
     * edit scenes set it to false so no capture is scheduled.
     */
    private AtomicBoolean pkRunning = new AtomicBoolean(false);
    /**
     * Cleared when a gift or PK scene starts and set when it ends. forceEnd acts only while it is
     * false.
     */
    private AtomicBoolean sceneEnded = new AtomicBoolean(true);
    /**
     * Delay between event 16579 and the capture callback. It is taken from the gift's screenshot
     * time when a scene starts.
     */
    private long screenTimeMs = 3000L;
    /**
     * Maps from an action's magicName to its item, filled per PK story. submitPkScene builds new
     * maps and swaps them in whole, and the volatile fields let onNotify lookups on other threads
     * see either the old or the new complete map.
     */
    private volatile HashMap<String, PKActionItem> daItems = new HashMap<>();
    private volatile HashMap<String, PKActionItem> beidaItems = new HashMap<>();
    private volatile HashMap<String, PKActionItem> commonItems = new HashMap<>();
    /**
     * Invade overlay bitmap for the current PK. It is reset at each PK start, may be replaced when
     * the author icon downloads, and is recycled in destroy.
     */
    private Bitmap bgBitmap = null;
    private EffectAnimCallback effectCallback;
    private AnimCaptureCallback captureCallback;
    /**
     * Guards pendingRequest together with each request's failure and callback, so cancel and
     * finish see a consistent pair.
     */
    private final Object lock = new Object();
    private boolean pkFlag = false;
    /**
     * Only read when createGiftWidget first adds a widget; a widget that already exists keeps the
     * mode it was added with.
     */
    private DisplayMode displayMode = DisplayMode.CLIP;

    /**
     * Cancels any pending request first, which records a failure on it and detaches its callback.
     * finishEditRequest then returns early for a request that is no longer pending, so a replaced
     * request's callback is not invoked. The new request is published only after that.
     */
    private EditSceneRequest newEditRequest(long generation, EditSceneCallback callback) {
        cancelEditRequest("edit scene replaced");
        EditSceneRequest request = new EditSceneRequest(generation, callback, this);
        synchronized (lock) {
            pendingRequest = request;
        }
        return request;
    }

    /**
     * Swaps pendingRequest to null under lock, then records the reason as the request's failure
     * and clears its callback. Calling it with nothing pending does nothing.
     */
    private void cancelEditRequest(String reason) {
        EditSceneRequest request;
        synchronized (lock) {
            request = pendingRequest;
            pendingRequest = null;
            if (request != null) {
                request.setFailure(reason);
                request.setCallback(null);
            }
        }
    }

    //参数（senderVirtualImage，receiverVirtualImage） 两个都是虚拟形象
    public boolean requestDualEdit(VirtualPersonInfo senderVirtualImage,
                                   VirtualPersonInfo receiverVirtualImage,
                                   String scenePath, long screentimeMs) {
        // Same as requestDualEditWithCallback with no callback, so the result is only the accepted
        // flag.
        return requestDualEditWithCallback(
                senderVirtualImage,
                receiverVirtualImage,
                scenePath,
                screentimeMs,
                null
        );
    }

    /**
     * Checks only destruction, a null sender and an empty scene path up front. A null receiver is
     * accepted here but prepareDualScene rejects it later, so the callback then gets "edit scene
     * preparation failed" through postEditResult. Rejections at this stage still reach the
     * callback, posted to the UI thread, and return false.
     */
    public boolean requestDualEditWithCallback(VirtualPersonInfo senderVirtualImage,
                                               VirtualPersonInfo receiverVirtualImage,
                                               String scenePath,
                                               long screentimeMs,
                                               EditSceneCallback callback) {
        if (destroyed
                || senderVirtualImage == null
                || TextUtils.isEmpty(scenePath)) {
            if (callback != null) {
                ThreadUtils.runOnUiThread(() -> rejectDualRequest(callback));
            }
            return false;
        }
        // The token must exist before the request, because isRequestActive compares the request's
        // generation with the session.
        long generation = renderSession.newToken();
        EditSceneRequest request = newEditRequest(generation, callback);
        // The first lambda lists the files the scene needs, the second runs once they are ready,
        // and the third reports the session's error reason to the callback.
        renderSession.prepareResources(generation,
                () -> collectDualResources(
                        scenePath,
                        senderVirtualImage,
                        receiverVirtualImage
                ),
                () -> prepareDualRequest(
                        request,
                        senderVirtualImage,
                        receiverVirtualImage,
                        scenePath,
                        screentimeMs
                ),
                error -> failDualResources(request, error));
        // True only means the request was accepted; readiness comes later through the callback.
        return true;
    }

    /**
     * Resource preparation can finish after a newer request, a cancel or destroy, so the request
     * is rechecked before any file work. Both a false return and a RuntimeException become a
     * posted failure for this request.
     */
    private void prepareDualRequest(EditSceneRequest request,
                                    VirtualPersonInfo senderVirtualImage,
                                    VirtualPersonInfo receiverVirtualImage,
                                    String scenePath,
                                    long screentimeMs) {
        if (!isRequestActive(request)) return;
        try {
            if (!prepareDualScene(
                    senderVirtualImage,
                    receiverVirtualImage,
                    scenePath,
                    screentimeMs,
                    request
            )) {
                postEditResult(request, false, "edit scene preparation failed");
                LogManager.getInstance().log(TAG, "edit scene preparation failed");
            }
        } catch (RuntimeException exception) {
            postEditResult(request, false, "edit scene creation failed");
            LogManager.getInstance().log(TAG, "edit scene creation failed: " + exception);
        }
    }

    /**
     * Prefixes the session's reason, so the callback receives, for example, "edit resources
     * unavailable: " followed by that reason.
     */
    private void failDualResources(EditSceneRequest request, String reason) {
        postEditResult(request, false, "edit resources unavailable: " + reason);
        LogManager.getInstance().log(TAG, "edit resources unavailable: " + reason);
    }

    /**
     * Static so the posted lambda holds no reference to this instance.
     */
    private static void rejectDualRequest(EditSceneCallback callback) {
        callback.onFailed("invalid edit scene request");
    }

    /**
     * Collects the scene and both avatars' resources for the session to make available before
     * prepareDualRequest runs.
     */
    private static Collection<String> collectDualResources(String scenePath,
                                                   VirtualPersonInfo senderVirtualImage,
                                                   VirtualPersonInfo receiverVirtualImage) {
        return VirtualRenderResources.forEdit(
                scenePath,
                senderVirtualImage,
                receiverVirtualImage
        );
    }

    /**
     * Single-avatar form of requestDualEdit, again with no callback.
     */
    public boolean requestSingleEdit(VirtualPersonInfo virtualImage,
                                     String scenePath,
                                     long screentimeMs) {
        return requestSingleEditWithCallback(
                virtualImage,
                scenePath,
                screentimeMs,
                null
        );
    }

    /**
     * Rejects destruction, a null avatar or an empty scene path synchronously, and reports the
     * rejection to any callback on the UI thread.
     */
    public boolean requestSingleEditWithCallback(VirtualPersonInfo virtualImage,
                                                 String scenePath,
                                                 long screentimeMs,
                                                 EditSceneCallback callback) {
        if (destroyed
                || virtualImage == null
                || TextUtils.isEmpty(scenePath)) {
            if (callback != null) {
                ThreadUtils.runOnUiThread(() -> rejectSingleRequest(callback));
            }
            return false;
        }
        long generation = renderSession.newToken();
        EditSceneRequest request = newEditRequest(generation, callback);
        renderSession.prepareResources(generation,
                () -> collectSingleResources(scenePath, virtualImage),
                () -> prepareSingleRequest(
                        request,
                        virtualImage,
                        scenePath,
                        screentimeMs
                ),
                error -> failSingleResources(request, error));
        return true;
    }

    /**
     * Mirrors prepareDualRequest for one avatar: it checks the request is still current, then
     * turns a false return or a RuntimeException into a posted failure.
     */
    private void prepareSingleRequest(EditSceneRequest request,
                                      VirtualPersonInfo virtualImage,
                                      String scenePath,
                                      long screentimeMs) {
        if (!isRequestActive(request)) return;
        try {
            if (!prepareSingleScene(
                    virtualImage,
                    scenePath,
                    screentimeMs,
                    request
            )) {
                postEditResult(request, false, "edit scene preparation failed");
                LogManager.getInstance().log(TAG, "edit scene preparation failed");
            }
        } catch (RuntimeException exception) {
            postEditResult(request, false, "edit scene creation failed");
            LogManager.getInstance().log(TAG, "edit scene creation failed: " + exception);
        }
    }

    /**
     * Turns a session resource error into a failed edit result for this request.
     */
    private void failSingleResources(EditSceneRequest request, String reason) {
        postEditResult(request, false, "edit resources unavailable: " + reason);
        LogManager.getInstance().log(TAG, "edit resources unavailable: " + reason);
    }

    private static void rejectSingleRequest(EditSceneCallback callback) {
        callback.onFailed("invalid edit scene request");
    }

    /**
     * Collects the resources needed for the scene plus the single avatar.
     */
    private static Collection<String> collectSingleResources(String scenePath,
                                                     VirtualPersonInfo virtualImage) {
        return VirtualRenderResources.forEdit(scenePath, virtualImage);
    }

    /**
     * Both avatars need a non-empty imageId and imageStandard. Removing message 1 stops an
     * animation-end timer left by an earlier scene from firing during this one. The scene is
     * loaded from scenePath/config.json under resourceRoot, and a negative load code counts as
     * failure.
     */
    private boolean prepareDualScene(VirtualPersonInfo senderVirtualImage,
                                     VirtualPersonInfo receiverVirtualImage,
                                     String scenePath,
                                     long screentimeMs,
                                     EditSceneRequest request) {
        if (senderVirtualImage == null
                || TextUtils.isEmpty(senderVirtualImage.imageId)
                || TextUtils.isEmpty(senderVirtualImage.imageStandard)
                || receiverVirtualImage == null
                || TextUtils.isEmpty(receiverVirtualImage.imageId)
                || TextUtils.isEmpty(receiverVirtualImage.imageStandard)
                || TextUtils.isEmpty(scenePath))
            return false;
        if (handler != null) {
            handler.removeMessages(1);
        }
        String scene = MTFileUtils.readFile(resourceRoot + scenePath + File.separator + "config.json");
        if (TextUtils.isEmpty(scene)) return false;
        MTOgreScene ogreScene = new MTOgreScene();
        int code = ogreScene.load(scene);
        if (code < 0) {
            return false;
        }
        ogreScene.setBaseRes(resourceRoot);
        VirtualConfig.applySceneConfig(ogreScene);
        // The ambient bake step is registered before any role is added.
        ogreScene.addSceneBegin("ambientBake");
        //最后一个参数是，动画使用的标准体
        MTOgreRoleCreator creatorSender = new MTOgreRoleCreator(senderVirtualImage.imageId, senderVirtualImage.imageStandard);
        if (senderVirtualImage.listWears != null && senderVirtualImage.listWears.size() > 0) {
            for (String filePath : senderVirtualImage.listWears) {
                creatorSender.add(filePath);
            }
        }
        if (!TextUtils.isEmpty(senderVirtualImage.imageAction)) {
            creatorSender.add(senderVirtualImage.imageAction);
        }
        // The sender's role file goes to sender_edit_tmp/config.json, and addSceneItem names the
        // same directory so the scene picks it up. Wears go in list order, and the action goes
        // last when present.
        String senderRoleInfo = creatorSender.getRoleInfo();
        MTFileUtils.writeFileString(getSenderEditPath(), senderRoleInfo);
        ogreScene.addSceneItem("sender_edit_tmp");
        //receiver
        MTOgreRoleCreator creatorReceiver = new MTOgreRoleCreator(receiverVirtualImage.imageId, receiverVirtualImage.imageStandard);
        if (receiverVirtualImage.listWears != null && receiverVirtualImage.listWears.size() > 0) {
            for (String filePath : receiverVirtualImage.listWears) {
                creatorReceiver.add(filePath);
            }
        }
        if (!TextUtils.isEmpty(receiverVirtualImage.imageAction)) {
            creatorReceiver.add(receiverVirtualImage.imageAction);
        }
        String receiverRoleInfo = creatorReceiver.getRoleInfo();
        MTFileUtils.writeFileString(getReceiverEditPath(), receiverRoleInfo);
        ogreScene.addSceneItem("receiver_edit_tmp");
        // pkRunning is false so that event 16579 in this scene does not schedule a capture.
        pkRunning.set(false);
        //加载完毕,启动动画道具
        if (!isRequestActive(request)) return false;
        // Passes the request as listener, so startScene treats this as an edit start and does not
        // cancel it. With screentimeMs 3000, message 1 fires three seconds after start and calls
        // onAnimationEnd; 0 or a negative value sets no timer.
        if (startScene(ogreScene.getSceneConfig(), true, true, request)) {
            if (screentimeMs > 0 && handler != null) {
                handler.sendEmptyMessageDelayed(1, screentimeMs);
            }
            return true;
        }
        return false;
    }

    /**
     * Same flow as prepareDualScene for one avatar; buildEditScene does the loading and writes the
     * role file.
     */
    private boolean prepareSingleScene(VirtualPersonInfo virtualImage,
                                       String scenePath,
                                       long screentimeMs,
                                       EditSceneRequest request) {
        if (virtualImage == null
                || TextUtils.isEmpty(virtualImage.imageId)
                || TextUtils.isEmpty(virtualImage.imageStandard)
                || TextUtils.isEmpty(scenePath))
            return false;
        if (handler != null) {
            handler.removeMessages(1);
        }
        MTOgreScene mtOgreScene = buildEditScene(virtualImage, scenePath);
        if (mtOgreScene == null) {
            return false;
        }
        pkRunning.set(false);
        if (!isRequestActive(request)) return false;
        if (startScene(mtOgreScene.getSceneConfig(), true, true, request)) {
            if (screentimeMs > 0 && handler != null) {
                handler.sendEmptyMessageDelayed(1, screentimeMs);
            }
            return true;
        }
        return false;
    }

    /**
     * A null scenePath falls back to "default_scene". It returns null when config.json is empty or
     * fails to load. The role file goes to edit_tmp when the avatar's uid equals the current user
     * id and to edit_other_tmp otherwise, and the directory is wiped and recreated on every call
     * through getOtherEditPath.
     */
    @Nullable
    public static MTOgreScene buildEditScene(VirtualPersonInfo virtualImage,
                                             @Nullable String scenePath) {
        String editScenePath = scenePath;
        if (editScenePath == null) {
            editScenePath = "default_scene";
        }
        String scene = MTFileUtils.readFile(resourceRoot + editScenePath + File.separator + "config.json");
        if (TextUtils.isEmpty(scene)) return null;
        MTOgreScene ogreScene = new MTOgreScene();
        int code = ogreScene.load(scene);
        if (code < 0) {
            return null;
        }
        ogreScene.setBaseRes(resourceRoot);
        VirtualConfig.applySceneConfig(ogreScene);
        ogreScene.addSceneBegin("ambientBake");
        //最后一个参数是，动画使用的标准体
        MTOgreRoleCreator creator = new MTOgreRoleCreator(virtualImage.imageId, virtualImage.imageStandard);
        if (virtualImage.listWears != null && virtualImage.listWears.size() > 0) {
            for (String filePath : virtualImage.listWears) {
                creator.add(filePath);
            }
        }
        if (!TextUtils.isEmpty(virtualImage.imageAction)) {
            creator.add(virtualImage.imageAction);
        }

        String roleInfo = creator.getRoleInfo();
        if (TextUtils.equals(virtualImage.uid, UserUtilsLite.getUserId())) {
            String selfEditPath = getOtherEditPath("edit_tmp");
            MTFileUtils.writeFileString(selfEditPath, roleInfo);
            ogreScene.addSceneItem("edit_tmp");
        } else {
            String selfEditPath = getOtherEditPath("edit_other_tmp");
            MTFileUtils.writeFileString(selfEditPath, roleInfo);
            ogreScene.addSceneItem("edit_other_tmp");

        }
        return ogreScene;
    }

    /**
     * A missing or recycled background is only logged, and the widget is still shown with that
     * bitmap. The landscape or portrait rectangle from the animate info places the widget.
     */
    private void showPkWidget(boolean isLand, VirtualAnimateInfo virtualAnimateInfo, String path, Bitmap bgBitmap, Bitmap iconBitmap, Bitmap swornWindowBitmap, Bitmap bgLocalBitmap, String bgIconPath) {
        if (bgBitmap == null || bgBitmap.isRecycled()) {
            LogManager.getInstance().log("virtualpk","virtualpk pk背景图片下载失败。" + (bgBitmap != null ? "bitmap is recycled" : " bitmap is null"));
        }


        float x = 0f;
        float y = 0f;
        float width = 0f;
        float height = 0f;
        if (isLand) {
            x = virtualAnimateInfo.getPositionLand().getX();
            y = virtualAnimateInfo.getPositionLand().getY();

            width = virtualAnimateInfo.getPositionLand().getWidth();
            height = virtualAnimateInfo.getPositionLand().getHeight();
        } else {
            x = virtualAnimateInfo.getPosition().getX();
            y = virtualAnimateInfo.getPosition().getY();

            width = virtualAnimateInfo.getPosition().getWidth();
            height = virtualAnimateInfo.getPosition().getHeight();
        }

        // Created once and reused for later PKs, so refreshWidgets and setPkFlag reach the same
        // instance.
        if (pkWidget == null) {
            pkWidget = new VirtualPKWidget(this, WidgetZorder.VirtualPK.ordinal());
        }
        // The widget is shown, so a later stopVirtual takes the branch for a running scene.
        rendering.set(false);
        pkWidget.show(path, bgBitmap, iconBitmap, swornWindowBitmap, bgLocalBitmap, bgIconPath, mirrorBarA, barA, mirrorBloodPct, bloodPct, mirrorBarB, barB, mirrorAngerPct, angerPct, x, y, width, height, this, surface);
        // Removing message 2 before sending it restarts the 7000 ms banner timer when a second PK
        // is shown before the first timer fires.
        if (handler != null) {
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(2, 7000);
        }
    }

    /**
     * Serializes the coordinates with EDScreenCoordsInfo and sends them as command 32. Nothing is
     * sent when there is no layer or the avatar's imageId is empty.
     */
    public void sendScreenCoords(VirtualPersonInfo virtualImage, float x, float y) {
        EDScreenCoordsInfo edScreenCoordsInfo = new EDScreenCoordsInfo();
        edScreenCoordsInfo.setScreenX(x);
        edScreenCoordsInfo.setScreenY(y);
        String serialInfo = EDScreenCoordsInfo.serialInfo(edScreenCoordsInfo);
        notifyVirtual(virtualImage, 32, serialInfo);
    }

    /**
     * Has no effect until a widget exists; startScene or createGiftWidget creates it.
     */
    public void setWidgetRect(int x, int y, int w, int h, boolean needPost) {
        if (ogreWidget != null) {
            ogreWidget.setRect(x, y, w, h, needPost, surface);
        }
    }

    public void setCallBack(VirtualImageCallBack callBack) {
        this.callBack = callBack;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    /**
     * Receives the end of the on-screen period through handler message 1, engine text through
     * event 11, and the end of an action through event 16583 when arg1 is 1.
     */
    public interface VirtualImageCallBack {
        public void onAnimationEnd();

        public void onMessage(String info);

        public void onActionEnd();
    }

    /**
     * Sends command 512 with an empty target id and the image id as parameter, unlike
     * notifyVirtual, which addresses the image id.
     */
    public void notifyVirtualEffect(VirtualPersonInfo virtualPersonInfo) {
        if (virtualPersonInfo != null && !TextUtils.isEmpty(virtualPersonInfo.imageId)) {
            notifyLayer("", 512, virtualPersonInfo.imageId);
        }
    }

    /****
     * 传送数据给OGRE
     */
    public void notifyVirtual(VirtualPersonInfo virtualPersonInfo, int commandId, String params) {
        // Calls with a null avatar, an empty imageId or empty params are dropped, as are all calls
        // while no layer exists.
        if (virtualPersonInfo != null && !TextUtils.isEmpty(virtualPersonInfo.imageId) && !TextUtils.isEmpty(params)) {
            notifyLayer(virtualPersonInfo.imageId, commandId, params);
        }
    }

    /**
     * Uses command id 6 for list payloads.
     */
    public void notifyVirtualList(VirtualPersonInfo virtualPersonInfo, List<String> params) {
        notifyVirtualListOf(virtualPersonInfo, 6, params);
    }

    /****
     * 传送数据给OGRE
     */
    public void notifyVirtualListOf(VirtualPersonInfo virtualPersonInfo, int commandId, List<String> params) {
        // An empty list is still sent; only a null list is dropped.
        if (virtualPersonInfo != null && !TextUtils.isEmpty(virtualPersonInfo.imageId) && params != null) {
            notifyLayerList(virtualPersonInfo.imageId, commandId, params);
        }
    }

    /**
     * Cancels the pending edit only when the session reports that the editor session actually
     * changed.
     */
    public void onEditSessionChanged(@Nullable VirtualResourceLoader.EditorSession session) {
        if (renderSession.updateEditorSession(session)) {
            cancelEditRequest("edit resource session replaced");
        }
    }

    /**
     * When a listener is set, startScene and stopLayer create and release the widget through it
     * instead of createGiftWidget and ogreWidget.release.
     */
    public void setRenderTarget(TargetScreenSurface surface, OgreWidgetListener listener) {
        this.surface = surface;
        this.widgetListener = listener;
    }

    /**
     * Refreshes both widgets against the current surface; each one is skipped while it is null.
     */
    public void refreshWidgets(boolean isMute) {
        if (ogreWidget != null) {
            ogreWidget.refresh(surface, isMute, true);
        }
        if (pkWidget != null) {
            pkWidget.refresh(surface, isMute, true);
        }
    }

    //礼物入口
    public void startGift(RenderGiftInfo renderGiftInfo, EffectAnimCallback effectAnimCallback, AnimCaptureCallback captureCallback, boolean isLand,
                          boolean isSquare) {
        // A gift start replaces any pending edit preview, whose callback is detached without a
        // result.
        cancelEditRequest("edit scene replaced");
        long token = renderSession.newToken();
        // Marked before resources are ready, so a stopVirtual during preparation takes the path
        // that calls onGiftFinished directly.
        rendering.set(true);
        this.currentGift = renderGiftInfo;
        // Stored before the asynchronous work starts, so reportFailure can reach the callbacks if
        // preparation fails.
        effectCallback = effectAnimCallback;
        this.captureCallback = captureCallback;
        renderSession.prepareResources(token,
                () -> collectGiftResources(renderGiftInfo),
                () -> startGiftEffect(
                        renderGiftInfo,
                        effectAnimCallback,
                        captureCallback,
                        isLand,
                        isSquare,
                        token
                ),
                this::failGiftResources);
    }

    /**
     * Collects the sender and receiver avatar data that the gift's relative info carries.
     */
    private static Collection<String> collectGiftResources(RenderGiftInfo renderGiftInfo) {
        return VirtualRenderResources.forGift(
                renderGiftInfo.getChatGift().mGiftBean.relativeInfo.virtualimage,
                renderGiftInfo.getChatGift().mGiftBean.relativeInfo.recVimage
        );
    }

    /**
     * Runs once the session has the resources; the token is passed on so the load callback can
     * drop a stale result.
     */
    private void startGiftEffect(RenderGiftInfo renderGiftInfo,
                                 EffectAnimCallback effectAnimCallback,
                                 AnimCaptureCallback captureCallback,
                                 boolean isLand,
                                 boolean isSquare,
                                 long token) {
        loadGiftAnimation(
                renderGiftInfo,
                effectAnimCallback,
                captureCallback,
                isLand,
                isSquare,
                token
        );
    }

    /**
     * Routes a resource error to the effect callback's failure path.
     */
    private void failGiftResources(String reason) {
        reportFailure("gift resources unavailable: " + reason);
    }


    /**
     * Without relative info or fight data it only logs and returns. That happens before a token is
     * taken, so a scene already running is not replaced.
     */
    public void startPkGift(RenderGiftInfo renderGiftInfo, EffectAnimCallback effectAnimCallback, AnimCaptureCallback captureCallback, boolean islandscape,
                            boolean isSquare) {
        cancelEditRequest("edit scene replaced");
        if (renderGiftInfo.getChatGift().mGiftBean.relativeInfo == null || renderGiftInfo.getChatGift().mGiftBean.relativeInfo.virtualFight == null) {
            LogManager.getInstance().log("virtualpk","showGuardPK giftBean = " + (renderGiftInfo.getChatGift().mGiftBean.relativeInfo == null ? "数据为空" :
                    renderGiftInfo.getChatGift().mGiftBean.relativeInfo.toString()));
            return;
        }
        this.currentGift = renderGiftInfo;
        effectCallback = effectAnimCallback;
        this.captureCallback = captureCallback;
        // The screenshot time is read now and later becomes screenTimeMs, the delay before
        // capture.
        long screenShottime = renderGiftInfo.getScreenShottime();
        long token = renderSession.newToken();
        rendering.set(true);
        VirtualPKInfo pkInfo = renderGiftInfo.getChatGift().mGiftBean.relativeInfo.virtualFight;
        renderSession.prepareResources(token,
                () -> collectPkResources(pkInfo),
                () -> startPk(
                        pkInfo,
                        islandscape,
                        screenShottime,
                        token
                ),
                this::failPkResources);
    }

    /**
     * Lists the resources the PK data refers to for the session to prepare.
     */
    private static Collection<String> collectPkResources(VirtualPKInfo pkInfo) {
        return VirtualRenderResources.collectResources(pkInfo);
    }

    /**
     * The fight's sceneId is used as the scene directory under resourceRoot.
     */
    private void startPk(VirtualPKInfo pkInfo,
                         boolean islandscape,
                         long screenShottime,
                         long token) {
        submitPkScene(
                pkInfo,
                pkInfo.sceneId,
                islandscape,
                screenShottime,
                token
        );
    }

    /**
     * Routes a PK resource error to the effect callback's failure path.
     */
    private void failPkResources(String reason) {
        reportFailure("PK resources unavailable: " + reason);
    }

    /**
     * Called on the UI thread when the scene reports event 16579. It tells the effect callback the
     * effect has started and, for guard callbacks, passes the current gift's chat data.
     */
    public void onGiftEnded() {
        if (effectCallback != null) {
            effectCallback.onEffectStart();
            if (effectCallback instanceof GuardEffectAnimCallback && currentGift != null) {
                ((GuardEffectAnimCallback) effectCallback).onGuardStarted(currentGift.getChatGift());
            }
        }
    }

    /**
     * Reports the end of the effect. Guard callbacks also get onGuardFinished with true, which
     * marks success here; reportFailure passes false instead.
     */
    public void onGiftFinished() {
        if (effectCallback != null) {
            effectCallback.onEffectEnd();
            if (effectCallback instanceof GuardEffectAnimCallback && currentGift != null) {
                ((GuardEffectAnimCallback) effectCallback).onGuardFinished(currentGift.getChatGift(), true);
            }
        }
    }

    /**
     * Clears rendering at once on the calling thread, while the callbacks run on the UI thread.
     * Any thread may therefore call it, including IO workers and engine callbacks.
     */
    public void reportFailure(String msg) {
        rendering.set(false);
        LogManager.getInstance().log(TAG, msg);
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (effectCallback != null) {
                    effectCallback.onEffectFailed();
                    if (effectCallback instanceof GuardEffectAnimCallback && currentGift != null) {
                        ((GuardEffectAnimCallback) effectCallback).onGuardFinished(currentGift.getChatGift(), false);
                    }
                }
            }
        });
    }

    /**
     * Every edit result goes through the UI thread, so callbacks and finishEditRequest run there.
     */
    private void postEditResult(EditSceneRequest request, boolean success, String error) {
        ThreadUtils.runOnUiThread(() -> finishEditRequest(request, success, error));
    }

    //主入口
    private void loadGiftAnimation(RenderGiftInfo renderGiftInfo, EffectAnimCallback effectAnimCallback,
                                   final AnimCaptureCallback captureCallback, boolean isLand, boolean isSquare, long generation) {
        effectCallback = effectAnimCallback;
        this.captureCallback = captureCallback;
        VirtualImageManager.getInstance().loadVirtual(renderGiftInfo.getEffectModel(), new VirtualImageManager.OnVirtualLoadListener() {

            @Override
            public void onLoadSuccess(String path) {
                if (!renderSession.isActive(generation)) return;
                try {
                    // 3000 ms is the default, overwritten by the gift's screenshot time.
                    long screentimeMs = 3000L;
                    String action = null;
                    String action2 = null;
                    if (renderGiftInfo != null) {
                        screentimeMs = renderGiftInfo.getScreenShottime();
                    }

                    // The action JSON holds "sender" and "receiver" keys. optString yields an
                    // empty string for a missing key, and startAnimate then leaves that role out
                    // because it needs a non-empty imageAction.
                    String property = renderGiftInfo.getChatGift().mGiftBean.relativeInfo.property.property_android.action;
                    JSONObject propertyObj = new JSONObject(property);
                    action = propertyObj.optString("sender");
                    action2 = propertyObj.optString("receiver");
                    //sender vi
                    VirtualPersonInfo sender = VirtualGiftManager.getInstance().getPersonInfo(renderGiftInfo.getChatGift().mGiftBean.relativeInfo.virtualimage, isSquare);
                    if (sender == null) {
                        reportFailure("showGift:sender == null effectAnimFailed");
                        return;
                    }
                    // The looked-up avatar object itself is changed, so its imageAction stays set
                    // on that object afterwards.
                    sender.imageAction = action;
                    //receiver vi
                    VirtualPersonInfo receiver = VirtualGiftManager.getInstance().getPersonInfo(renderGiftInfo.getChatGift().mGiftBean.relativeInfo.recVimage, isSquare);
                    if (receiver == null) {
                        reportFailure("showGift:receiver == null effectAnimFailed");
                        return;
                    }
                    receiver.imageAction = action2;
                    // Avatar lookups may take time, so the generation is checked again before the
                    // scene starts.
                    if (!renderSession.isActive(generation)) return;
                    if (!startAnimate(receiver, sender, path, isLand, screentimeMs)) {
                        reportFailure("showGift:!showGift(receiver, sender, giftId,landscape, screenTime)");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    reportFailure("loadSuccess error : effectAnimFailed" + e.toString());
                }
            }

            @Override
            public void onLoadFailed(String msg) {
                if (!renderSession.isActive(generation)) return;
                reportFailure("showGift:loadFailed " + msg);
            }
        }, false);

    }

    /**
     * Updates the play state on the calling thread, then does all file and bitmap work on an IO
     * worker. The boolean returned reflects only that the job was submitted; every failure inside
     * goes through reportFailure.
     */
    private boolean submitPkScene(VirtualPKInfo pkInfo,
                                  String path,
                                  boolean islandscape,
                                  long screentimeMs,
                                  long generation) {
        VirtualConfig.updatePlayState(true, true, 0);

        JobWorker.submit_IO(new Runnable() {
            @Override
            public void run() {
                if (!renderSession.isActive(generation)) return;
                if (pkInfo == null) {
                    LogManager.getInstance().log("virtualpk","virtualpk VirtualPKInfo is null");
                    reportFailure("showGift:!showGift(receiver, sender, giftId,landscape, screenTime)");
                    return;
                }

                if (TextUtils.isEmpty(path)) {
                    LogManager.getInstance().log("virtualpk","virtualpk sceneId is null");
                    reportFailure("showGift:!showGift(receiver, sender, giftId,landscape, screenTime)");
                    return;
                }

                // Cancels a pending animation-end message so it cannot fire during the PK.
                if (handler != null) {
                    handler.removeMessages(1);
                }
                // animate.json provides the timing, fade and placement; parseAmbientConfig turns
                // it into an optional first script for the scene.
                String scenePath = FileUtils.readFileContent(resourceRoot + path + File.separator + "animate.json");
                String scriptPath = OgreUtils.parseAmbientConfig(scenePath, resourceRoot, path);
                VirtualAnimateInfo virtualAnimateInfo = JSONUtils.fromJson(VirtualAnimateInfo.class, scenePath);
                String configSerialFile = resourceRoot + path + File.separator + "config.json";
                String configSerialData = MTFileUtils.readFile(configSerialFile);
                if (TextUtils.isEmpty(configSerialData)) {
                    LogManager.getInstance().log("virtualpk","virtualpk error configSerialData == null"+configSerialFile);
                    reportFailure("showGift:!showGift(receiver, sender, giftId,landscape, screenTime)");
                    return;
                }
                MTOgreScene mtOgreScene = new MTOgreScene();
                int code = mtOgreScene.load(configSerialData);
                if (code < 0) {
                    LogManager.getInstance().log("virtualpk","virtualpk MTOgreScene.load error : " + code);
                    reportFailure("showGift:!showGift(receiver, sender, giftId,landscape, screenTime)");
                    return;
                }
                mtOgreScene.setBaseRes(resourceRoot);
                VirtualConfig.applySceneConfig(mtOgreScene);
                if (!TextUtils.isEmpty(scriptPath)) {
                    mtOgreScene.addSceneBegin(scriptPath);
                }
                if (virtualAnimateInfo != null) {
                    mtOgreScene.setDuration(virtualAnimateInfo.getDuration());
                    // setColorFade reads getColorFade directly, so the animate info must carry a
                    // colorFade entry when it is present.
                    mtOgreScene.setColorFade(virtualAnimateInfo.getColorFade().getDuration(), virtualAnimateInfo.getColorFade().getFadeIn(), virtualAnimateInfo.getColorFade().getFadeOut());
                    if (islandscape) {
                        mtOgreScene.setPosition(virtualAnimateInfo.getPositionLand().getX(), virtualAnimateInfo.getPositionLand().getY(), virtualAnimateInfo.getPositionLand().getWidth(), virtualAnimateInfo.getPositionLand().getHeight());
                    } else {
                        mtOgreScene.setPosition(virtualAnimateInfo.getPosition().getX(), virtualAnimateInfo.getPosition().getY(), virtualAnimateInfo.getPosition().getWidth(), virtualAnimateInfo.getPosition().getHeight());
                    }
                }
                try {
                    String daUser = "";
                    String beidaUser = "";
                    // Roles with isMirror == 0 give the name shown for beidaUser, and all other
                    // roles give daUser. Each name is shortened to 8 characters, and a later role
                    // of the same kind overwrites an earlier one.
                    if (pkInfo.roles != null && !pkInfo.roles.isEmpty()) {
                        for (int i = 0; i < pkInfo.roles.size(); i++) {
                            VirtualPKInfo.Role role = pkInfo.roles.get(i);
                            if (role != null) {
                                if (role.isMirror == 0) {
                                    beidaUser = StringUtils.ellipsize(role.name, 8, true);
                                } else {
                                    daUser = StringUtils.ellipsize(role.name, 8, true);
                                }
                                // Gender "N" roles are built from the unit id alone. Others are
                                // built from the avatar's wears, and only units "Standard_nan" and
                                // "Standard_nv" produce a scene item; any other unit is left out
                                // without a report.
                                if (TextUtils.equals(role.gender, "N")) {
                                    MTOgreRoleCreator creator = new MTOgreRoleCreator(role.uniqueName);
                                    ArrayList<String> mDataList = new ArrayList<>();
                                    mDataList.add(role.unit);
                                    creator.addIdArray(resourceRoot, mDataList);
                                    String roleInfo = creator.getRoleInfo();
                                    // The temp file is named by the role's index, so roles at
                                    // indexes 0 and 2 write pk_tmp_0 and pk_tmp_2, and skipped
                                    // roles leave gaps.
                                    String rolePath = OgreUtils.buildConfigPath(resourceRoot, "pk_tmp_" + i);
                                    if (!TextUtils.isEmpty(rolePath)) {
                                        MTFileUtils.writeFileString(rolePath, roleInfo);
                                        mtOgreScene.addSceneItem("pk_tmp_" + i);
                                    }
                                } else {
                                    VirtualPersonInfo person = VirtualGiftManager.getInstance().getPersonInfo(role.property, false);
                                    if (person == null) {
                                        // A missing avatar is reported as a failure, but the loop
                                        // goes on and the PK still starts with the remaining
                                        // roles.
                                        reportFailure("showGuardPK: personInfo is null" + role.toString());
                                    } else {

                                        if (TextUtils.equals(role.unit, "Standard_nan") || TextUtils.equals(role.unit, "Standard_nv")) {
                                            MTOgreRoleCreator creator = new MTOgreRoleCreator(role.uniqueName, role.unit);
                                            if (person.listWears != null && person.listWears.size() > 0) {
                                                for (String filePath : person.listWears) {
                                                    creator.add(filePath);
                                                }
                                            }
                                            String roleInfo = creator.getRoleInfo();
                                            String rolePath = OgreUtils.buildConfigPath(resourceRoot, "pk_tmp_" + i);
                                            if (!TextUtils.isEmpty(rolePath)) {
                                                MTFileUtils.writeFileString(rolePath, roleInfo);
                                                mtOgreScene.addSceneItem("pk_tmp_" + i);

                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // The story runs once, with no end offset, before its segments are added.
                    mtOgreScene.storySetEndDeviate(0);
                    mtOgreScene.storySetRepeatCnt(1);
                    // The progress values are reset only when the fight has actions. The new maps
                    // are filled locally and swapped in after the loop, so onNotify never looks up
                    // a map that is half built.
                    if (pkInfo.actions != null && !pkInfo.actions.isEmpty()) {
                        bloodPct = 0;
                        mirrorBloodPct = 0;
                        mirrorAngerPct = 0;
                        angerPct = 0;
                        HashMap<String, PKActionItem> newDaItems = new HashMap<>();
                        HashMap<String, PKActionItem> newBeidaItems = new HashMap<>();
                        HashMap<String, PKActionItem> newCommonItems = new HashMap<>();
                        for (int i = 0; i < pkInfo.actions.size(); i++) {
                            VirtualPKInfo.Action action = pkInfo.actions.get(i);
                            if (action != null) {
                                // Each non-null action becomes one story segment named by its
                                // magicName, which arg2 of the PK events carries back. A repeated
                                // magicName adds another segment, but the map keeps only the last
                                // item for it.
                                mtOgreScene.storyBuildSegBegin();
                                mtOgreScene.storySetSegMagicName(action.magicName);
                                //动作，技能动作，技能特效
                                if (action.da != null) {
                                    newDaItems.put(action.magicName, action.da);
                                    // Replacement only happens when both replacement arrays are
                                    // non-empty. If any action or effect unit is not available
                                    // through hasUnit, actions and effects are swapped together so
                                    // the pair stays consistent. The item was already stored in
                                    // newDaItems, and it is changed in place, so later lookups in
                                    // onNotify see the replacement arrays.
                                    if (action.da.replaceActionArray.size() > 0 && action.da.replaceEffectArray.size() > 0) {
                                        boolean needReplace = false;
                                        for (PKActionItem.PKSpliteAction pkAction : action.da.actionArray) {
                                            if (!VirtualImageManager.getInstance().hasResource(pkAction.unit)) {
                                                LogManager.getInstance().log("virtualpk","技能动作缺失需要替换技能" + pkAction.unit);
                                                needReplace = true;
                                                break;
                                            }
                                        }
                                        for (PKActionItem.PKSpliteAction pkAction : action.da.effectArray) {
                                            if (!VirtualImageManager.getInstance().hasResource(pkAction.unit)) {
                                                LogManager.getInstance().log("virtualpk","技能特效缺失需要替换技能" + pkAction.unit);
                                                needReplace = true;
                                                break;
                                            }
                                        }
                                        if (needReplace) {
                                            action.da.actionArray = action.da.replaceActionArray;
                                            action.da.effectArray = action.da.replaceEffectArray;
                                        }
                                    }
                                    // The segment duration is set only with a role, so an item
                                    // with effects but no actions adds no duration.
                                    if (action.da.actionArray.size() > 0) {
                                        mtOgreScene.storyAddSegRole(action.da.uniqueName, resourceRoot, "", action.da.isMirror);
                                        mtOgreScene.storySetSegDuration(action.da.duration);
                                        for (PKActionItem.PKSpliteAction pkAction : action.da.actionArray) {
                                            mtOgreScene.storySegRoleAddSplice(pkAction.time, pkAction.unit, pkAction.type);
                                        }
                                    }
                                    if (action.da.effectArray.size() > 0) {
                                        mtOgreScene.storyAddSegEffect(action.da.uniqueName, resourceRoot, "", action.da.isMirror);
                                        for (PKActionItem.PKSpliteAction pkAction : action.da.effectArray) {
                                            mtOgreScene.storySegEffectAddSplice(pkAction.time, pkAction.unit);
                                        }
                                    }
                                    // The first action's startInfo gives the bars shown when the
                                    // widget first appears. This happens only when index 0 holds a
                                    // non-null action.
                                    if (i == 0) {
                                        updateProgress(action.da, true);
                                    }
                                }
                                if (action.beida != null) {
                                    newBeidaItems.put(action.magicName, action.beida);
                                    // Same replacement rule as the da side, applied to the beida
                                    // item stored in newBeidaItems.
                                    if (action.beida.replaceActionArray.size() > 0 && action.beida.replaceEffectArray.size() > 0) {
                                        boolean needReplace = false;
                                        for (PKActionItem.PKSpliteAction pkAction : action.beida.actionArray) {
                                            if (!VirtualImageManager.getInstance().hasResource(pkAction.unit)) {
                                                LogManager.getInstance().log("virtualpk","技能动作缺失需要替换技能" + pkAction.unit);
                                                needReplace = true;
                                                break;
                                            }
                                        }
                                        for (PKActionItem.PKSpliteAction pkAction : action.beida.effectArray) {
                                            if (!VirtualImageManager.getInstance().hasResource(pkAction.unit)) {
                                                LogManager.getInstance().log("virtualpk","技能动作缺失需要替换技能" + pkAction.unit);
                                                needReplace = true;
                                            }
                                        }
                                        if (needReplace) {
                                            action.beida.actionArray = action.beida.replaceActionArray;
                                            action.beida.effectArray = action.beida.replaceEffectArray;
                                        }
                                    }
                                    if (action.beida.actionArray.size() > 0) {
                                        mtOgreScene.storyAddSegRole(action.beida.uniqueName, resourceRoot, "", action.beida.isMirror);
                                        mtOgreScene.storySetSegDuration(action.beida.duration);
                                        for (PKActionItem.PKSpliteAction pkAction : action.beida.actionArray) {
                                            mtOgreScene.storySegRoleAddSplice(pkAction.time, pkAction.unit, pkAction.type);
                                        }
                                    }
                                    if (action.beida.effectArray.size() > 0) {
                                        mtOgreScene.storyAddSegEffect(action.beida.uniqueName, resourceRoot, "", action.beida.isMirror);
                                        for (PKActionItem.PKSpliteAction pkAction : action.beida.effectArray) {
                                            mtOgreScene.storySegEffectAddSplice(pkAction.time, pkAction.unit);
                                        }
                                    }
                                    if (i == 0) {
                                        updateProgress(action.beida, true);
                                    }
                                }
                                // Common items get no resource replacement and no progress update;
                                // they only add their role and effect splices.
                                if (action.common != null) {
                                    newCommonItems.put(action.magicName, action.common);
                                    if (action.common.actionArray.size() > 0) {
                                        mtOgreScene.storyAddSegRole(action.common.uniqueName, resourceRoot, "", action.common.isMirror);
                                        mtOgreScene.storySetSegDuration(action.common.duration);
                                        for (PKActionItem.PKSpliteAction pkAction : action.common.actionArray) {
                                            mtOgreScene.storySegRoleAddSplice(pkAction.time, pkAction.unit, pkAction.type);
                                        }
                                    }
                                    if (action.common != null && action.common.effectArray.size() > 0) {
                                        mtOgreScene.storyAddSegEffect(action.common.uniqueName, resourceRoot, "", action.common.isMirror);
                                        for (PKActionItem.PKSpliteAction pkAction : action.common.effectArray) {
                                            mtOgreScene.storySegEffectAddSplice(pkAction.time, pkAction.unit);
                                        }
                                    }
                                }
                                mtOgreScene.storyBuildSegEnd();
                            }
                        }
                        daItems = newDaItems;
                        beidaItems = newBeidaItems;
                        commonItems = newCommonItems;
                    }
                    //加载完毕,启动动画道具
                    idle.set(false);
                    sceneEnded.set(false);
                    pkRunning.set(true);
                    screenTimeMs = screentimeMs;
                    //加载背景图片
                    Bitmap iconLocalBitmap = OgreUtils.createNameBitmap(AppEnvLite.getContext(), R.drawable.virtual_pk_name_bg, daUser, beidaUser);
                    Bitmap bitmap_sworn = BitmapFactory.decodeResource(AppEnvLite.getContext().getResources(), R.drawable.virtual_pk_sworn_window);
                    String bgPlace;
                    // Cleared for every PK, so a previous invade overlay is not reused. Only
                    // portrait PKs with an active invade window build one.
                    bgBitmap = null;
                    if (!islandscape && pkInfo.invadeWindow != null && pkInfo.invadeWindow.isInvade) {
                        LogManager.getInstance().log("virtualpk","virtual invade : " + pkInfo.invadeWindow.toString());
                        //下载图片地址
                        String iconpath = "";
                        String widthbuttom = "";
                        String widthtoptext = "";
                        String bottomtext = "";
                        final int defaultIconId;

                        // Status 1 draws a placeholder with the default icon and redraws it when
                        // the author icon downloads. Status 2 draws the receiver-name variant with
                        // no icon. Any other status leaves bgBitmap null, and the invade assets
                        // are copied either way.
                        switch (pkInfo.invadeWindow.invadeStatus) {
                            case 1:
                                defaultIconId = R.drawable.virtual_pk_invade_icon;
                                if (pkInfo.invadeWindow.invadeData != null) {
                                    bottomtext = StringUtils.ellipsize(pkInfo.invadeWindow.invadeData.invadeAuthorName, 8, true);
                                    iconpath = pkInfo.invadeWindow.invadeData.invadeAuthorIcon;
                                    widthbuttom = "主播";
                                    widthtoptext = "的守护者发起入侵战斗～";
                                }

                                final String finalBottomText = bottomtext;
                                final String finalWidthbuttom = widthbuttom;
                                final String finalWidthtoptext = widthtoptext;
                                // With no invade data the texts stay empty and an empty icon path
                                // is passed to downloadImage.
                                bgBitmap = OgreUtils.createInvadeBitmap(AppEnvLite.getContext(), true, "", finalWidthbuttom, finalWidthtoptext, finalBottomText, defaultIconId);
                                FileUtils.downloadImage(iconpath, new FileUtils.ImageDownloadListener() {
                                    @Override
                                    public void onSuccess(String path) {
                                        // A late download for an old PK is dropped, so it cannot
                                        // replace the overlay of a newer one.
                                        if (!renderSession.isActive(generation)) return;
                                        if (!TextUtils.isEmpty(path)) {
                                            bgBitmap = OgreUtils.createInvadeBitmap(AppEnvLite.getContext(), true, path, finalWidthbuttom, finalWidthtoptext, finalBottomText, defaultIconId);
                                            if (pkWidget != null) {
                                                pkWidget.updateInvadeBitmap(bgBitmap);
                                            }
                                        }
                                    }

                                    @Override
                                    public void onFailed(final int code) {
                                        if (!renderSession.isActive(generation)) return;
                                        LogManager.getInstance().log("virtualpk","virtualpk 入侵头像onFailure。" + code);
                                    }
                                });
                                break;
                            case 2:
                                String realname = StringUtils.ellipsize(pkInfo.invadeWindow.receiverName, 8, true);
                                bgBitmap = OgreUtils.createInvadeBitmap(AppEnvLite.getContext(), false, "", "您已发起对", "直播间的入侵战斗～", realname, -1);
                                break;
                            default:
                                break;
                        }
                        // The invade animation assets are copied from the app's assets into the
                        // files directory, and that path reaches the widget as bgIconPath.
                        bgPlace = AppEnvLite.getContext().getFilesDir().getAbsolutePath() + "/invadeanim/";
                        FileUtilsLite.copyAssetsDir(AppEnvLite.getContext(), "invadeanim", bgPlace);
                    } else {
                        bgPlace = null;
                    }
                    // Every branch ends in showPkWidget: with the decoded background after a
                    // download, with null when the download fails or gives an empty path, and at
                    // once when there is no URL.
                    if (!TextUtils.isEmpty(pkInfo.bgImage)) {
                        FileUtils.downloadImage(pkInfo.bgImage, new FileUtils.ImageDownloadListener() {
                            @Override
                            public void onSuccess(String path) {
                                if (!renderSession.isActive(generation)) return;
                                Bitmap bitmap_bg = null;
                                if (!TextUtils.isEmpty(path)) {
                                    bitmap_bg = BitmapFactory.decodeFile(path);
                                } else {
                                    LogManager.getInstance().log("virtualpk","virtualpk pk背景图片 path is null");
                                }
                                // Decoding takes time, so the generation is checked again before
                                // the widget is shown.
                                if (!renderSession.isActive(generation)) return;
                                showPkWidget(islandscape, virtualAnimateInfo, mtOgreScene.getSceneConfig(), bitmap_bg, iconLocalBitmap, bitmap_sworn, bgBitmap, bgPlace);
                            }

                            @Override
                            public void onFailed(final int code) {
                                if (!renderSession.isActive(generation)) return;
                                LogManager.getInstance().log("virtualpk","virtualpk pk背景图片onFailure。" + code);
                                if (!renderSession.isActive(generation)) return;
                                showPkWidget(islandscape, virtualAnimateInfo, mtOgreScene.getSceneConfig(), null, iconLocalBitmap, bitmap_sworn, bgBitmap, bgPlace);
                            }
                        });
                    } else {
                        LogManager.getInstance().log("virtualpk","virtualpk pk背景图片链接为空");
                        if (!renderSession.isActive(generation)) return;
                        showPkWidget(islandscape, virtualAnimateInfo, mtOgreScene.getSceneConfig(), null, iconLocalBitmap, bitmap_sworn, bgBitmap, bgPlace);
                    }
                } catch (Exception e) {
                    LogManager.getInstance().log("virtualpk","virtualpk 组合pk数据 exception = " + e.toString());
                    e.printStackTrace();
                    reportFailure("showGift:!showGift(receiver, sender, giftId,landscape, screenTime)");
                }
            }
        });
        return true;
    }

    /**
     * Runs inside the effect load callback. Unlike the edit scenes, each avatar's action is
     * resolved under the effect directory as path plus separator plus imageAction. The receiver
     * item is added before the sender item, and each role needs id, standard and action all
     * non-empty.
     */
    private boolean startAnimate(VirtualPersonInfo receiver, VirtualPersonInfo sender, String path, boolean islandscape, final long duration) {
        if (TextUtils.isEmpty(path)) return false;
        if (handler != null) {
            handler.removeMessages(1);
        }
        String scenePath = FileUtils.readFileContent(resourceRoot + path + File.separator + "animate.json");
        String scriptPath = OgreUtils.parseAmbientConfig(scenePath, resourceRoot, path);
        // Parses the same animate.json as the PK path, here through Gson.
        VirtualAnimateInfo virtualAnimateInfo = new Gson().fromJson(scenePath, VirtualAnimateInfo.class);
        String configSerialFile = resourceRoot + path + File.separator + "config.json";
        String configSerialData = MTFileUtils.readFile(configSerialFile);
        if (TextUtils.isEmpty(configSerialData)) return false;
        MTOgreScene mtOgreScene = new MTOgreScene();
        int code = mtOgreScene.load(configSerialData);
        if (code < 0) {
            return false;
        }
        mtOgreScene.setBaseRes(resourceRoot);
        VirtualConfig.applySceneConfig(mtOgreScene);
        if (!TextUtils.isEmpty(scriptPath)) {
            mtOgreScene.addSceneBegin(scriptPath);
        }
        if (virtualAnimateInfo != null) {
            mtOgreScene.setDuration(virtualAnimateInfo.getDuration());
            mtOgreScene.setColorFade(virtualAnimateInfo.getColorFade().getDuration(), virtualAnimateInfo.getColorFade().getFadeIn(), virtualAnimateInfo.getColorFade().getFadeOut());
            if (islandscape) {
                mtOgreScene.setPosition(virtualAnimateInfo.getPositionLand().getX(), virtualAnimateInfo.getPositionLand().getY(), virtualAnimateInfo.getPositionLand().getWidth(), virtualAnimateInfo.getPositionLand().getHeight());
            } else {
                mtOgreScene.setPosition(virtualAnimateInfo.getPosition().getX(), virtualAnimateInfo.getPosition().getY(), virtualAnimateInfo.getPosition().getWidth(), virtualAnimateInfo.getPosition().getHeight());
            }
        }
        if (receiver != null && !TextUtils.isEmpty(receiver.imageId) && !TextUtils.isEmpty(receiver.imageStandard) && !TextUtils.isEmpty(receiver.imageAction)) {
            MTOgreRoleCreator creatorReceiver = new MTOgreRoleCreator(receiver.imageId, receiver.imageStandard);
            if (receiver.listWears != null && receiver.listWears.size() > 0) {
                for (String filePath : receiver.listWears) {
                    creatorReceiver.add(filePath);
                }
            }
            if (!TextUtils.isEmpty(receiver.imageAction)) {
                creatorReceiver.add(path + File.separator + receiver.imageAction);
            }
            String editRecevierRoleInfo = creatorReceiver.getRoleInfo();
            String receiverPath = getReceiverTmpPath();
            MTFileUtils.writeFileString(receiverPath, editRecevierRoleInfo);
            mtOgreScene.addSceneItem("receiver_tmp");
        }
        if (sender != null && !TextUtils.isEmpty(sender.imageId) && !TextUtils.isEmpty(sender.imageStandard) && !TextUtils.isEmpty(sender.imageAction)) {
            MTOgreRoleCreator creatorSender = new MTOgreRoleCreator(sender.imageId, sender.imageStandard);
            if (sender.listWears != null && sender.listWears.size() > 0) {
                for (String filePath : sender.listWears) {
                    creatorSender.add(filePath);
                }
            }
            if (!TextUtils.isEmpty(sender.imageAction)) {
                creatorSender.add(path + File.separator + sender.imageAction);
            }
            String editSenderRoleInfo = creatorSender.getRoleInfo();
            String senderPath = getSenderTmpPath();
            MTFileUtils.writeFileString(senderPath, editSenderRoleInfo);
            mtOgreScene.addSceneItem("sender_tmp");
        }
        // The scene is about to start, so rendering is cleared first; stopVirtual from here on
        // takes the running-scene path.
        rendering.set(false);
        VirtualConfig.updatePlayState(true, true, 0);
        idle.set(false);
        sceneEnded.set(false);
        pkRunning.set(true);
        screenTimeMs = duration;
        // this is the listener, not an EditSceneRequest, so startScene cancels any pending edit.
        // When the start fails, idle and sceneEnded are restored so forceEnd and the end handlers
        // treat the scene as not running.
        if (!startScene(mtOgreScene.getSceneConfig(), false, false, Ogre3DVirtualImage.this)) {
            idle.set(true);
            sceneEnded.set(true);
            return false;
        }
        return true;
    }

    /**
     * The directory is wiped and recreated only the first time the path is needed by this
     * instance; later calls reuse the cached path and writeFileString replaces the file.
     */
    private String getReceiverEditPath() {
        String receiverEdittmpSubPath = "receiver_edit_tmp";
        if (receiverEditPath == null) {
            String receiverEdittmpPath = resourceRoot + receiverEdittmpSubPath;
            FileUtilsLite.deleteFile(receiverEdittmpPath);
            FileUtilsLite.makeDirs(receiverEdittmpPath);
            receiverEditPath = receiverEdittmpPath + File.separator + "config.json";
        }
        return receiverEditPath;
    }

    private String getSenderEditPath() {
        String senderEdittmpSubPath = "sender_edit_tmp";
        if (senderEditPath == null) {
            String senderEdittmpPath = resourceRoot + senderEdittmpSubPath;
            FileUtilsLite.deleteFile(senderEdittmpPath);
            FileUtilsLite.makeDirs(senderEdittmpPath);
            senderEditPath = senderEdittmpPath + File.separator + "config.json";
        }
        return senderEditPath;
    }

    /**
     * Not cached: each call deletes and recreates the directory before returning its config.json
     * path.
     */
    private static String getOtherEditPath(String pathName) {
        String otherEdittmpPath = resourceRoot + pathName;
        FileUtilsLite.deleteFile(otherEdittmpPath);
        FileUtilsLite.makeDirs(otherEdittmpPath);
        String otherEditPath = otherEdittmpPath + File.separator + "config.json";
        return otherEditPath;
    }

    /**
     * Same lazy wipe-once pattern as the edit paths, for the gift scene's receiver.
     */
    private String getReceiverTmpPath() {
        String receiverTmpSubPath = "receiver_tmp";
        if (receiverTmpPath == null) {
            String path = resourceRoot + receiverTmpSubPath;
            FileUtilsLite.deleteFile(path);
            FileUtilsLite.makeDirs(path);
            receiverTmpPath = path + File.separator + "config.json";
        }
        return receiverTmpPath;
    }

    /**
     * Same lazy wipe-once pattern, for the gift scene's sender.
     */
    private String getSenderTmpPath() {
        String senderTmpSubPath = "sender_tmp";
        if (senderTmpPath == null) {
            String path = resourceRoot + senderTmpSubPath;
            FileUtilsLite.deleteFile(path);
            FileUtilsLite.makeDirs(path);
            senderTmpPath = path + File.separator + "config.json";
        }
        return senderTmpPath;
    }

    /**
     * A request is active only while nothing is destroyed, it is still the pending one, and the
     * session still accepts its generation. All three are read under lock together.
     */
    private boolean isRequestActive(EditSceneRequest request) {
        synchronized (lock) {
            return !destroyed
                    && pendingRequest == request
                    && renderSession.isActive(request.getGeneration());
        }
    }

    /**
     * Runs on the UI thread. The outcome is decided and the request detached under lock, and the
     * callback runs after the lock is released so it may start a new request. Readiness also needs
     * the request's layer to still be the live layer, so a start that was later replaced reports
     * failure.
     */
    private void finishEditRequest(EditSceneRequest request, boolean success,
                                   String error) {
        boolean ready;
        String failure;
        EditSceneCallback callback;
        synchronized (lock) {
            if (pendingRequest != request) return;
            failure = request.getFailure();
            ready = success
                    && failure == null
                    && !destroyed
                    && renderSession.isActive(request.getGeneration())
                    && request.getLayer() != null
                    && request.getLayer() == virtual3DLayer;
            pendingRequest = null;
            callback = request.getCallback();
            request.setCallback(null);
        }
        if (callback != null) {
            if (ready) {
                callback.onReady();
            } else {
                // A recorded failure wins over the passed error, and "edit scene cancelled" is
                // used when neither exists. For example, a success post for a request whose layer
                // was replaced has neither, so the callback gets "edit scene cancelled".
                callback.onFailed(failure != null
                        ? failure
                        : error != null
                        ? error
                        : "edit scene cancelled");
            }
        }
    }

    /**
     * Passed to ogreWidget.release; the field is cleared only when release reports the widget
     * destroyed.
     */
    private void onStopWidget(boolean destroyed) {
        if (destroyed) {
            ogreWidget = null;
        }
    }

    /**
     * Same handling when the widget listener performs the release.
     */
    private void onStopWidgetListener(boolean destroyed) {
        if (destroyed) {
            ogreWidget = null;
        }
    }

    /**
     * The live layer is captured before stopVirtual clears the field, so the session can wait for
     * that layer's release before running onStop.
     */
    public void runAfterStop(Runnable onStop, VirtualRenderSession.Failure onFailure) {
        Virtual3DLayer retired = virtual3DLayer;
        stopVirtual(false);
        renderSession.runAfterRelease(retired, onStop, onFailure);
    }

    /**
     * isIdle actually holds the previous rendering flag. With notification true and resources
     * still in preparation, no layer event is sent; instead sceneEnded is set and onGiftFinished
     * runs directly. With a scene already shown, the layer's listener receives -66666 and the PK
     * widget is stopped with notification.
     */
    public void stopVirtual(boolean notification) {
        renderSession.cancel();
        cancelEditRequest("edit scene cancelled");
        boolean isIdle = rendering.getAndSet(false);
        stopLayer(notification && !isIdle);
        if (pkWidget != null) {
            pkWidget.stop(notification && !isIdle);
        }
        if (handler != null) {
            handler.removeMessages(2);
        }
        idle.set(true);
        if (isIdle && notification) {
            sceneEnded.set(true);
            onGiftFinished();
        }
    }

    /**
     * The listener is fetched before destroy so it can still be told the scene ended. The end
     * event is sent synchronously on the calling thread. The widget is then released through the
     * listener when one is set, or else directly.
     */
    void stopLayer(boolean sceneEnded) {
        if (virtual3DLayer != null) {
            IGift3DBaseListener notifyListener = virtual3DLayer.getListener();
            virtual3DLayer.destroy();
            virtual3DLayer = null;
            if (sceneEnded && notifyListener != null) {
                notifyListener.onNotify(-66666, -1, "");
            }
        }
        if (widgetListener == null) {
            if (ogreWidget == null) {
                return;
            }
            ogreWidget.release(this::onStopWidget);
        } else {
            widgetListener.releaseWidget(this::onStopWidgetListener);
        }
    }

    /**
     * Commands go only to the current layer; with none they are dropped.
     */
    void notifyLayer(String virtualId, int code, String params) {
        if (virtual3DLayer != null) {
            virtual3DLayer.sendCommand(virtualId, code, params);
        }
    }

    void notifyLayerList(String virtualId, int code, List<String> list) {
        if (virtual3DLayer != null) {
            virtual3DLayer.sendCommandList(virtualId, code, list);
        }
    }

    /**
     * An edit start must still be current. Any other start cancels the pending edit. The widget is
     * created on first use, and the previous layer is destroyed before the new one replaces it.
     */
    boolean startScene(String scenePath, boolean shouldNotifyOnEnded, boolean isSquare,
                       IGift3DBaseListener listener) {
        boolean editRequest = listener instanceof EditSceneRequest;
        if (editRequest && !isRequestActive((EditSceneRequest) listener)) {
            return false;
        }
        if (!editRequest) {
            cancelEditRequest("edit scene replaced");
        }

        if (ogreWidget == null) {
            if (widgetListener == null) {
                ogreWidget = createGiftWidget(isSquare);
            } else
                ogreWidget = widgetListener.createWidget(isSquare);
        }
        if (ogreWidget == null) {
            return false;
        }
        ogreWidget.setVisible(true);
        if (virtual3DLayer != null) {
            virtual3DLayer.destroy();
        }
        Virtual3DLayer layer = new Virtual3DLayer();
        virtual3DLayer = layer;
        // The request learns its layer before start, so events raised during start already pass
        // the layer check in dispatchNotify.
        if (editRequest) {
            ((EditSceneRequest) listener).setLayer(layer);
        }
        layer.setListener(listener);
        boolean started = layer.start(ogreWidget, scenePath);
        // A failed edit start destroys its layer and clears the field only if no other start has
        // replaced it meanwhile.
        if (!started && editRequest) {
            layer.destroy();
            if (virtual3DLayer == layer) {
                virtual3DLayer = null;
            }
        }
        return started;
    }

    /**
     * The four values go into Rect's left, top, right and bottom in that order before the engine
     * applies them; without a widget nothing happens.
     */
    public void updateWidgetRect(int videoWidth, int videoHeight, int screenWidth, int screenHeight) {
        Rect videoRect = new Rect(videoWidth, videoHeight, screenWidth, screenHeight);
        if (ogreWidget != null) {
            VideoRenderEngine.INSTANCE.updateWidgetRect(ogreWidget, videoRect, surface);
        }
    }

    /**
     * Stored and forwarded to the widget if one exists.
     */
    public void setPkFlag(boolean pkFlag) {
        this.pkFlag = pkFlag;
        if (pkWidget != null) {
            pkWidget.setPkFlag(pkFlag);
        }
    }

    /**
     * Sends the action as command 1 and restarts message 1, so the callback's onAnimationEnd fires
     * duration ms later; 0 or less cancels the timer without setting a new one.
     */
    public void showVirtualForDuration(VirtualPersonInfo virtual, String action, long duration) {
        if (handler != null) {
            handler.removeMessages(1);
        }
        notifyVirtual(virtual, 1, action);
        if (duration > 0L && handler != null) {
            handler.sendEmptyMessageDelayed(1, duration);
        }
    }

    /**
     * Returns null without a surface. A square request gives VIRTUAL_SQUARE; otherwise a 1920x1080
     * surface gives LANDSCAPE and equal sides give PORTRAIT. An existing widget only has its
     * rectangle updated and keeps its type.
     */
    @Nullable
    public OgreWidget createGiftWidget(boolean isSquare) {
        if (surface == null) return null;
        if (ogreWidget == null) {
            OgreWidget.Type type;
            if (isSquare) {
                type = OgreWidget.Type.VIRTUAL_SQUARE;
            } else if (surface.getWidth() > surface.getHeight()) {
                type = OgreWidget.Type.LANDSCAPE;
            } else {
                type = OgreWidget.Type.PORTRAIT;
            }
            ogreWidget = new OgreWidget(WidgetZorder.Ogre3DGift.ordinal(), type);
            VideoRenderEngine.INSTANCE.addWidget(ogreWidget, surface, surface.getRenderRect(), displayMode);
        } else {
            VideoRenderEngine.INSTANCE.updateWidgetRect(ogreWidget, surface.getRenderRect(), surface);
        }
        return ogreWidget;
    }

    /**
     * Acts once per running scene: sceneEnded is set before stopping, so a second call does
     * nothing.
     */
    public void forceEnd() {
        if (!sceneEnded.get()) {
            sceneEnded.set(true);
            stopVirtual(false);
            onGiftFinished();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                // Message 1 is the end of the on-screen period scheduled by the scene starters and
                // showVirtualForDuration.
                if (callBack != null) {
                    callBack.onAnimationEnd();
                }
                break;
            // Message 2 is the banner timeout scheduled by showPkWidget.
            case 2:
                if (pkWidget != null) {
                    pkWidget.setBannerVisible(false);
                }
                break;
        }
    }

    /**
     * No data is supplied to the engine; null is returned for every id.
     */
    @Nullable
    @Override
    public String onRequireMessage(int p1, @Nullable String p2) {
        return null;
    }

    /**
     * Play-state events 77824 and 77825 bypass the request checks. Other events from a stale
     * request or layer return 0 and go nowhere. Event 16579 marks readiness and is handed to
     * onEditNotify on the UI thread, which then calls onNotify. Events 4096, -66666 and 16580
     * record a failure on the request before normal handling.
     */
    int dispatchNotify(EditSceneRequest request, int id, int arg1,
                       String arg2) {
        if (id == 77824
                || id == 77825) {
            return onNotify(id, arg1, arg2);
        }
        if (destroyed
                || !renderSession.isActive(request.getGeneration())
                || request.getLayer() == null
                || request.getLayer() != virtual3DLayer) {
            return 0;
        }
        if (id == 16579) {
            ThreadUtils.runOnUiThread(() -> onEditNotify(request, id, arg1, arg2));
            return 0;
        }
        // error, end and stop events finish the edit request before it became ready
        if (id == 4096
                || id == -66666
                || id == 16580) {
            String reason = "Ogre scene ended before ready: " + id;
            request.setFailure(reason);
            postEditResult(request, false, reason);
        }
        return onNotify(id, arg1, arg2);
    }

    /**
     * Forwards to onRequireMessage only while the request's layer is still the live one, and
     * returns null otherwise.
     */
    String dispatchRequireMessage(EditSceneRequest request, int id, String params) {
        if (!destroyed
                && renderSession.isActive(request.getGeneration())
                && request.getLayer() != null
                && request.getLayer() == virtual3DLayer) {
            return onRequireMessage(id, params);
        }
        return null;
    }

    /**
     * Rechecks on the UI thread, because a cancel, replacement or recorded failure may have
     * happened after the event was posted. Otherwise it handles the event normally and posts a
     * success result.
     */
    private void onEditNotify(EditSceneRequest request, int id, int arg1, String arg2) {
        if (!isRequestActive(request)
                || request.getFailure() != null
                || request.getLayer() != virtual3DLayer) {
            return;
        }
        onNotify(id, arg1, arg2);
        postEditResult(request, true, null);
    }

    /**
     * Called on the engine's thread, so anything that changes widgets, state shared with the UI or
     * callbacks is posted to the UI thread. Events 16585 to 16588 update the PK overlay from
     * daItems and beidaItems, keyed by the magicName in arg2.
     */
    @Override
    public int onNotify(int id, int arg1, String arg2) {
        if (id == 77824) {
            VirtualConfig.updatePlayState(true, false, arg1);
        } else if (id == 77825) {
            VirtualConfig.updatePlayState(false, false, arg1);
        } else if (id == 16583) {
            if (arg1 == 1) {
                if (callBack != null) {
                    callBack.onActionEnd();
                }
            }
        } else if (id == 16579) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    onGiftEnded();
                }
            });
            // The capture runs screenTimeMs later and only if the scene is still running then;
            // with screenTimeMs 3000 and a scene that ends after two seconds, idle is true and
            // nothing is captured.
            if (pkRunning.get()) {
                ThreadUtils.postOnUiThreadDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (captureCallback != null && !idle.get()) {
                            captureCallback.onCapture();
                        }
                    }
                }, screenTimeMs);
            }
        } else if (id == 16580) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The idle check makes this run once, even if -66666 from stopLayer also
                    // arrives.
                    if (!idle.get()) {
                        idle.set(true);
                        sceneEnded.set(true);
                        stopVirtual(false);
                        // The render thread is asked to wait one frame, then the UI thread gets
                        // onGiftFinished, so the finish callback follows a frame drawn after the
                        // stop.
                        VideoRenderEngine.INSTANCE.runOnRenderThread(new Function0<Unit>() {
                            @Override
                            public Unit invoke() {
                                VideoRenderEngine.INSTANCE.runAfterNextFrame(new Function0<Unit>() {
                                    @Override
                                    public Unit invoke() {
                                        ThreadUtils.runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                onGiftFinished();
                                            }
                                        });
                                        return null;
                                    }
                                });
                                return null;
                            }
                        });
                    }
                }
            });
        } else if (id == 4096) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // An error ends the scene through reportFailure rather than onGiftFinished, so
                    // guard callbacks see a failed finish.
                    if (!idle.get()) {
                        idle.set(true);
                        sceneEnded.set(true);
                        reportFailure("onNotify:error:id = " + id + ",value = " + arg1 + ",desc = " + arg2);
                        stopVirtual(false);
                    }
                }
            });
        } else if (id == 8) {
            TextUtils.isEmpty(arg2);
        } else if (id == 11) {
            if (callBack != null) {
                callBack.onMessage(arg2);
            }
        } else if (id == -66666) {
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (!idle.get()) {
                        idle.set(true);
                        sceneEnded.set(true);
                        stopVirtual(false);
                        onGiftFinished();
                    }
                }
            });
            //处理PK事件
        } else if (id == 16585) {
            // An item present in both maps for the same magicName updates both sides from its
            // startInfo, and the widget is redrawn once after both.
            PKActionItem pkActionItem_da = daItems.get(arg2);
            if (pkActionItem_da != null) {
                updateProgress(pkActionItem_da, true);
                notifyDefend(pkActionItem_da, true);
            }
            PKActionItem pkActionItem_beida = beidaItems.get(arg2);
            if (pkActionItem_beida != null) {
                updateProgress(pkActionItem_beida, true);
                notifyDefend(pkActionItem_beida, true);
            }
            if (pkWidget != null) {
                pkWidget.updateProgress(mirrorBarA, barA, mirrorBloodPct, bloodPct, mirrorBarB, barB, mirrorAngerPct, angerPct);
            }
        } else if (id == 16586) {
            // Same as 16585 but from each item's endInfo.
            PKActionItem pkActionItem_da = daItems.get(arg2);
            if (pkActionItem_da != null) {
                updateProgress(pkActionItem_da, false);
                notifyDefend(pkActionItem_da, false);
            }
            PKActionItem pkActionItem_beida = beidaItems.get(arg2);
            if (pkActionItem_beida != null) {
                updateProgress(pkActionItem_beida, false);
                notifyDefend(pkActionItem_beida, false);

            }
            if (pkWidget != null) {
                pkWidget.updateProgress(mirrorBarA, barA, mirrorBloodPct, bloodPct, mirrorBarB, barB, mirrorAngerPct, angerPct);
            }
        } else if (id == 16587) {//添加技能动作
            PKActionItem pkActionItem_da = daItems.get(arg2);
            PKActionItem pkActionItem_beida = beidaItems.get(arg2);
            applyPkSpliteAnimation(pkActionItem_da, arg1);
            applyPkSpliteAnimation(pkActionItem_beida, arg1);
        } else if (id == 16588) {
            PKActionItem pkActionItem_da = daItems.get(arg2);
            PKActionItem pkActionItem_beida = beidaItems.get(arg2);
            // Only arg1 values 1 and 2 are handled. Each side applies endInfo and, when dropBlood
            // is positive, draws the number on the right for isMirror == 0 and on the left
            // otherwise. For example, a da item with isMirror 0 and dropBlood 120 sets bitmapRight
            // and shakes side 1.
            if ((arg1 == 1 || arg1 == 2)) {
                Bitmap bitmapLeft = null;
                Bitmap bitmapRight = null;
                long dropBlood = 0L;
                if (pkActionItem_da != null) {
                    updateProgress(pkActionItem_da, false);
                    notifyDefend(pkActionItem_da, false);
                    dropBlood = pkActionItem_da.endInfo.dropBlood;
                    if (dropBlood > 0) {
                        if (pkActionItem_da.isMirror == 0) {
                            bitmapRight = OgreUtils.createNumberBitmap(arg1, dropBlood);
                        } else {
                            bitmapLeft = OgreUtils.createNumberBitmap(arg1, dropBlood);
                        }
                    }
                }
                if (pkActionItem_beida != null) {
                    updateProgress(pkActionItem_beida, false);
                    notifyDefend(pkActionItem_beida, false);
                    dropBlood = pkActionItem_beida.endInfo.dropBlood;
                    if (dropBlood > 0) {
                        if (pkActionItem_beida.isMirror == 0) {
                            bitmapRight = OgreUtils.createNumberBitmap(arg1, dropBlood);
                        } else {
                            bitmapLeft = OgreUtils.createNumberBitmap(arg1, dropBlood);
                        }
                    }
                }
                if (pkWidget != null) {
                    pkWidget.updateProgress(mirrorBarA, barA, mirrorBloodPct, bloodPct, mirrorBarB, barB, mirrorAngerPct, angerPct);
                }
                if (pkWidget != null) {
                    pkWidget.showDropBlood(bitmapLeft, bitmapRight);
                }
                // When both sides lost blood, only the left side shakes, because the left case is
                // checked first.
                if (bitmapLeft != null) {
                    playShakeAnimation(0);
                } else if (bitmapRight != null) {
                    playShakeAnimation(1);
                }
            }
        }
        return 0;
    }

    /**
     * Runs for 800 ms from 1 down to 0 with deceleration. Type 0 feeds the first shake slot and
     * any other type feeds the second, so the other slot stays 0.
     */
    private void playShakeAnimation(final int type) {
        ValueAnimator animator = ValueAnimator.ofFloat(1f, 0f);
        animator.setDuration(800);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float progress = (float) animation.getAnimatedValue();
                if (type == 0) {
                    if (pkWidget != null) {
                        pkWidget.setShakeProgress(progress, 0);
                    }
                } else {
                    if (pkWidget != null) {
                        pkWidget.setShakeProgress(0, progress);
                    }
                }
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.start();

    }

    /**
     * Does nothing for a locally started invade, and handles only the item whose uniqueName is
     * "defendUser". The guard callback gets startInfo or endInfo on the UI thread.
     */
    private void notifyDefend(@org.jetbrains.annotations.Nullable PKActionItem pkActionItem, final boolean isStartProgress) {
        if (currentGift != null && currentGift.getChatGift() != null && currentGift.getChatGift().isLocalInvade) {//本地入侵不触发防守者
            return;
        }
        if (pkActionItem != null && TextUtils.equals(pkActionItem.uniqueName, "defendUser")) {
            final PKActionItem item = pkActionItem;
            ThreadUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (effectCallback != null && effectCallback instanceof GuardEffectAnimCallback) {
                        if (isStartProgress) {
                            ((GuardEffectAnimCallback) effectCallback).onGuardProgress(item.startInfo);
                        } else {
                            ((GuardEffectAnimCallback) effectCallback).onGuardProgress(item.endInfo);
                        }
                    }
                }
            });
        }
    }

    /**
     * Finds the first action of the requested type that has an image. Its offsets come from
     * image/anim.json; a missing file or bad JSON leaves 0, and y is negated before it reaches the
     * widget.
     */
    private void applyPkSpliteAnimation(@org.jetbrains.annotations.Nullable PKActionItem pkActionItem, int type) {
        if (pkActionItem != null && pkActionItem.actionArray != null) {
            int isMiorror = pkActionItem.isMirror;
            for (int j = 0; j < pkActionItem.actionArray.size(); j++) {
                final PKActionItem.PKSpliteAction action = pkActionItem.actionArray.get(j);
                if (action != null && action.type == type && !TextUtils.isEmpty(action.image)) {
                    String imgPath = resourceRoot + action.image + "/";
                    String animationPath = imgPath + "anim.json";
                    String animationData = MTFileUtils.readFile(animationPath);
                    int x = 0;
                    int y = 0;
                    if (!TextUtils.isEmpty(animationData)) {
                        try {
                            JSONObject jsonObject = new JSONObject(animationData);
                            x = jsonObject.optInt("x");
                            y = jsonObject.optInt("y");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                    if (pkWidget != null) {
                        pkWidget.playSkillImage(isMiorror, x, -y, imgPath);
                    }
                    // only the first matching action is played
                    break;
                }
            }
        }
    }

    /**
     * The item's isMirror chooses the side: 0 updates the plain fields with the last argument
     * true, any other value updates the mirror fields with false. A null startInfo or endInfo
     * leaves that side unchanged. For example, booldPercent 0.75 sets bloodPct to 0.75 and
     * rebuilds barA with colors.
     */
    private void updateProgress(PKActionItem actionItem, boolean isStart) {
        if (actionItem.isMirror == 0) {
            if (isStart) {
                PKActionItem.PKProgress progress = actionItem.startInfo;
                if (progress != null) {
                    bloodPct = (float) progress.booldPercent;
                    angerPct = (float) progress.angerPercent;
                    barA = OgreUtils.buildGradientVertices(colors, progressRange, bloodPct, true);
                    barB = OgreUtils.buildGradientVertices(pkColors, progressRange, angerPct, true);
                }
            } else {
                PKActionItem.PKProgress progress = actionItem.endInfo;
                if (progress != null) {
                    bloodPct = (float) progress.booldPercent;
                    angerPct = (float) progress.angerPercent;
                    barA = OgreUtils.buildGradientVertices(colors, progressRange, bloodPct, true);
                    barB = OgreUtils.buildGradientVertices(pkColors, progressRange, angerPct, true);
                }
            }
        } else {
            if (isStart) {
                PKActionItem.PKProgress progress = actionItem.startInfo;
                if (progress != null) {
                    mirrorBloodPct = (float) progress.booldPercent;
                    mirrorAngerPct = (float) progress.angerPercent;
                    mirrorBarA = OgreUtils.buildGradientVertices(mirrorColors, progressRange, mirrorBloodPct, false);
                    mirrorBarB = OgreUtils.buildGradientVertices(pkColors, progressRange, mirrorAngerPct, false);
                }
            } else {
                PKActionItem.PKProgress progress = actionItem.endInfo;
                if (progress != null) {
                    mirrorBloodPct = (float) progress.booldPercent;
                    mirrorAngerPct = (float) progress.angerPercent;
                    mirrorBarA = OgreUtils.buildGradientVertices(mirrorColors, progressRange, mirrorBloodPct, false);
                    mirrorBarB = OgreUtils.buildGradientVertices(pkColors, progressRange, mirrorAngerPct, false);
                }
            }
        }
    }

    /**
     * The destroyed flag is set first, so concurrent request checks fail at once. Both handler
     * messages are removed and the invade bitmap is recycled. The PK widget is stopped without
     * notification, so no end callback fires.
     */
    public void destroy() {
        destroyed = true;
        renderSession.cancel();
        renderSession.updateEditorSession(null);
        cancelEditRequest("edit scene destroyed");
        rendering.set(false);
        stopLayer(false);
        if (pkWidget != null) {
            pkWidget.stop(false);
        }
        if (handler != null) {
            handler.removeMessages(1);
            handler.removeMessages(2);
        }
        if (bgBitmap != null) {
            bgBitmap.recycle();
            bgBitmap = null;
        }
    }
}
