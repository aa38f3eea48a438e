/*
 * Queues at most one VIP-club upgrade pop and one noble upgrade pop, and shows them one at a time,
 * VIP first, once the main screen has enabled pops. Callers hand in beans through addVipPop and
 * addNoblePop, and the ready callbacks onMainReady and onEffectReady call showNextPop again, which
 * polls the queues and starts the matching upgrade activity. The static showing flags are raised
 * by the upgrade activities while they are on screen, so a new pop waits until none is visible. A
 * noble pop first needs its effect file downloaded and a still frame extracted, both cached under
 * names built from the MD5 of the resource URL. When both queues are empty, showNextPop requests
 * the active pop and runs the startup actions.
 */
package com.bralefen.noble;

import android.app.Activity;
import android.text.TextUtils;

import com.engine.logfile.LogManager;
import com.bralefen.cloudcontrolblock.manager.CloudControlBlockManager;
import com.bralefen.main.activedialog.manager.ActiveDialogNet;
import com.bralefen.main.activedialog.manager.ActivePopType;
import com.bralefen.main.startup.MainStartUp;
import com.bralefen.network.HttpError;
import com.bralefen.network.Request.FileRequestListener;
import com.bralefen.noble.activity.NobleUpActivity;
import com.bralefen.play.BralefenPlayView;
import com.bralefen.ppio.PreDownloadFileRequest;
import com.bralefen.push.bean.PushNobleBean;
import com.bralefen.push.bean.PushVipClubBean;
import com.bralefen.thread.ThreadHelper;
import com.bralefen.thread.ThreadUtils;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.MD5Util;
import com.bralefen.utils.ToastUtils;
import com.bralefen.vipclub.VIPClubManager;
import com.bralefen.vipclub.VipClubUpgradeActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class VipAndNoblePopManager {
    /**
     * Static so the upgrade activities can mark themselves visible; while either flag is true,
     * showNextPop shows nothing.
     */
    public static AtomicBoolean vipUpShowing = new AtomicBoolean(false);
    /**
     * NobleUpActivity sets this in onStart and clears it in onStop.
     */
    public static AtomicBoolean nobleUpShowing = new AtomicBoolean(false);
    /**
     * Holds at most one bean because addVipPop clears it before adding, so a newer VIP pop
     * replaces an unshown one; the list is also the lock for its own access.
     */
    private List<PushVipClubBean> pendingVipPops = new ArrayList<PushVipClubBean>();
    /**
     * Holds at most one bean, the highest noble level offered since the last poll.
     */
    private List<PushNobleBean> pendingNoblePops = new ArrayList<PushNobleBean>();
    /**
     * Makes MainStartUp.requestActions run at most once, on the first call that finds both queues
     * empty.
     */
    private volatile boolean startupDone = false;   //防止多次调用
    /**
     * Set only by onMainReady; before that, queued pops stay queued.
     */
    private volatile boolean popsEnabled = false;  //是否允许弹出会员/贵族升级提示
    /**
     * VIP pops need this true; onEffectReady sets it and showNextPop clears it when a VIP effect
     * is not loaded.
     */
    private volatile boolean effectReady = false;
    /**
     * When true, the active pop request is posted 3000 ms later instead of being sent at once.
     */
    private volatile boolean delayPop = false;

    /**
     * If a VIP upgrade is already showing, the new bean goes straight to VipClubUpgradeActivity
     * without queueing; otherwise it replaces the queued one and a pop is tried at once.
     * showNextPop runs while this lock is held, and pollNextPop takes the same monitor again,
     * which Java allows.
     */
    public void addVipPop(Activity activity, PushVipClubBean popBean) {
        synchronized (pendingVipPops) {
            if (vipUpShowing.get()) {   //已经有会员升级弹窗显示
                VipClubUpgradeActivity.Companion.start(activity, popBean);
            } else {
                pendingVipPops.clear();
                pendingVipPops.add(popBean);
                if (!vipUpShowing.get() && !nobleUpShowing.get()) { //没有其他弹窗显示，直接启动弹窗显示管理流程
                    showNextPop(activity);
                }
            }
        }
    }

    public void addNoblePop(Activity activity, PushNobleBean noble) {
        // Beans without noble_config or noble_up_res are dropped here.
        if (noble != null && noble.noble_config != null && noble.noble_up_res != null) {
            synchronized (pendingNoblePops) {
                if (nobleUpShowing.get()) {
                    return;
                }
                if (pendingNoblePops.size() > 0) {
                    for (int i = 0; i < pendingNoblePops.size(); i++) {
                        // Example: with level 3 queued, an incoming level 2 or 3 is ignored, while
                        // level 4 replaces it.
                        if (pendingNoblePops.get(i).noble_config.level >= noble.noble_config.level) {
                            return; //当前贵族升级小于等于已加入的贵族升级不处理
                        }
                    }
                }
                pendingNoblePops.clear();
                pendingNoblePops.add(noble);
                if (!vipUpShowing.get() && !nobleUpShowing.get()) { //没有其他弹窗显示，直接启动弹窗显示管理流程
                    showNextPop(activity);
                }
            }
        }
    }

    public void onMainReady(Activity activity) {   //允许弹出后开始处理弹窗队列
        popsEnabled = true;
        showNextPop(activity);
    }

    /**
     * Still-frame path: preload directory plus MD5(url) plus ".jpg", the same key as getResPath,
     * so both files for one URL sit side by side.
     */
    public static String getJpgPath(String url) {
        String md5 = MD5Util.getMD5(url);
        return FileUtilsLite.getPreloadResDir() + md5 + ".jpg";
    }

    /**
     * Effect file path with no extension; downloads are written to this path plus ".bak" and
     * renamed onto it.
     */
    public static String getResPath(String url) {
        String md5 = MD5Util.getMD5(url);
        return FileUtilsLite.getPreloadResDir() + md5;
    }

    public void onEffectReady(Activity activity) {   //特效资源加载完成
        effectReady = true;
        showNextPop(activity);
    }

    public void setDelayPop(boolean delayPop) {
        this.delayPop = delayPop;
    }

    /**
     * Guards run in order (cloud block, a pop already showing, no activity, pops not enabled), and
     * each returns before anything is polled, so the queues stay intact for a later call. Past
     * them, exactly one bean is removed and handled.
     */
    public void showNextPop(Activity activity) {
        if (CloudControlBlockManager.Companion.getInstance().isBlocked()) {
            return;
        }
        if (vipUpShowing.get() || nobleUpShowing.get()) { //当前已经有弹窗显示
            return;
        }
        if (activity == null) { //弹窗所属的Activity已释放掉，无法处理
            return;
        }
        if (!popsEnabled) {    //不允许显示会员/贵族升级提示
            return;
        }
        if (activity == null) {//弹窗所属的Activity已释放掉，无法处理
            return;
        }

        Object pop = pollNextPop();
        // Both queues are empty, so the manager moves on to the active pop and the startup
        // actions.
        if (pop == null) {  //弹窗队列为空，显示活动弹窗逻辑
            ActiveDialogNet activeDialog = ActiveDialogNet.INSTANCE;
            if (!activeDialog.hasShown()) {
                if(delayPop) {
                    ThreadUtils.postDelayed(() -> {
                        if (activity == null) {
                            return;
                        }
                        ActiveDialogNet.requestActivePop(ActivePopType.UNLIVE_POP);
                    }, 3000);
                } else {
                    ActiveDialogNet.requestActivePop(ActivePopType.UNLIVE_POP);
                }
                // Marked shown at once, even on the delayed path, so calls made during the 3000 ms
                // wait do not request again.
                activeDialog.setShown(true);
            }
            if (!startupDone) {  //公共初始化操作流程
                MainStartUp.getInstance().requestActions();
                startupDone = true;
            }
            return;
        }
        if (pop instanceof PushVipClubBean) {
            if (!effectReady) {  //会员升级特效未就绪，只提示不显示
                ToastUtils.showToast(activity, "特效资源正在下载中");
                return;
            }
            PushVipClubBean vipBean = (PushVipClubBean) pop;
            // A ready effect for res_id starts the upgrade screen; otherwise it shows a toast,
            // clears effectReady, hands the bean back to addVipPop and asks VIPClubManager to
            // reload effects.
            if (VIPClubManager.getInstance().isEffectReady(vipBean.res_id)) { //资源已加载完成
                VipClubUpgradeActivity.Companion.start(activity, vipBean);
            } else {          //特效未加载完成
                ToastUtils.showToast(activity, "特效资源正在下载中");
                effectReady = false;
                addVipPop(activity, vipBean);
                VIPClubManager.getInstance().loadEffects(); //重新加载特效
            }
        } else if (pop instanceof PushNobleBean) {   //贵族升级特效需要下载
            final PushNobleBean noble = (PushNobleBean) pop;
            // A noble bean with no res_url ends this call with nothing shown.
            if (noble.noble_up_res == null || TextUtils.isEmpty(noble.noble_up_res.res_url)) {
                return;
            }
            // Success opens NobleUpActivity; failure logs the URL and calls showNextPop again, so
            // the next queued pop, or the empty-queue branch, is tried.
            downloadResFile(noble.noble_up_res.res_url, new DownloadListener() {
                @Override
                public void onDownloaded(String url, String filePath) {  //升级特效下载完成
                    NobleUpActivity.start(activity, noble);
                }

                @Override
                public void onDownloadFailed(String url) {
                    LogManager.getInstance().i("VipAndNoblePopManager", "下载失败：" + url);
                    showNextPop(activity);
                }
            });
        }
    }

    /**
     * Callbacks for downloadResFile; success is always posted through ThreadHelper.postToMain.
     */
    public interface DownloadListener {
        void onDownloaded(String url, String filePath);

        void onDownloadFailed(String url);
    }

    /**
     * 下载升级特效文件资源包
     */
    public void downloadResFile(final String url, final DownloadListener downloadListener) {
        // Reuses the cache when the effect file exists and its still frame exists or can be
        // extracted now. Otherwise it downloads to path plus ".bak", renames the result onto the
        // path and extracts the frame before reporting success.
        final String path = getResPath(url);
        final File file = new File(path);
        if (file.exists()) {//地址上有文件
            if (file.isDirectory()) {//是文件夹
                // A directory at the effect path is deleted, and control falls through to a fresh
                // download.
                FileUtilsLite.deleteRecursive(file);
            } else {//是文件
                if (FileUtilsLite.isFileExists(getJpgPath(url))) {
                    ThreadHelper.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            if (downloadListener != null) {
                                downloadListener.onDownloaded(url, path);
                            }
                        }
                    });
                    return;
                } else {//没有生成截图
                    // The frame is missing, so it is extracted from the cached file; if that
                    // fails, the file is downloaded again below.
                    if (BralefenPlayView.saveVideoFrame(path, getJpgPath(url), 0, 0, 0)) {//生成截图成功！所有文件都准备好了
                        ThreadHelper.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                if (downloadListener != null) {
                                    downloadListener.onDownloaded(url, path);
                                }
                            }
                        });
                        return;
                    }
                    //生成截图失败！需要重新下载文件
                }
            }
        }
        FileRequestListener<File> requestListener = new FileRequestListener<File>() {
            @Override
            public void onAsyncResponse(File result) {
                if (result != null && result.exists()) {
                    final String savePath = getResPath(url);
                    // Moves the download onto the exact path that getResPath gives and
                    // NobleUpActivity plays from.
                    result.renameTo(new File(savePath));
                    if (BralefenPlayView.saveVideoFrame(savePath, getJpgPath(url), 0, 0, 0)) {//生成截图成功！所有文件都准备好了
                        ThreadHelper.postToMain(new Runnable() {
                            @Override
                            public void run() {
                                if (downloadListener != null) {
                                    downloadListener.onDownloaded(url, savePath);
                                }
                            }
                        });
                        return;
                    }
                    //生成截图失败！
                }
                //文件下载失败
                if (downloadListener != null) {
                    // A missing download result or a failed frame extraction is reported as a
                    // failure on the main thread.
                    ThreadHelper.postToMain(new Runnable() {
                        @Override
                        public void run() {
                            if (downloadListener != null) {
                                downloadListener.onDownloadFailed(url);
                            }
                        }
                    });
                }
            }

            @Override
            public void onFailure(HttpError error) {
                // Request errors reach the listener directly here, not through
                // ThreadHelper.postToMain as the other paths do.
                if (downloadListener != null) {
                    downloadListener.onDownloadFailed(url);
                }
            }

            @Override
            public void onResponse(File data) {
            }
        };
        PreDownloadFileRequest request = new PreDownloadFileRequest();
        request.setUrl(url);
        // The ".bak" target keeps a partial download off the path that the cache check above
        // reads.
        request.setFilePath(getResPath(url) + ".bak");
        request.setListener(requestListener);
        request.start();
    }

    //从列表中取一个对象，先取会员消息，再取贵族消息
    public Object pollNextPop() {
        synchronized (pendingVipPops) {
            if (pendingVipPops.size() > 0) {
                PushVipClubBean ret = pendingVipPops.get(0);
                pendingVipPops.remove(0);
                return ret;
            }
        }
        synchronized (pendingNoblePops) {
            if (pendingNoblePops.size() > 0) {
                PushNobleBean ret = pendingNoblePops.get(0);
                pendingNoblePops.remove(0);
                return ret;
            }
        }
        return null;
    }
}
