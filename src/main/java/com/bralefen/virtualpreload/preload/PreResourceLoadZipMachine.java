/*
 * Runs zip resource preloading one unit at a time on a dedicated HandlerThread, so queue and state
 * changes happen on that thread. submitBeans and prioritizeBeans post batches that QuHandler files
 * into a high-priority deque or a normal queue, deduplicated by VirtualPrewarmPolicy.buildKey. A
 * chain of TASK_ACTION_NEXT messages then drains the high-priority queue first and hands each unit
 * to loadBean. A unit finishes at once if already valid, installs from a zip on disk, or downloads
 * through PreDownloadManager and installs on an IO worker, with the result posted back before the
 * next unit starts; TASK_ACTION_NOBODY retries the current unit.
 */
package com.bralefen.virtualpreload.preload;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.hjy.http.download.FileDownloadTask;
import com.hjy.http.download.PreDownloadManager;
import com.hjy.http.download.PreDownloadPriority;
import com.hjy.http.download.listener.OnDownloadingListener;
import com.bralefen.base.BaseApplication;
import com.bralefen.manager.EventBusManager;
import com.bralefen.utils.JobWorker;
import com.bralefen.utils.LivingLog;
import com.bralefen.virtualimage.manager.VirtualConfig;
import com.bralefen.virtualpreload.VirtualGlobal;
import com.bralefen.virtualpreload.VirtualPrewarmPolicy;
import com.bralefen.virtualpreload.VirtualResourceInstaller;
import com.bralefen.virtualpreload.VirtualResourceLoader;
import com.bralefen.virtualpreload.preloadbean.VirtualUnitBean;
import com.qihoo.utils.NetworkUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;

/**下载zip队列***/
public  class PreResourceLoadZipMachine {

    /**
     * Reported after both queues drain. PROGRESS_ALMOST_DONE is reported earlier, each time a
     * normal-queue unit is taken, and again on drain just before this value.
     */
    public static int PROGRESS_DONE = 96;
    public static int PROGRESS_ALMOST_DONE =95;
    private String name;
    private QuHandler handler;
    private HandlerThread thread;
    /**
     * Kept by the outer object; the handler receives the same callback in the constructor and is
     * the only code here that calls it.
     */
    private PreResourceLoadZipMachine.ZipLoadOverCallBack callBack;


    /**
     * Hands a batch to the handler thread as TASK_ACTION_PREPROCESS. An empty list still goes
     * through and clears activeKeys there, while null is dropped.
     */
    public void submitBeans( ArrayList<VirtualUnitBean> beans) {
        if (beans != null) {
            Message msg = new Message();
            msg.what = ProcessorEntry.TASK_ACTION_PREPROCESS;
            msg.obj = beans;
            sendToHandler(msg);
        }
    }


    /**
     * Hands a non-empty batch to the handler thread as TASK_ACTION_PRIORITIZE, which moves its
     * units to the front of the high-priority queue.
     */
    public void prioritizeBeans( ArrayList<VirtualUnitBean> beans) {
        if (beans != null && beans.size() > 0) {
            Message msg = new Message();
            msg.what = ProcessorEntry.TASK_ACTION_PRIORITIZE;
            msg.obj = beans;
            sendToHandler(msg);
        }
    }

    /**
     * Removal is posted so it runs on the handler thread, in order with queued messages and never
     * alongside handleMessage.
     */
    public void cancelBean( VirtualUnitBean bean) {

        handler.post( () -> removeBean(bean) );
    }

    /**
     * Drops a unit by key unless it belongs to the latest submitBeans batch or the loader is still
     * preparing it. Both queues are scanned in full, and every entry with that key is removed.
     * Their iterators are weakly consistent, so removing while iterating does not throw.
     */
    private void removeBean( VirtualUnitBean bean ) {
        String key = VirtualPrewarmPolicy.buildKey(bean);
        if (QuHandler.getActiveKeys(handler).contains(key)||VirtualResourceLoader.isPreparing(bean)) {
            return;
        }
        for (VirtualUnitBean  task : (LinkedBlockingDeque<VirtualUnitBean>) QuHandler.getHighPriorityQueue(handler)) {
            if (VirtualPrewarmPolicy.buildKey(task).equals(key)) {
                QuHandler.getHighPriorityQueue(handler).remove(task);
            }
        }
        for ( VirtualUnitBean task : (LinkedBlockingQueue<VirtualUnitBean>) QuHandler.getNormalQueue(handler)) {
            if (VirtualPrewarmPolicy.buildKey(task).equals(key)) {
                QuHandler.getNormalQueue(handler).remove(task);
            }
        }
        // The unit in hand is abandoned only while busy, that is, while waiting out the offline
        // retry; the pending retry is cancelled and the next unit starts. A unit in hand that is
        // not busy keeps its key. For any other unit the key is freed, so a later batch can queue
        // it again.
        if (QuHandler.getCurrentBean(handler) != null && VirtualPrewarmPolicy.buildKey(QuHandler.getCurrentBean(handler)).equals(key)) {
            if (QuHandler.isBusy(handler)) {
                QuHandler.getQueuedKeys(handler).remove(key);
                QuHandler.setBusy(handler,false);
                handler.removeMessages(ProcessorEntry.TASK_ACTION_NOBODY);
                handler.sendEmptyMessage(ProcessorEntry.TASK_ACTION_NEXT);
            }
        } else {
            QuHandler.getQueuedKeys(handler).remove(key);
        }
    }

    /**
     * Synchronized on the class, so concurrent callers run installDeferred one at a time.
     */
    public static synchronized void resetResourceLoader() {
        VirtualResourceLoader.installDeferred();
    }

    public interface ZipLoadOverCallBack{
        void onProgress( int progress);
    }



    /**
     * Owns both queues and the per-run flags. Those are changed on the looper thread, through
     * handleMessage or through runnables posted to it.
     */
    private static class QuHandler extends Handler {

        /**
         * When false, handleMessage ignores every message, and the enqueue and prioritize calls
         * reset scheduled and return.
         */
        private boolean enabled = true;
        /**
         * True while loadBean waits for the network to return. removeBean and setPaused use it to
         * abandon or cut short that wait.
         */
        private boolean busy = false;
        /**
         * While true, both TASK_ACTION_NEXT and TASK_ACTION_NOBODY are deferred by re-posting
         * TASK_ACTION_NOBODY every 60 seconds.
         */
        private boolean suspended = false;
        /**
         * Set when any unit in the current run needs a network download. processNext reads it when
         * the queues drain, bumps the update count, then clears it.
         */
        private boolean hasUpdates = false;
        /**
         * Unit most recently taken from a queue. TASK_ACTION_NOBODY retries it, and it is cleared
         * when the queues drain or when the unit is abandoned.
         */
        private VirtualUnitBean currentBean;
        private ZipLoadOverCallBack callBack = null;
        private boolean paused = false;
        private boolean released = false;
        /**
         * True from the first TASK_ACTION_NEXT of a run until both queues drain, so repeated
         * batches do not start a second processing chain.
         */
        private boolean scheduled = false;
        private boolean finished =false;
        private LinkedBlockingQueue<VirtualUnitBean> normalQueue = new LinkedBlockingQueue<>();///普通队列 ，待下载的

        private LinkedBlockingDeque<VirtualUnitBean> highPriorityQueue = new LinkedBlockingDeque<>();///高优先级队列，待下载的
        /**
         * True from startDownload until its failure or install result is handled;
         * TASK_ACTION_NOBODY does nothing in the meantime.
         */
        private boolean downloading=false;
        /**
         * Keys of units that are queued or in progress. A key is added on enqueue and removed when
         * its unit finishes, fails or is cancelled, so a unit with the same key is not queued
         * twice while its key is held.
         */
        private final Set<String> queuedKeys = new HashSet<>();
        /**
         * Keys of the latest submitBeans batch only, replaced with each batch. Units in it are
         * shielded from removeBean and are retried after errors instead of dropped.
         */
        private final Set<String> activeKeys = new HashSet<>();



        static  boolean isEnabled(QuHandler handler) {
            return handler.enabled;
        }

        static  boolean isBusy(QuHandler handler) {
            return handler.busy;
        }

        static VirtualUnitBean getCurrentBean(QuHandler handler) {
            return handler.currentBean;
        }


        static  LinkedBlockingQueue getNormalQueue(QuHandler handler) {
            return handler.normalQueue;
        }

        static  Set getActiveKeys(QuHandler handler) {
            return handler.activeKeys;
        }

        static  LinkedBlockingDeque getHighPriorityQueue(QuHandler handler) {
            return handler.highPriorityQueue;
        }

        static  Set getQueuedKeys(QuHandler handler) {
            return handler.queuedKeys;
        }

        static void setBusy(QuHandler handler, boolean isBusy) {
            handler.busy =isBusy;
        }




        static void setDownloading(QuHandler handler, boolean isDowning) {
            handler.downloading =isDowning;
        }

        /**
         * True for a unit whose installed resource fails VirtualResourceInstaller's validity
         * check; null counts as not needing install.
         */
        private boolean needsInstall( VirtualUnitBean bean) {
            return bean != null && !VirtualResourceInstaller.isResourceValid(bean);
        }

        private boolean isValidUrl( VirtualUnitBean bean) {
            return bean != null
                    && !TextUtils.isEmpty(bean.downloadUrl)
                    && (bean.downloadUrl.startsWith("https://") || bean.downloadUrl.startsWith("http://"));
        }


        /**
         * Forwards the downloaded byte count for the unit to VirtualResourceLoader.
         */
        private static void onDownloadProgress(final VirtualUnitBean bean, FileDownloadTask task, long current, long total) {
            VirtualResourceLoader.onDownloadProgress(bean, current);
        }

        /**
         * Starts one network download and sets downloading. The listener callbacks arrive on other
         * threads and post their state changes back to this handler. Every ending path either
         * sends TASK_ACTION_NEXT or schedules a retry, and a null unit just moves on.
         */
        private void startDownload(final VirtualUnitBean bean,boolean isNeedNotifyUnLoad) {

            if (bean != null) {
                if (VirtualGlobal.isLogEnabled()) {
                    new StringBuilder().append("      ++++++").append("------开始下载zip包:").append(bean.fileName);
                }

                VirtualConfig.getZipDir();
                VirtualConfig.getZipDir();
                OnDownloadingListener downloadingListener = new OnDownloadingListener() {
                    private void onDownloadError(VirtualUnitBean bean) {
                        setDownloading(QuHandler.this,false);
                        // The retry rule relies on short-circuit order. A unit outside the latest
                        // batch that the loader is not preparing fails at once, without counting.
                        // Otherwise errorLoadCounts is compared before it is incremented: 0 and 1
                        // lead to a retry after 2 seconds, and the third failure, at 2, gives up.
                        // Since enqueue resets the count, such a unit gets at most three download
                        // attempts per enqueue.
                        if (!getActiveKeys(QuHandler.this).contains(VirtualPrewarmPolicy.buildKey(bean)) && !VirtualResourceLoader.isPreparing(bean) || bean.errorLoadCounts++ >= 2) {
                            getQueuedKeys(QuHandler.this).remove(VirtualPrewarmPolicy.buildKey(bean));
                            VirtualResourceLoader.onUnitFinished(bean, "\u8d44\u6e90\u4e0b\u8f7d\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                            // Failures of weight-1 units are also counted in
                            // highPriorityFailCount, which feeds the pending and remaining counts.
                            if (bean.weight == 1) {
                                VirtualGlobal.highPriorityFailCount.incrementAndGet();
                            }
                            VirtualGlobal.failCount.incrementAndGet();
                            sendEmptyMessage(ProcessorEntry.TASK_ACTION_NEXT);
                        } else {
                            // Replaces any pending retry, so only one TASK_ACTION_NOBODY is
                            // outstanding.
                            removeMessages(ProcessorEntry.TASK_ACTION_NOBODY);
                            sendEmptyMessageDelayed(ProcessorEntry.TASK_ACTION_NOBODY, 2000L);
                        }
                    }

                    private void onInstallResult(VirtualUnitBean bean, VirtualResourceInstaller.Result result) {
                        setDownloading(QuHandler.this,false);
                        getQueuedKeys(QuHandler.this).remove(VirtualPrewarmPolicy.buildKey(bean));
                        // Only READY and FAILED finish the unit with the loader; any other result
                        // just frees the key and moves on.
                        if (result == VirtualResourceInstaller.Result.READY) {
                            VirtualResourceLoader.onUnitFinished(bean, null);
                        } else if (result == VirtualResourceInstaller.Result.FAILED) {
                            VirtualResourceLoader.onUnitFinished(bean, "\u8d44\u6e90\u5b89\u88c5\u6821\u9a8c\u5931\u8d25\uff0c\u8bf7\u91cd\u8bd5");
                            if (bean.weight == 1) {
                                VirtualGlobal.highPriorityFailCount.incrementAndGet();
                            }
                            VirtualGlobal.failCount.incrementAndGet();
                        }
                        sendEmptyMessage(ProcessorEntry.TASK_ACTION_NEXT);
                    }

                    // Runs on an IO worker. The install happens off the looper thread, and only
                    // the result handling is posted back.
                    private void installDownloaded(VirtualUnitBean bean, File file) {
                        VirtualResourceInstaller.Result result = VirtualResourceInstaller.installResource(bean, file);
                        post(() -> onInstallResult(bean, result));
                    }

                    @Override
                    public void onDownloadFailed(FileDownloadTask task, int errorCode, String message) {
                        LivingLog.log("VirtualResourceLoader", bean.fileName + ": download error " + errorCode);
                        post(() -> onDownloadError(bean));
                    }

                    @Override
                    public void onDownloadSuccess(FileDownloadTask task, File file) {
                        JobWorker.submit_IO(() -> installDownloaded(bean, file));
                    }
                };



                // Units that loadBean receives with true are queued at download priority 70 and
                // others at 10. Retries from TASK_ACTION_NOBODY always pass true.
                int downloadPriority = isNeedNotifyUnLoad? 70 : 10;
                setDownloading(QuHandler.this,true);
                VirtualResourceLoader.onDownloadStart(bean);
                PreDownloadManager.getInstance().addDownloadTask(bean.fileName, bean.downloadUrl, VirtualConfig.getZipDir(), downloadPriority, PreDownloadPriority.DOWNLOAD_PRIORITY, PreDownloadPriority.QUEUE_PRIORITY, downloadingListener, (task, current, total) -> onDownloadProgress(bean, task, current, total),"virtual");

            } else {
                //没有下载对象
                Message next1 = new Message();
                next1.what = ProcessorEntry.TASK_ACTION_NEXT;
                sendMessage(next1);
            }
        }


        /**
         * Decides how to finish one unit: drop it if the loader no longer holds it, wait if
         * offline, install from an existing zip, download it, or finish at once if it is already
         * valid. Every path except the offline wait and a started download sends TASK_ACTION_NEXT.
         */
        private void loadBean(VirtualUnitBean bean, boolean isNeedNotifyUnLoad) {

            // Cancels any pending retry, so a unit loaded from TASK_ACTION_NEXT is not also
            // retried.
            removeMessages(ProcessorEntry.TASK_ACTION_NOBODY);

            if (highPriorityQueue!=null&&normalQueue!=null){
                ///这是在移除第一个开始下载时统计
                int unLoadCounts = highPriorityQueue.size() + normalQueue.size();
                // The pending count adds the unit in hand and all failures so far. For example, 2
                // high-priority and 3 normal units waiting, 1 failure and a unit in hand give 2 +
                // 3 + 1 + 1 = 7.
                if (bean!=null) {
                    VirtualGlobal.setPendingCount(unLoadCounts + 1 + VirtualGlobal.failCount.get());
                }else {
                    VirtualGlobal.setPendingCount(VirtualGlobal.failCount.get()+unLoadCounts);
                }

                if (VirtualGlobal.isLogEnabled()) {
                    new StringBuilder().append("      ++++++").append("正在下载1个").append("------剩余未开始下载zip包数量===").append(unLoadCounts).append("      剩余未下载完总数==").append(VirtualGlobal.getPendingCount());
                }


            }


            if (bean != null ) {

                // A unit the loader no longer contains is finished with an error instead of being
                // downloaded.
                if (!VirtualResourceLoader.containsUnit(bean)) {
                    getQueuedKeys(this).remove(VirtualPrewarmPolicy.buildKey(bean));
                    VirtualResourceLoader.onUnitFinished(bean, "\u8d44\u6e90\u7248\u672c\u5df2\u66f4\u65b0\uff0c\u8bf7\u91cd\u8bd5");
                    sendEmptyMessage(ProcessorEntry.TASK_ACTION_NEXT);
                    return;
                }

                // Offline, the unit stays current and busy, and TASK_ACTION_NOBODY retries it in
                // 20 seconds unless removeBean or setPaused step in first.
                if (!NetworkUtils.isNetworkConnected(BaseApplication.getContext())) {
                    VirtualGlobal.isLogEnabled();
                    busy = true;
                    Message next1 = new Message();
                    next1.what = ProcessorEntry.TASK_ACTION_NOBODY;
                    sendMessageDelayed(next1, 20000);
                    return;
                }
                busy = false;
                if(isValidUrl(bean)) {

                    if (needsInstall(bean)) {

                        // A zip already in the zip directory is installed synchronously on this
                        // thread. Any result other than FAILED ends the unit without a download,
                        // and only READY reports success.
                        File file = new File(VirtualConfig.getZipDir() , (bean.fileName + ".zip"));
                        if (file.isFile()) {
                            VirtualResourceInstaller.Result result = VirtualResourceInstaller.installResource(bean, file);
                            if (result != VirtualResourceInstaller.Result.FAILED) {
                                getQueuedKeys(this).remove(VirtualPrewarmPolicy.buildKey(bean));
                                if (result == VirtualResourceInstaller.Result.READY) {
                                    VirtualResourceLoader.onUnitFinished(bean, null);
                                }
                                sendEmptyMessage(ProcessorEntry.TASK_ACTION_NEXT);
                                return;
                            }
                        }
                        if (VirtualGlobal.isLogEnabled()) {
                            new StringBuilder().append("      ++++++").append("加载zip之前验证文件---").append(bean.fileName).append("---验证未通过---需要网络下载zip包");
                        }
                        // A missing zip or a failed local install falls through to a download,
                        // which marks this run as having updates.
                        hasUpdates = true;
                        startDownload(bean,isNeedNotifyUnLoad);
                    } else {
                        if (VirtualGlobal.isLogEnabled()) {
                            new StringBuilder().append("      ++++++").append("加载zip之前验证文件---").append(bean.fileName).append("---验证通过---进入下一个zip下载流程");
                        }
                        getQueuedKeys(this).remove(VirtualPrewarmPolicy.buildKey(bean));
                        VirtualResourceLoader.onUnitFinished(bean, null);
                        Message next1 = new Message();
                        next1.what = ProcessorEntry.TASK_ACTION_NEXT;
                        sendMessage(next1);
                    }

                }else{
                    getQueuedKeys(this).remove(VirtualPrewarmPolicy.buildKey(bean));
                    VirtualResourceLoader.onUnitFinished(bean, "\u8d44\u6e90\u4e0b\u8f7d\u5730\u5740\u65e0\u6548");
                    if (VirtualGlobal.isLogEnabled()) {
                        new StringBuilder().append("      ++++++").append("加载zip之前验证下载连接合不合法----downloadUrl==").append(bean.downloadUrl);
                    }
                    Message next1 = new Message();
                    next1.what = ProcessorEntry.TASK_ACTION_NEXT;
                    sendMessage(next1);
                }


            } else {
                VirtualGlobal.isLogEnabled();
                ///做下一个下载
                Message next1 = new Message();
                next1.what = ProcessorEntry.TASK_ACTION_NEXT;
                sendMessage(next1);
            }
        }

        /**
         * Takes the next unit, high-priority queue first, and hands it to loadBean; when both
         * queues are empty it closes the run. The remaining-zip event is posted before polling, so
         * its count still includes the unit about to start.
         */
        private void processNext() {


            if (VirtualGlobal.isLogEnabled()) {
                new StringBuilder().append("\uD83D\uDE0A\uD83D\uDE0A\uD83D\uDE0A\uD83D\uDE0A\uD83D\uDE0A\uD83D\uDE0Anext下一个下载-------").append("优先队列剩余 ").append(highPriorityQueue.size()).append("个").append(" 高优先级下载失败:").append(VirtualGlobal.highPriorityFailCount.get()).append("    普通队列剩余 ").append(normalQueue.size()).append("个").append("     总剩余 ").append(highPriorityQueue.size() + normalQueue.size() + VirtualGlobal.failCount.get()).append(" 个");

            }
            EventBusManager.getInstance().getBus().post(new EventBusUnLoadZipNotifyBean(highPriorityQueue.size() + normalQueue.size()));

            if (highPriorityQueue != null && highPriorityQueue.size() > 0) {
                // Set before polling, so the count includes the unit about to be taken plus
                // earlier high-priority failures; for example, 3 queued and 1 failure give 4.
                VirtualGlobal.setHighPriorityPending(highPriorityQueue.size()+VirtualGlobal.highPriorityFailCount.get());
                currentBean = highPriorityQueue.poll();
                if (currentBean != null) {
                    // Only high-priority units raise the recorded maximum client version.
                    checkClientVersion(currentBean);
                    loadBean(currentBean,true);
                } else {
                    Message next1 = new Message();
                    next1.what = ProcessorEntry.TASK_ACTION_NEXT;
                    sendMessage(next1);
                }
            } else if (normalQueue != null && normalQueue.size() > 0) {
                currentBean = normalQueue.poll();
                if (currentBean != null) {
                    loadBean(currentBean,false);
                } else {
                    Message next1 = new Message();
                    next1.what = ProcessorEntry.TASK_ACTION_NEXT;
                    sendMessage(next1);
                }

                // Once the high-priority queue is empty, each normal unit taken reports
                // PROGRESS_ALMOST_DONE and leaves only high-priority failures as pending.
                if (callBack != null) {
                    VirtualGlobal.setHighPriorityPending(VirtualGlobal.highPriorityFailCount.get());
                    callBack.onProgress(PROGRESS_ALMOST_DONE);
                }
            } else {
                ///队列空了
                currentBean = null;
                // Clearing scheduled lets the next batch start a new chain through scheduleNext.
                scheduled = false;
                ///记录一下当前时间段下载失败数
                VirtualGlobal.setHighPriorityPending(VirtualGlobal.highPriorityFailCount.get());
                if (callBack != null) {
                    callBack.onProgress( PROGRESS_ALMOST_DONE);
                }
                // A run counts as an update only if some unit needed a download; the count is
                // bumped and posted before the final progress is reported.
                if (hasUpdates) {
                    VirtualGlobal.setUpdateCount(VirtualGlobal.getUpdateCount() + 1);
                    VirtualGlobal.postUpdateEvent();
                    if (VirtualGlobal.isLogEnabled()) {
                        new StringBuilder().append("      ++++++").append("本次下载zip结束，有更新，当前记录更新次数===").append(VirtualGlobal.getUpdateCount());
                    }
                } else {
                    if (VirtualGlobal.isLogEnabled()) {
                        new StringBuilder().append("      ++++++").append("本次下载zip结束，没有网络更新，当前记录更新次数===").append(VirtualGlobal.getUpdateCount());
                    }
                }
                hasUpdates = false;
                if (callBack != null) {
                    callBack.onProgress(PROGRESS_DONE);
                }
            }
        }

        /**
         * Raises maxVersion to the unit's Android client version when that is higher. With 120
         * recorded, 125 sets 125 and 110 leaves 120; units without clientVersion are ignored.
         */
        private void checkClientVersion( VirtualUnitBean bean) {
            if (bean != null && bean.clientVersion!=null) {
                if (VirtualGlobal.getMaxVersion() < bean.clientVersion.android) {
                    VirtualGlobal.setMaxVersion(bean.clientVersion.android);
                    if (VirtualGlobal.isLogEnabled()) {
                        new StringBuilder().append("      ++++++").append("记录当前高优先级队列最高版本号version===").append(bean.clientVersion.android);
                    }
                }
            }

        }

        /**
         * Starts a processing chain only when none is running. While scheduled is already true,
         * newly queued units are picked up by the existing chain of TASK_ACTION_NEXT messages.
         */
        private void scheduleNext() {
            if (!enabled) {
                scheduled = false;
                return;
            }
            if (!scheduled) {
                scheduled = true;
                Message message = new Message();
                message.what = ProcessorEntry.TASK_ACTION_NEXT;
                sendMessage(message);
            }
        }

        @Override
        public final void handleMessage(Message msg) {
            // After release or disable, every message is dropped, including pending retries.
            if (released || !enabled) {
                return;
            }

            int action = msg.what;
            if (action == ProcessorEntry.TASK_ACTION_PREPROCESS) {
                enqueueBeans((ArrayList)msg.obj);
            } else if (action == ProcessorEntry.TASK_ACTION_PRIORITIZE) {
                prioritizeBeans((ArrayList)msg.obj);
            } else if (action == ProcessorEntry.TASK_ACTION_NEXT) {
                // While suspended, no unit is taken. A retry is re-posted every 60 seconds
                // instead, and that retry defers itself the same way until suspension ends.
                if (!suspended) {
                    processNext();
                } else {
                    removeMessages(ProcessorEntry.TASK_ACTION_NOBODY);
                    Message message = new Message();
                    message.what = ProcessorEntry.TASK_ACTION_NOBODY;
                    sendMessageDelayed(message, 60000);
                }

            } else if (action == ProcessorEntry.TASK_ACTION_NOBODY) {

                // A download in flight reports through its listener, so a retry arriving in the
                // meantime does nothing.
                if (downloading) {
                    return;
                }
                // A current unit outside the latest batch that is not being prepared is abandoned
                // rather than retried, and processing moves on.
                if (currentBean != null && !activeKeys.contains(VirtualPrewarmPolicy.buildKey(currentBean)) && !VirtualResourceLoader.isPreparing(currentBean)) {
                    queuedKeys.remove(VirtualPrewarmPolicy.buildKey(currentBean));
                    currentBean = null;
                    busy = false;
                    removeMessages(ProcessorEntry.TASK_ACTION_NOBODY);
                    sendEmptyMessage(ProcessorEntry.TASK_ACTION_NEXT);
                    return;
                }
                if (!suspended) {
                    // Retries always pass true, so the unit downloads at priority 70. currentBean
                    // may be null here, and loadBean turns that into TASK_ACTION_NEXT.
                    loadBean(currentBean,true);
                } else {
                    removeMessages(ProcessorEntry.TASK_ACTION_NOBODY);
                    Message message = new Message();
                    message.what = ProcessorEntry.TASK_ACTION_NOBODY;
                    sendMessageDelayed(message, 60000);
                }
            }

        }


        /**
         * Files a batch into the queues and starts processing. activeKeys is rebuilt from every
         * unit in the batch, including ones already queued. Only keys new to queuedKeys are added,
         * each with its error count reset; weight 1 goes to the high-priority queue and anything
         * else to the normal one.
         */
        public void enqueueBeans(ArrayList<VirtualUnitBean> prewarmBeans) {
            if (!enabled) {
                scheduled = false;
                return;
            }
            if (prewarmBeans == null) {
                return;
            }

            activeKeys.clear();
            for (int i = 0; i < prewarmBeans.size(); i++) {
                VirtualUnitBean  prewarmBean =prewarmBeans.get(i);

                if (prewarmBean != null) {
                    String key = VirtualPrewarmPolicy.buildKey(prewarmBean);
                    activeKeys.add(key);
                    if (queuedKeys.add(key)) {
                        ///队列中不存在时才加入
                        prewarmBean.errorLoadCounts = 0;
                        if (prewarmBean.weight == 1) {
                            highPriorityQueue.add(prewarmBeans.get(i));
                        } else {
                            normalQueue.add(prewarmBean);
                        }
                    }

                }
            }

            if (highPriorityQueue.size() > 0 ) {
                VirtualGlobal.setReady(false);
            }

            if (highPriorityQueue.size() > 0   ||  normalQueue.size() > 0) {
                VirtualGlobal.setRunning(false);
            }


            if (VirtualGlobal.isLogEnabled()) {
                new StringBuilder().append("******").append("添加zip数据完成---开始进入下载状态 ").append("优先队列size===").append(highPriorityQueue.size()).append("    普通队列size===").append(normalQueue.size()).append("     总大小===").append(prewarmBeans.size());
            }

            scheduleNext();

        }

        /**
         * Moves units to the front of the high-priority queue. New keys are added with addFirst,
         * so a batch [A, B] over queue [X, Y] gives [B, A, X, Y]. A key already held moves to the
         * front only if it sits in the high-priority queue; one in the normal queue or in progress
         * stays where it is.
         */
        public void prioritizeBeans(ArrayList<VirtualUnitBean> prewarmBeans) {
            if (!enabled) {
                scheduled = false;
                return;
            }
            if (prewarmBeans == null || prewarmBeans.size() <= 0) {
                return;
            }

            for (int i = 0; i < prewarmBeans.size(); i++) {
                VirtualUnitBean  prewarmBean =prewarmBeans.get(i);
                if (prewarmBean != null && queuedKeys.add(VirtualPrewarmPolicy.buildKey(prewarmBean))) {
                    prewarmBean.errorLoadCounts = 0;
                    highPriorityQueue.addFirst(prewarmBeans.get(i));
                } else if (prewarmBean != null) {
                    for (VirtualUnitBean existing : highPriorityQueue) {
                        if (VirtualPrewarmPolicy.buildKey(existing).equals(VirtualPrewarmPolicy.buildKey(prewarmBean))) {
                            highPriorityQueue.remove(existing);
                            highPriorityQueue.addFirst(existing);
                            break;
                        }
                    }
                }
            }
            if (highPriorityQueue.size() > 0) {
                VirtualGlobal.setReady(false);
                scheduleNext();
            }
        }


        /**
         * Only stores the flag; the outer setPaused handles cutting short a pending offline retry.
         */
        public void setPaused(boolean paused) {
            this.paused = paused;
        }
        public void setCallBack(PreResourceLoadZipMachine.ZipLoadOverCallBack callBack) {
            this.callBack = callBack;
        }

        private QuHandler(Looper looper) {
            super(looper);
        }


    }

    private void initHandler(String name, Looper looper) {
        this.name = name;
        handler = new QuHandler(looper);
    }

    /**
     * Messages are dropped while no handler exists.
     */
    public void sendToHandler(Message msg) {
        if (handler == null) {
            return;
        }
        handler.sendMessage(msg);
    }

    /**
     * The enabled check runs on the caller thread and the rest on the handler thread. If the
     * handler is waiting out the offline delay, busy is cleared and the pending retry is replaced
     * by an immediate one, so the unit is retried now rather than after 20 seconds.
     */
    public PreResourceLoadZipMachine setPaused(boolean paused) {
        if (!QuHandler.isEnabled(handler)) {
            return this;
        }
        handler.post(() -> {
            handler.setPaused(paused);
            if (QuHandler.isBusy(handler)) {
                QuHandler.setBusy(handler,false);;
                handler.removeMessages(ProcessorEntry.TASK_ACTION_NOBODY);
                Message next = new Message();
                next.what = ProcessorEntry.TASK_ACTION_NOBODY;
                handler.sendMessage(next);
            }
        });
        return this;
    }

    /**
     * Starts a named HandlerThread and binds the handler to its looper, then gives the handler the
     * callback it reports progress through.
     */
    public PreResourceLoadZipMachine(String name, PreResourceLoadZipMachine.ZipLoadOverCallBack callBack) {
        thread = new HandlerThread(name);
        thread.start();
        initHandler(name, thread.getLooper());
        this.callBack = callBack;
        handler.setCallBack(callBack);
    }


    private static class ProcessorEntry {

        private final static int TASK_ACTION_NOBODY = 77;//重试当前下载
        private final static int TASK_ACTION_PREPROCESS = 88;//来一些数据进行下载准备
        private final static int TASK_ACTION_PRIORITIZE = 66;//来一些数据进行高优先级下载准备
        private final static int TASK_ACTION_NEXT = 99;//处理下一个下载
    }


}
