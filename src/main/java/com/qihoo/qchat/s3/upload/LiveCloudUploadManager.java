/*
 * Uploads a file or byte array to one of several candidate hosts. Files larger than a size
 * threshold go through a three-step block upload (request, parallel part transfers, commit);
 * smaller ones go as a single form post. The manager is its own worker thread: start() runs a
 * Looper, and each step method called from another thread reposts itself as a message to
 * WorkerThreadHandler, so requests are built on the worker thread. Request objects receive this
 * manager as their event target and are kept in mAllHttp for cancellation. Success or failure
 * quits the looper and the progress executor.
 */
package com.qihoo.qchat.s3.upload;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.qihoo.qchat.s3.network.LiveCloudHttp;
import com.qihoo.qchat.s3.network.LiveCloudHttpParam;
import com.qihoo.qchat.s3.tools.Logger;
import com.qihoo.qchat.s3.tools.SDKUploadControl;
import com.qihoo.qchat.s3.upload.bean.ObjectRequestResult;
import com.qihoo.qchat.s3.upload.blockupload.LiveCloudBlockUploadStep1;
import com.qihoo.qchat.s3.upload.blockupload.LiveCloudBlockUploadStep2;
import com.qihoo.qchat.s3.upload.blockupload.LiveCloudBlockUploadStep3;
import com.qihoo.qchat.s3.upload.formupload.LiveCloudFormUpload;
import com.qihoo.qchat.s3.upload.utils.UploadError;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Vector;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class LiveCloudUploadManager extends Thread implements LiveCloudUploadEvent {

    private static final String TAG = "LiveCloudUpload";

    /**
     * 1 selects block upload and 2 form upload; set in uploadFile, it picks the URL endpoint and
     * the completion callbacks, and stays 0 until then.
     */
    private int mCurrUploadType;
    /**
     * Holds every request created through addHttp so cancel() and releaseStep2() can stop them;
     * Vector synchronizes add, remove and iteration steps.
     */
    private Vector<LiveCloudHttp> mAllHttp;
    /**
     * Count of part transfers still outstanding: set to result.parallel before dispatch,
     * decremented per completion, and the step that reaches zero commits.
     */
    private AtomicInteger mUploadThreadNum;
    /**
     * Number of step1 attempts made on the current host; changeDomain resets it to 0.
     */
    private AtomicInteger mCurrRetry;
    private String mCommitUrl;
    private String mToken;
    private OnUploadListener mListener;
    private UploadProgress mUploadProgress;
    private WorkerThreadHandler mWorkerHandler;
    /**
     * Volatile because start() polls it from the caller's thread while run() sets it on the worker
     * thread.
     */
    private volatile boolean mReady;
    private File fileTmp;
    private LiveCloudUploadConfig mConfig;
    /**
     * Bytes of progress between onProgress callbacks (file length / 50); nextFlushProgressSize is
     * the threshold progress must exceed before the next callback.
     */
    private int flushProgressSize ;
    private int nextFlushProgressSize = 0;
    private SDKUploadControl mUploadControl;
    /**
     * Single-thread executor that delivers onProgress away from the worker thread, in submission
     * order.
     */
    private ExecutorService mThreadPool;

    private static final int ACTION_BLOCK_UPLOAD_STEP1 = 0x1011;
    private static final int ACTION_BLOCK_UPLOAD_STEP2 = 0x1012;
    private static final int ACTION_BLOCK_UPLOAD_STEP2_OK = 0x1014;
    private static final int ACTION_BLOCK_UPLOAD_STEP3 = 0x1015;
    private static final int ACTION_START_FORM_UPLOAD = 0x1016;
    private static final int ACTION_FORM_UPLOAD_BYTE = 0x1017;
    private static final int ACTION_WORKER_THREAD_QUIT = 0x1010;


    /**
     * mCurrDomainIndex indexes the candidate host list of mDomainNum entries; changeDomain keeps
     * it below mDomainNum whenever a URL is built.
     */
    private int mDomainNum;
    private int mCurrDomainIndex;

    public LiveCloudUploadManager(String candidateNames) {
        mAllHttp = new Vector<LiveCloudHttp>();
        mCurrRetry = new AtomicInteger(0);
        mUploadThreadNum = new AtomicInteger(0);
        mUploadControl = new SDKUploadControl();
        mUploadControl.setCandidateNames(candidateNames);
        mUploadProgress = new UploadProgress();
        mDomainNum = mUploadControl.getCandidateNames().length;
        mCurrDomainIndex = 0;
        mThreadPool = Executors.newSingleThreadExecutor();

    }

    /**
     * Notifies only when progress exceeds the threshold, then raises it by one step. With a step
     * of 20,000, a threshold of 20,000 and progress jumping to 65,000, it notifies and moves the
     * threshold to 40,000, so the next update notifies again.
     */
    private void asynUpdateProgress() {
        if(mUploadProgress.getProgress() > this.nextFlushProgressSize) {
            this.nextFlushProgressSize = nextFlushProgressSize + flushProgressSize;
            if(mThreadPool != null && !mThreadPool.isShutdown()) {
                mThreadPool.execute(new Runnable() {
                    @Override
                    public void run() {
                        mListener.onProgress(
                                mUploadProgress.getTotalSize(), mUploadProgress.getProgress());
                    }
                });
            }
        }
    }

    /**
     * Maps the upload type to a block id: -2 for block, -4 for form, -1 before a type is chosen.
     */
    private int caluBlockid() {
        int blockId = -1;

        if (mCurrUploadType == 1) blockId=-2;
        else if (mCurrUploadType == 2) blockId=-4;

        return blockId;

    }

    /**
     * Throws when the control has no candidate names; otherwise returns the host at the current
     * index.
     */
    private String getDomainName() {
        String[] domainList = mUploadControl.getCandidateNames();
        if(domainList == null || domainList.length <= 0) {
            throw new NullPointerException("LiveCloudUpload,Upload url is null! Get UploadControl failed! ");
        }


            return domainList[mCurrDomainIndex];
    }

    /**
     * Resolves the host to an IP string, blocking on DNS; on lookup failure it returns the trimmed
     * input unchanged.
     */
    private String getInetAddress(String url) {
        InetAddress address = null;
        try {
            address = InetAddress.getByName(url);
            return address.getHostAddress().trim();
        } catch (UnknownHostException e) {
            e.printStackTrace();
        }
        return url.trim();
    }

    /**
     * Polls every 20 ms until run() has created the handler; an interrupt is printed and polling
     * continues.
     */
    private final void waitForReady() {
        while (!mReady)
        {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    public void addBlockProgress() {
        mUploadProgress.addBlockProgress();
        mListener.onBlockProgress(
                mUploadProgress.getTotalBlockNum(), mUploadProgress.getBlockProgress());
    }

    public void addHttp(LiveCloudHttp http) {
        mAllHttp.add(http);
        Logger.d(TAG,
                "LiveCloudUpload, addHttp...,size is:"
                        + mAllHttp.size() + ", http is : "
                        + http.getClass().getName());
    }

    /**
     * Sends the part for one parallel slot, taking its URL from block_heads[index].next_block_url;
     * the max time is in seconds, so it is multiplied by 1000 for the millisecond timeout.
     */
    public void blockUploadStep2(ObjectRequestResult result, int index, int currRetry) {
        if (Thread.currentThread() != this) {
            if (mWorkerHandler != null) {
                Message msg = new Message();
                msg.what = ACTION_BLOCK_UPLOAD_STEP2;
                msg.obj = new Object[] {
                        result, index, currRetry
                };
                mWorkerHandler.sendMessage(msg);
            }
            return;
        }
        String encodedUrl = result.block_heads.get(index).next_block_url;
        LiveCloudHttpParam httpParam = new LiveCloudHttpParam();
        httpParam.setTimeout(mUploadControl.getMaxTime() * 1000);
        if (mConfig != null) {
            httpParam.setParameter(mConfig.getConfigHash());
        }
        LiveCloudBlockUploadStep2 http = new LiveCloudBlockUploadStep2(this,
                encodedUrl, httpParam);
        addHttp(http);
        http.setObjectRequestResult(result);
        http.setMaxRetryTimes(mUploadControl.getMaxRetry());
        http.setCurrRetry(currRetry);
        http.setIndex(index);
        http.upload(fileTmp);
    }

    /**
     * Commits the block upload to mCommitUrl, which startBlockUploadTransport stores before any
     * part transfer starts.
     */
    public void blockUploadStep3(int currRetry) {
        if (Thread.currentThread() != this) {
            if (mWorkerHandler != null) {
                Message msg = new Message();
                msg.what = ACTION_BLOCK_UPLOAD_STEP3;
                msg.obj = new Object[] {
                        currRetry
                };
                mWorkerHandler.sendMessage(msg);
            }
            return;
        }
        LiveCloudHttpParam httpParam = new LiveCloudHttpParam();
        httpParam.setTimeout(mUploadControl.getMaxTime() * 1000);
        if (mConfig != null) {
            httpParam.setParameter(mConfig.getConfigHash());
        }
        LiveCloudBlockUploadStep3 http = new LiveCloudBlockUploadStep3(this,
                mCommitUrl, httpParam);
        addHttp(http);
        http.setMaxRetry(mUploadControl.getMaxRetry());
        http.setCurrRetry(currRetry);
        http.post();
    }

    @Override
    public void cancel() {
        if (mAllHttp.size() > 0) {
            for (int i = 0; i < mAllHttp.size(); ++i) {
                LiveCloudHttp http = mAllHttp.elementAt(i);
                if (http != null) {
                    http.cancelHttpRequest();
                }
            }
            mAllHttp.removeAllElements();
        }
        uploadFailed(-110, "User canceled upload!");
    }

    /**
     * Moves to the next candidate host. With 3 hosts and the index at 2, the index becomes 3, -109
     * is reported and false returned; otherwise the retry count restarts at 0 and progress is
     * reset without moving backward.
     */
    public boolean changeDomain() {
        mCurrDomainIndex++;
        if(mCurrDomainIndex >= mDomainNum) {
            uploadFailed(-109, "Retry " + mCurrRetry.get() + " " +
                    "times(use BlockUpload), but the upload failed!");
            return false;
        }
        mCurrRetry.set(0);
        mUploadProgress.resetProgress();
        return true;
    }

    /**
     * Each part completion lands here on the worker thread, so the decrements are serialized; only
     * the call that brings the count to zero or below starts the commit, with retry 0.
     */
    public void checkBlockUploadTransportOK() {
        if (Thread.currentThread() != this) {
            if (mWorkerHandler != null) {
                mWorkerHandler.sendEmptyMessage(ACTION_BLOCK_UPLOAD_STEP2_OK);
            }
            return;
        }
        if (mUploadThreadNum.decrementAndGet() <= 0) {
            blockUploadStep3(0);
        }
    }

    public String createUrl() {
        String url = getDomainName();

        String lowerUrl = url.toLowerCase();
        if (!lowerUrl.startsWith("http://") && !lowerUrl.startsWith("https://")) {
            url= "http://"+url;
        }

        if (!url.endsWith("/")) {
            url += "/";
        }
        if (mCurrUploadType == 1) {
            url += "Object.request";
        } else {
            url += "Object.upload";
        }

        return url;
    }

    /**
     * Off the worker thread it only posts a quit message. On the worker it quits that thread's
     * looper, releases the handler so later messages are dropped, and shuts down the progress
     * executor.
     */
    public final void exit() {
        if (Thread.currentThread() != this) {
            if (mWorkerHandler != null) {
                mWorkerHandler.sendEmptyMessage(ACTION_WORKER_THREAD_QUIT);
            }
            return;
        }
        mReady = false;
        Looper.myLooper().quit();
        if (mWorkerHandler != null) {
            mWorkerHandler.release();
        }
        if(mThreadPool != null) {
            mThreadPool.shutdown();
        }
        Logger.w(TAG, "LiveCloudUpload, WorkerThead exit()...");
    }

    public boolean isReady() {
        return mReady;
    }

    /**
     * Unlike cancel(), stops only requests still running and reports no failure; any exception
     * while iterating is printed.
     */
    public void releaseStep2() {
        try {
            for (int i = 0; i < mAllHttp.size(); i++) {
                LiveCloudHttp http = mAllHttp.elementAt(i);
                if (http != null && http.isRunning()) {
                    http.cancelHttpRequest();
                }
            }
            mAllHttp.removeAllElements();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void removeHttp(LiveCloudHttp http) {
        mAllHttp.remove(http);
        Logger.d(TAG,
                "LiveCloudUpload, removeHttp...,size is:"
                        + mAllHttp.size() + ", http is : "
                        + http.getClass().getName());
    }

    public void resetBlockProgress(int totalBlockNum) {
        mUploadProgress.resetBlockProgress(totalBlockNum);
        mListener.onBlockProgress(
                mUploadProgress.getTotalBlockNum(), mUploadProgress.getBlockProgress());
    }

    @Override
    public void run() {
        // The handler must be created after Looper.prepare() so it binds to this thread's looper;
        // mReady is set last so start() returns only once messages can be posted.
        Looper.prepare();
        mWorkerHandler = new WorkerThreadHandler(this);
        mReady = true;
        Looper.loop();
    }

    @Override
    public synchronized void start() {
        if (!isReady()) {
            super.start();
            waitForReady();
        }
    }

    /**
     * Sends the step1 request with the token as Authorization header. With a max retry of 3, calls
     * seeing counts 0, 1 and 2 post directly; the fourth sees 3, switches host (count reset to 0)
     * and posts with 0.
     */
    public void startBlockUpload() {
        if (Thread.currentThread() != this) {
            if (mWorkerHandler != null) {
                mWorkerHandler.sendEmptyMessage(ACTION_BLOCK_UPLOAD_STEP1);
            }
            return;
        }
        int currRetry = mCurrRetry.get();
        if(currRetry >= mUploadControl.getMaxRetry()) {
            if(!changeDomain()) {
                return;
            }
        }
        String url = createUrl();
        LiveCloudHttpParam httpParam = new LiveCloudHttpParam();
        httpParam.setTimeout(mUploadControl.getMaxTime() * 1000);
        HashMap<String, String> reqProperty = new HashMap<String, String>();
        reqProperty.put("Authorization", mToken);
        httpParam.setRequestProperty(reqProperty);
        if (mConfig != null)
            httpParam.setParameter(mConfig.getConfigHash());
        LiveCloudBlockUploadStep1 http = new LiveCloudBlockUploadStep1(
                this, url, httpParam);
        addHttp(http);
        http.setCurrRetry(currRetry);
        http.post();
        // Incremented after posting, so the request carries the attempt number it was sent with.
        mCurrRetry.addAndGet(1);
    }

    /**
     * The outstanding count is set before any part is dispatched so early completions are counted
     * against it; every slot starts at retry 0.
     */
    public void startBlockUploadTransport(ObjectRequestResult result) {
        int parallel = result.parallel;
        mUploadThreadNum.set(parallel);
        mCommitUrl = result.commit_url;
        for (int i = 0; i < parallel; i++) {
            blockUploadStep2(result, i, 0);
        }
    }

    /**
     * The retry number comes from the caller rather than mCurrRetry; at the limit the host is
     * switched and the attempt restarts at 0.
     */
    public void startFormUpload(int currRetry) {
        if (Thread.currentThread() != this) {
            if (mWorkerHandler != null) {
                Message msg = new Message();
                msg.what = ACTION_START_FORM_UPLOAD;
                msg.obj = new Object[] {
                        currRetry
                };
                mWorkerHandler.sendMessage(msg);
            }
            return;
        }

        if(currRetry >= mUploadControl.getMaxRetry()) {
            if(!changeDomain()) {
                return;
            }
            currRetry = 0;
        }
        String url = createUrl();
        LiveCloudHttpParam httpParam = new LiveCloudHttpParam();
        httpParam.setTimeout(mUploadControl.getMaxTime() * 1000);
        if (mConfig != null)
            httpParam.setParameter(mConfig.getConfigHash());
        LiveCloudFormUpload http = new LiveCloudFormUpload(this, url, httpParam);
        addHttp(http);
        http.setCurrRetry(currRetry);
        http.setToken(mToken);
        http.uploadFile(fileTmp);

    }

    /**
     * Same flow as startFormUpload, but posts the given bytes under fileName instead of fileTmp.
     */
    public void startFormUploadForByteArray(int currRetry, byte[] data, String fileName) {
        if (Thread.currentThread() != this) {
            if (mWorkerHandler != null) {
                Message msg = new Message();
                msg.what = ACTION_FORM_UPLOAD_BYTE;
                msg.obj = new Object[] {
                        currRetry, data, fileName
                };
                mWorkerHandler.sendMessage(msg);
            }
            return;
        }
        if(currRetry >= mUploadControl.getMaxRetry()) {
            if(!changeDomain()) {
                return;
            }
            currRetry = 0;
        }
        String url = createUrl();
        LiveCloudHttpParam httpParam = new LiveCloudHttpParam();
        httpParam.setTimeout(mUploadControl.getMaxTime() * 1000);
        if (mConfig != null) {
            httpParam.setParameter(mConfig.getConfigHash());
        }
        LiveCloudFormUpload http = new LiveCloudFormUpload(this, url, httpParam);
        addHttp(http);
        http.setCurrRetry(currRetry);
        http.setToken(mToken);
        http.uploadData(data, fileName);

    }

    public void updateProgress(long increment) {
        mUploadProgress.addProgress(increment);
        asynUpdateProgress();
    }

    /**
     * Needs mListener set; the message is prefixed with TAG before onFailed, then the worker is
     * shut down.
     */
    public void uploadFailed(int errorCode, String message) {
        mListener.onFailed(new UploadError(errorCode , TAG + "," + message));
        exit();
    }

    /**
     * The listener is stored before its null check; validation failures report -111, -105, -108 or
     * -113 and return before the worker starts.
     */
    public void uploadFile(File file, String uploadToken, final OnUploadListener listener) {
        Logger.i("", "ddyy uploadFile file:" + file.getAbsolutePath());
        mListener = listener;
        mToken = uploadToken;
        if (listener == null) {
            throw new NullPointerException("OnUploadListener is null!");
        }
        if (TextUtils.isEmpty(uploadToken)) {
            uploadFailed(-111, "UploadToken is NULL!");
            return;
        }
        if (!file.exists()) {
            uploadFailed(-105, "File not exists");
            return;
        }
        if (file.isDirectory()) {
            uploadFailed(-108,"File is directory!");
            return;
        }
        if (file.length() == 0) {
            uploadFailed(-113, "File's size is 0 byte!");
            return;
        }
        // The worker must run before dispatch, since step methods called off-thread drop their
        // message while the handler is null.
        start();
        mUploadProgress.setTotalSize(file.length());
        fileTmp = file;
        // Example: a 1,000,000-byte file gives a step of 20,000; under 50 bytes the step is 0 and
        // every increment notifies.
        flushProgressSize = (int) (file.length() / 50);
        this.nextFlushProgressSize = (int) flushProgressSize;
        int mini = mUploadControl.getFileSizeThreshhold();
        Logger.i("", "ddyy uploadFile file fileSizeThreshhold:" + mini);
        // The threshold is scaled by 1000: with a threshold of 500, files over 500,000 bytes use
        // block upload.
        if (file.length() > mini * 1000) {
            mCurrUploadType = 1;
            startBlockUpload();
        }else {
            mCurrUploadType = 2;
            startFormUpload(0);
        }


    }


    /**
     * Reports the total as fully sent; form uploads also report block progress 1 of 1, then
     * success is announced and the worker exits.
     */
    public void uploadFinish(String url) {
        mListener.onProgress(mUploadProgress.getTotalSize(), mUploadProgress.getTotalSize());
        if (mCurrUploadType == 1){
        }else if (mCurrUploadType == 2) {
            mListener.onBlockProgress(1, 1);
        }

        mListener.onSuccess(url);
        exit();
    }

    public void notifyUploadDataDot(int type, int func, int step, int status, String msg) {

    }

    /**
     * Thread-safe counters; maxUpload keeps the highest byte count reached before a host switch so
     * reported progress never drops.
     */
    private static class UploadProgress {
        private AtomicLong total = new AtomicLong(0);
        private AtomicLong actualUpload = new AtomicLong(0);
        private AtomicLong maxUpload = new AtomicLong(0);

        private AtomicInteger mTotalBlockNum = new AtomicInteger(0);
        private AtomicInteger mUploadedBlockNum = new AtomicInteger(0);

        private void resetBlockProgress(int totalBlockNum) {
            mTotalBlockNum.set(totalBlockNum);
            mUploadedBlockNum.set(0);
        }

        public int addBlockProgress() {
            return mUploadedBlockNum.addAndGet(1);
        }

        public void addProgress(long increment) {
            actualUpload.addAndGet(increment);
        }

        public long getActualUpload() {
            return actualUpload.get();
        }

        /**
         * Clamps the uploaded block count to the total block count.
         */
        public int getBlockProgress() {
            return mUploadedBlockNum.get() > mTotalBlockNum.get() ? mTotalBlockNum.get()
                    : mUploadedBlockNum.get();
        }

        /**
         * Example: total 1000 and 600 sent before a host switch; at 200 on the new host it reports
         * 600, at 700 it reports 700, never more than 1000.
         */
        public long getProgress() {
            long progress = actualUpload.get() > maxUpload.get() ? actualUpload.get() : maxUpload
                    .get();
            return progress > total.get() ? total.get() : progress;
        }

        public int getTotalBlockNum() {
            return mTotalBlockNum.get();
        }

        public long getTotalSize() {
            return total.get();
        }

        /**
         * Saves the current count into maxUpload if it is higher, then restarts the live count at
         * 0.
         */
        public void resetProgress() {
            if (actualUpload.get() > maxUpload.get()) {
                maxUpload.set(actualUpload.get());
            }
            actualUpload.set(0);
        }

        public void setTotalSize(long size) {
            total.set(size);
        }

    }

    /**
     * Created in run(), so messages are handled on the worker thread; each case unpacks msg.obj in
     * the order the posting method packed it.
     */
    private static final class WorkerThreadHandler extends Handler {
        private LiveCloudUploadManager mWorkerThread;

        WorkerThreadHandler(LiveCloudUploadManager workerThread) {
            mWorkerThread = workerThread;
        }

        @Override
        public void handleMessage(Message msg) {
            // After release() the reference is null, so late messages are logged and dropped.
            if (mWorkerThread == null) {
                Logger.w(TAG, "LiveCloudUpload, handler is already released! "
                        + msg.what);
                return;
            }
            switch (msg.what) {
                case ACTION_BLOCK_UPLOAD_STEP1:
                    mWorkerThread.startBlockUpload();
                    break;

                case ACTION_BLOCK_UPLOAD_STEP2: {
                    Object[] objArr = (Object[]) msg.obj;
                    mWorkerThread.blockUploadStep2(
                            (ObjectRequestResult) objArr[0], ((Integer) objArr[1]).intValue(),
                            ((Integer) objArr[2]).intValue());
                }
                break;

                case ACTION_BLOCK_UPLOAD_STEP2_OK:
                    mWorkerThread.checkBlockUploadTransportOK();
                    break;

                case ACTION_BLOCK_UPLOAD_STEP3:
                    mWorkerThread.blockUploadStep3(
                            ((Integer) ((Object[]) msg.obj)[0]).intValue());
                    break;

                case ACTION_START_FORM_UPLOAD:
                    mWorkerThread.startFormUpload(((Integer) ((Object[]) msg.obj)[0]).intValue());
                    break;

                case ACTION_FORM_UPLOAD_BYTE:
                    Object[] objArr = (Object[]) msg.obj;
                    mWorkerThread.startFormUploadForByteArray(((Integer) objArr[0]).intValue(),
                            (byte[]) objArr[1], (String) objArr[2]);
                    break;

                case ACTION_WORKER_THREAD_QUIT:
                    mWorkerThread.exit();
                    break;

                default:
                    break;
            }
        }

        public void release() {
            mWorkerThread = null;
        }
    }
}
