/*
 * Keeps a cache of PNG images named by file path, decoded into direct byte buffers and, once a
 * shared GL context is set, uploaded as textures. Images are registered as one flat list or as a
 * list of lists, through initWithUrlList, initWithUrlListArray or the config-based init methods
 * that call them; registration also starts one MTThread running a DecodeImageTask and queues the
 * first IMAGE_CACHE_MAX images of each list. getImageFromLocal looks an image up by path, decodes
 * it or waits for the background decode, then slides the cache window forward so that the next
 * images are queued and decoded ones outside it are freed. m_RunState gates lookups, while clear
 * and release tear the state down.
 */
package com.welsatix.image;

import android.os.Looper;

import com.renroza.GlUtil;
import com.welsatix.glesutils.MTGLESManager;
import com.welsatix.thread.MTThread;
import com.welsatix.utils.MTByteBufferCache;
import com.welsatix.utils.MTFileUtils;
import com.welsatix.utils.MTLog;
import com.welsatix.utils.MTSize;
import com.welsatix.utils.MTValidateUtils;
import com.ralrito.core.pngcodec;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.logging.Handler;
import java.util.logging.LogRecord;

public class MTImageManager {
    private static final String TAG = "MTImageManager";
    private static final int IMAGE_LIST = 0;
    private static final int IMAGE_LISTARRAY = 1;
    /**
     * Size of the decode window: lists of this many entries or fewer are never trimmed, and each
     * init queues up to this many images per list up front.
     */
    private static final int IMAGE_CACHE_MAX = 3;
    /**
     * Always true, so both init methods create the decode thread and queue images up front.
     */
    private static final boolean m_HaveOwnThread = true;

    /**
     * 0 after construction or clear, 1 after a successful init, and 0x00000100 once notifyError
     * runs; getImageFromLocal returns null in states 0 and 0x00000100.
     */
    private int m_RunState = 0;
    /**
     * A duplicate path keeps only the last MTImageInfo here, while m_ImageInfoArray keeps both
     * entries.
     */
    private HashMap<String, MTImageInfo> m_ImageInfoHash = null;
    /**
     * Holds either MTImageInfo objects or List<Object> of them, depending on m_ImageListOrgan;
     * every cast on its elements relies on that flag.
     */
    private List<Object> m_ImageInfoArray = null;
    /**
     * Decoded pixels live in direct buffers from this cache; allocBuffer and clearT hand buffers
     * back to it.
     */
    private MTByteBufferCache m_ByteBufferCache = null;

    private MTThread m_OwnThread = null;
    /**
     * Created together with m_OwnThread in the init methods and kept across clear.
     */
    private DecodeImageTask m_DecTask = null;
    private ExecutorService m_DecodeImageExec = null;

    // IMAGE_LIST: m_ImageInfoArray holds images, IMAGE_LISTARRAY: it holds lists of images
    private int m_ImageListOrgan = IMAGE_LIST;
    private ImageManagerListener m_OnListener;
    private MTGiftInfoManager m_GiftInfoManager = null;
    private MTFaceUInfoManager m_FaceUInfoManager = null;
    private MTPelnotecInfoManager m_PelnotecManager = null;

    private MTGLESManager mGLESManager;
    /**
     * Once non-null, the decode task creates its own GL context sharing with it on its next run.
     */
    private Object mSharedContext;
    /**
     * Passed to m_FaceUInfoManager.getTextureNum to size the texture pool when the GL context is
     * created.
     */
    private int mCurFaceIndex = 1;

    /**
     * Queue of images to decode. The init and lookup paths submit to it, and the decode thread
     * runs it; the list is guarded by the task's own monitor, not by the manager's.
     */
    private class DecodeImageTask implements Runnable {
        private List<MTImageInfo> willDecList = null;

        public DecodeImageTask() {
            willDecList = new ArrayList<MTImageInfo>();
        }

        public int clear() {
            synchronized (this) {
                if (willDecList != null) {
                    willDecList.clear();
                }
            }

            return 0;
        }

        /**
         * Called from the manager's release after the thread has ended and the GL resources are
         * gone.
         */
        public void release() {
            clear();
            willDecList = null;
        }

        @Override
        public void run() {
            // create the own GL context on the decode thread once a shared context is set
            if (mSharedContext != null) {
                // Created only once; later runs reuse it until release hands mGLESManager.release
                // to this same thread.
                if (mGLESManager == null) {
                    mGLESManager = new MTGLESManager();
                    mGLESManager.createEglContext(mSharedContext, new MTSize(1, 1));

                    // Defaults to one texture when m_FaceUInfoManager is null.
                    int textureNum = 1;
                    if (m_FaceUInfoManager != null) {
                        textureNum = m_FaceUInfoManager.getTextureNum(mCurFaceIndex);
                    }

                    mGLESManager.initTextures(textureNum);
                }
            }

            // Each call takes at most the oldest queued image, so images decode one per call in
            // submission order.
            MTImageInfo imgInfo = null;
            synchronized (this) {
                if (willDecList.size() > 0) {
                    imgInfo = willDecList.remove(0);
                }
            }
            if (null != imgInfo) {
                // decodeImage already sets RunOk on success; on failure this marks RunErr, and
                // notifyError also puts the manager in its error state.
                int nRet = decodeImage(imgInfo);
                if (0 != nRet) {
                    imgInfo.runState = ImageState.RunErr;
                    notifyError(nRet, "decode image error");
                } else {
                    imgInfo.runState = ImageState.RunOk;
                }
            }
        }

        /**
         * Returns -19 for null input and 0 otherwise. Callers set RunDecing before submitting, so
         * getImageFromLocal waits instead of decoding the image a second time.
         */
        public int submit(MTImageInfo imgInfo) {
            if (null == imgInfo) return -19;
            synchronized (this) {
                willDecList.add(imgInfo);
            }
            return 0;
        }
    }

    /*
     * decode state of an image
     * */
    private enum ImageState {
        RunNone,
        RunInit,
        RunDecing,
        RunOk,
        RunErr,
    }

    /**
     * One cached image: its path, its position in the lists, its decode state and, once decoded,
     * its pixel buffer and texture id. runState is volatile because the decode thread writes it
     * while getImageFromLocal polls it.
     */
    public class MTImageInfo {
        public volatile ImageState runState = ImageState.RunNone;
        public String mUrl;
        public int mIndex;         // first level index in the linked list
        public int mSubIndex;      // the second level index in the list
        public int mTextureID = -1;

        public ByteBuffer mByteBuffer;
        public int mBufferSize;
        public int mWidth;
        public int mHeight;
        public int mBitOfPixel;
        public int mPixelFormat;

        public MTImageInfo(String imgUrl, int index, int subIndex) {
            runState = ImageState.RunInit;
            mUrl = imgUrl;
            mByteBuffer = null;
            mIndex = index;
            mSubIndex = subIndex;
        }

        /**
         * Passes texID to GlUtil as the texture to use; the id it returns may differ and becomes
         * the image's texture.
         */
        public int LoadTexure(int texID) {
            mTextureID = GlUtil.loadTextureWithImage2D(mByteBuffer, mWidth, mHeight, texID);
            return mTextureID;
        }

        /**
         * Frees any previous buffer back to the cache first, so a repeated decode does not hold
         * two buffers. Returns -25 when the cache throws IOException or returns null, with
         * mBufferSize still set to the requested size.
         */
        public int allocBuffer(int bufferSize) {
            if (null != mByteBuffer) {
                m_ByteBufferCache.free(mByteBuffer);
            }
            try {
                mBufferSize = bufferSize;
                mByteBuffer = m_ByteBufferCache.alloc(mBufferSize);
            } catch (IOException e) {
                e.printStackTrace();
                return -25;
            }
            if (null == mByteBuffer) {
                return -25;
            }

            return 0;
        }

        /**
         * Also drops the path and indices; clearT alone keeps them so the image can be decoded
         * again.
         */
        public int clear() {
            mUrl = null;
            mIndex = 0;
            mSubIndex = 0;

            return clearT();
        }

        /**
         * Resets the image to RunInit so the next lookup or window pass decodes it again, and
         * hands its texture back to mGLESManager's unused pool under mIndex so another image with
         * that index can reuse it.
         */
        public int clearT() {
            runState = ImageState.RunInit;
            if (null != mByteBuffer) {
                m_ByteBufferCache.free(mByteBuffer);
                mByteBuffer = null;
            }
            mBufferSize = 0;
            mWidth = 0;
            mHeight = 0;
            mBitOfPixel = 0;
            mPixelFormat = 0;

            if (-1 != mTextureID) {
                if (mGLESManager != null) {
                    mGLESManager.unusedTexture(mIndex, mTextureID);
                }
                mTextureID = -1;
            }

            return 0;
        }

        public int getTextureID() {
            return mTextureID;
        }

        public void setTextureID(int id) {
            mTextureID = id;
        }
    }

    /**
     * Prepares an Android Looper, flags itself running and then blocks in Looper.loop; waitRuning
     * polls every millisecond until run has set that flag. The handler it builds is a
     * java.util.logging.Handler whose three methods are empty.
     */
    private class ImageDecodeThread extends Thread {
        private boolean mIsRunning = false;
        private boolean mIsQuit = false;
        private List<String> mImageUrlList;
        private MTByteBufferCache m_ByteBufferCache;
        private Handler mImageDecodeHandler = null;
        private HashMap<String, MTImageInfo> mImageHash;

        public ImageDecodeThread(List<String> imageUrlList, HashMap<String, MTImageInfo> imageInfoHash,
                                 MTByteBufferCache BufferCache) {
            mImageUrlList = imageUrlList;
            mImageHash = imageInfoHash;
            m_ByteBufferCache = BufferCache;
        }

        @Override
        public void run() {
            Looper.prepare();
            mIsRunning = true;
            mImageDecodeHandler = new Handler() {
                @Override
                public void close() {
                }

                @Override
                public void flush() {
                }

                @Override
                public void publish(LogRecord record) {
                }
            };
            Looper.loop();
        }

        public void setQuit() {
            mIsQuit = true;
        }

        public void waitRuning() {
            while (!mIsRunning) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Decodes the single image it was built with and records the outcome in its runState,
     * reporting failures through notifyError.
     */
    private class ExecSingleImage implements Runnable {
        private MTImageInfo mImageInfo;

        public ExecSingleImage(MTImageInfo imgInfo) {
            mImageInfo = imgInfo;
        }

        public void run() {
            int nRet = decodeImage(mImageInfo);
            if (0 != nRet) {
                mImageInfo.runState = ImageState.RunErr;
                notifyError(nRet, "decode image error");
            } else {
                mImageInfo.runState = ImageState.RunOk;
            }
        }
    }

    public MTImageManager() {
        m_ImageInfoHash = new HashMap<String, MTImageInfo>();
        m_ImageInfoArray = new ArrayList<Object>();
        m_ByteBufferCache = new MTByteBufferCache(MTByteBufferCache.CacheType.DIRECT, 0);
    }

    /**
     * Calls the listener first, then enters the error state; every later getImageFromLocal returns
     * null until an init method sets m_RunState back to 1.
     */
    private int notifyError(int error, String desc) {
        if (null != m_OnListener) {
            m_OnListener.onError(error, desc);
        }
        m_RunState = 0x00000100;// error
        return 0;
    }


    /**
     * Slides the decode window over a list treated as a ring. Starting just after imgInfo, it
     * visits every other entry: failed ones are reset, ones within the window ahead are queued if
     * still RunInit, and decoded ones outside it are freed. Example: with five images and current
     * subindex 3, i runs from 4 to 7 and visits entries 4, 0, 1 and 2. Entry 0 is tested both as 0
     * and as 0 + 5 = 5 against 3 and 3 + IMAGE_CACHE_MAX = 6, so entries past the wrap can still
     * count as ahead.
     */
    private int checkImageInfoList(List<Object> oneList, MTImageInfo imgInfo) {
        int listSize = oneList.size();
        int curSubIndex = imgInfo.mSubIndex;
        int maxSubWinIndex = curSubIndex + IMAGE_CACHE_MAX;
        MTImageInfo tmpImgInfo;
        for (int i = (curSubIndex + 1); i < (curSubIndex + listSize); i++) {
            tmpImgInfo = (MTImageInfo) oneList.get(i % listSize);
            if (null == tmpImgInfo) continue;

            if (ImageState.RunErr == tmpImgInfo.runState) // 已经出问题的直接清理
            {
                tmpImgInfo.clearT();
            } else if (MTValidateUtils.isIRegionL(tmpImgInfo.mSubIndex, curSubIndex, maxSubWinIndex)
                    || MTValidateUtils.isIRegionL((tmpImgInfo.mSubIndex + listSize), curSubIndex, maxSubWinIndex)) {
                if (ImageState.RunInit == tmpImgInfo.runState) {
                    // Without a decode task the entry stays RunInit and is left for a later pass.
                    if (null != m_DecTask) {
                        tmpImgInfo.runState = ImageState.RunDecing;
                        m_DecTask.submit(tmpImgInfo);
                    }
                } // end if
            } else if (ImageState.RunOk == tmpImgInfo.runState) {
                tmpImgInfo.clearT();
            } else if (ImageState.RunDecing == tmpImgInfo.runState) {
                MTLog.e(TAG, "checkImageInfoList err state, index" + tmpImgInfo.mSubIndex + " url:" + tmpImgInfo.mUrl);
            } // end if
        } // end for
        return 0;
    }

    /**
     * Returns -17 for null input. In list-of-lists mode, mIndex picks the inner list and an mIndex
     * past the end is ignored; lists of IMAGE_CACHE_MAX or fewer entries are not trimmed.
     */
    private int checkImageInfoArray(MTImageInfo imgInfo) {
        int nRet = 0;
        if (null == imgInfo) return -17;
        if (IMAGE_LIST == m_ImageListOrgan) {
            if (m_ImageInfoArray.size() > IMAGE_CACHE_MAX) {
                nRet = checkImageInfoList(m_ImageInfoArray, imgInfo);
            }
        } else {
            if (imgInfo.mIndex < m_ImageInfoArray.size()) {
                @SuppressWarnings("unchecked")
                List<Object> oneList = (List<Object>) m_ImageInfoArray.get(imgInfo.mIndex);
                if (null != oneList && (oneList.size() > IMAGE_CACHE_MAX)) {
                    nRet = checkImageInfoList(oneList, imgInfo);
                }
            } // end if
        }

        return nRet;
    }

    /**
     * Runs on the decode thread for queued images and on the caller's thread from
     * getImageFromLocal. Returns -23 when the file is missing, -20481 when the PNG decoder cannot
     * open or decode it and -25 when no buffer is available; the decoder handle is released on
     * every path after init.
     */
    public int decodeImage(MTImageInfo imgInfo) {
        long id = 0;
        int nRet = 0;

        if (!MTFileUtils.isFileExists(imgInfo.mUrl)) {
            nRet = -23;
            return nRet;
        }

        pngcodec png = new pngcodec();
        id = png.init(imgInfo.mUrl);
        if (0 == id) {
            nRet = -20481;
            MTLog.e(TAG, "decodeImage: pngDec.init err" + nRet);
            png.release(id);
            return nRet;
        }

        // Output is taken as 32 bits per pixel, so a 100 by 50 image needs 100 * 50 * 32 / 8 =
        // 20000 bytes.
        imgInfo.mWidth = png.width(id);
        imgInfo.mHeight = png.height(id);
        imgInfo.mBitOfPixel = 32;
        imgInfo.mPixelFormat = 1;

        imgInfo.allocBuffer(imgInfo.mWidth * imgInfo.mHeight * imgInfo.mBitOfPixel / 8);
        // Allocation failure is detected here through the null buffer, not through allocBuffer's
        // return code.
        if (null == imgInfo.mByteBuffer) {
            png.release(id);
            return -25;
        }

        nRet = png.decode(id, imgInfo.mByteBuffer, imgInfo.mBufferSize, 0);
        if (0 != nRet) {
            MTLog.e(TAG, "decodeImage: pngDec.decode err:" + nRet);
            png.release(id);
            return -20481;
        }

        // upload to a texture, reusing an unused one of this index if possible
        if (mGLESManager != null) {
            // A texture is uploaded only once the decode task has created mGLESManager. Its pool
            // is keyed by mIndex, and a new id returned by the upload is registered so that clearT
            // can later hand it back.
            int textureId = mGLESManager.getUnusedTexture(imgInfo.mIndex);
            int newTextureId = imgInfo.LoadTexure(textureId);
            if (newTextureId != textureId) {
                mGLESManager.addTexture(imgInfo.mIndex, newTextureId);
            }
        }

        // Set here so synchronous callers see RunOk without going through the wrappers in
        // DecodeImageTask or ExecSingleImage.
        imgInfo.runState = ImageState.RunOk;
        png.release(id);
        return nRet;
    }

    /**
     * Returns the decoded image for a path, or null when the manager is uninitialized, in the
     * error state, or the lookup or decode fails. The whole lookup holds the manager's lock,
     * including any wait for the decode thread.
     */
    public MTImageInfo getImageFromLocal(String imgUrl) {
        MTImageInfo imgInfo = null;
        int nRet = 0;
        synchronized (this) {
            if (0 == m_RunState || 0x00000100 == m_RunState) {
                return null;
            } else {
                imgInfo = m_ImageInfoHash.get(imgUrl);
            }

            if (null == imgInfo) {
                // An unknown path puts the manager in the error state, so later lookups also
                // return null.
                notifyError(-20482, "image url is invalid:" + imgUrl);
            } else {
                if (ImageState.RunInit == imgInfo.runState) {
                    // Not yet queued, so it is decoded synchronously on the caller's thread.
                    nRet = decodeImage(imgInfo);
                    if (0 != nRet) {
                        notifyError(nRet, "decode image error");
                    }
                } // end if
                else if (ImageState.RunDecing == imgInfo.runState) {
                    // Already queued, so this polls every millisecond until the decode thread
                    // finishes; an interrupt ends the wait early.
                    while (ImageState.RunOk != imgInfo.runState && ImageState.RunErr != imgInfo.runState) {
                        try {
                            Thread.sleep(1);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            break;
                        }
                    } // end while

                } // end if
                if (0 == nRet) {
                    nRet = checkImageInfoArray(imgInfo); // 应该是在每次读取图片信息之后就开始清理图片缓存
                    // -18 covers a wait that ended in RunErr or was interrupted.
                    if (0 == nRet && ImageState.RunOk != imgInfo.runState) {
                        nRet = -18;
                    }
                }
            }

            if (0 != nRet) {
                // Frees the failed image's buffer and texture and resets it to RunInit so a later
                // lookup tries again.
                imgInfo.clearT();
                imgInfo = null;
                notifyError(nRet, "get image from local error");
                MTLog.e(TAG, "getImageFromLocal: ***** end *****, error: " + nRet);
            }
        }//end sync
        return imgInfo;
    }

    /**
     * Appends one MTImageInfo per path, using its position in the flat list as subindex, and keeps
     * existing entries, so callers wanting a fresh list call clear first. Returns -19 for null
     * input or the thread's error code; on a thread error m_RunState is not set to 1.
     */
    public int initWithUrlList(List<String> imageUrlList) {
        if (null == imageUrlList) return -19;
        int nRet = 0;

        synchronized (this) {
            String dataUrl;
            MTImageInfo imgInfo;
            for (int j = 0; j < imageUrlList.size(); j++) {
                dataUrl = imageUrlList.get(j);
                // mIndex is IMAGE_LIST, that is 0, for every flat-list image, so they all share
                // one texture pool index.
                imgInfo = new MTImageInfo(dataUrl, IMAGE_LIST, m_ImageInfoArray.size());
                m_ImageInfoHash.put(dataUrl, imgInfo);
                m_ImageInfoArray.add(imgInfo);
            } // end for

            if (m_HaveOwnThread) {
                // Created once and kept across clear; only release ends the thread.
                if (null == m_OwnThread) {
                    m_OwnThread = new MTThread();
                    m_DecTask = new DecodeImageTask();
                    nRet = m_OwnThread.addTask(m_DecTask);
                    if (0 == nRet) {
                        nRet = m_OwnThread.begin();
                        if (0 != nRet) {
                            return nRet;
                        }
                    } else {
                        return nRet;
                    }
                }

                // start at first IMAGE_CACHE_MAX important image
                for (int i = 0; i < IMAGE_CACHE_MAX && i < m_ImageInfoArray.size(); i++) {
                    imgInfo = (MTImageInfo) m_ImageInfoArray.get(i);
                    imgInfo.runState = ImageState.RunDecing;
                    m_DecTask.submit(imgInfo);
                } // end for
            }

            // m_RunState becomes 1 only after the lists and queue are built.
            m_ImageListOrgan = IMAGE_LIST;
            m_RunState = 1;
        }//end sync

        return nRet;
    }

    /**
     * Builds one image info list per url list and starts decoding the first images of each list.
     */
    public int initWithUrlListArray(List<Object> imageUrlListArray) {
        if (null == imageUrlListArray) return -19;
        int nRet = 0;

        synchronized (this) {
            // 一二级的顺序
            @SuppressWarnings("unchecked")
            List<Object> dataUrlList;
            MTImageInfo imgInfo;
            // Each element must be a List of path strings; the outer position becomes mIndex and
            // the inner position becomes mSubIndex.
            for (int i = 0; i < imageUrlListArray.size(); i++) {
                dataUrlList = (List<Object>) imageUrlListArray.get(i);
                List<Object> imgInfoList = new ArrayList<Object>();
                m_ImageInfoArray.add(imgInfoList);
                for (int j = 0; j < dataUrlList.size(); j++) {
                    String dataUrl = (String) dataUrlList.get(j);
                    MTImageInfo img = new MTImageInfo(dataUrl, i, j);
                    m_ImageInfoHash.put(dataUrl, img);
                    imgInfoList.add(img);
                } // end for
            } // end for

            if (m_HaveOwnThread) {
                if (null == m_OwnThread) {
                    m_OwnThread = new MTThread();
                    m_DecTask = new DecodeImageTask();
                    nRet = m_OwnThread.addTask(m_DecTask);
                    if (0 == nRet) {
                        nRet = m_OwnThread.begin();
                        if (0 != nRet) {
                            return nRet;
                        }
                    } else {
                        return nRet;
                    }
                }

                // start at first IMAGE_CACHE_MAX images of each list
                for (int i = 0; i < IMAGE_CACHE_MAX; i++) {
                    // Nested inside the loop over positions, this queues round-robin: the first
                    // image of every list, then the second of every list, up to IMAGE_CACHE_MAX.
                    for (int j = 0; j < m_ImageInfoArray.size(); j++) {
                        List<Object> oneList = (List<Object>) m_ImageInfoArray.get(j);
                        if (i < oneList.size()) {
                            imgInfo = (MTImageInfo) oneList.get(i);
                            imgInfo.runState = ImageState.RunDecing;
                            m_DecTask.submit(imgInfo);
                        } // end if
                    } // end for

                } // end for
            }

            // Switches the casts in checkImageInfoArray and clear to list-of-lists mode.
            m_ImageListOrgan = IMAGE_LISTARRAY;
            m_RunState = 1;
        } // end sync

        return nRet;
    }

    /**
     * Clears all state and loads the config; image paths are registered only when hasImage is
     * true, otherwise the manager stays at m_RunState 0.
     */
    public int initWithPelnotecInfo(String pelnotecCfgFile, boolean hasImage) {
        int nRet = 0;
        List<String> imageUrlList = null;
        clear();

        if (null == m_PelnotecManager) {
            m_PelnotecManager = new MTPelnotecInfoManager();
        }
        m_PelnotecManager.initWithLocalConfig(pelnotecCfgFile);
        if (hasImage) {
            imageUrlList = m_PelnotecManager.getImageUrl();
            nRet = initWithUrlList(imageUrlList);
        }

        return nRet;
    }

    /**
     * Returns -19 without touching state when the directory is missing. Any later failure,
     * including -17 for a null path list, clears everything again so no half-built state remains.
     */
    public int initWithGiftInfo(String giftFileDir, boolean isRepeat) {
        int nRet = 0;
        List<String> imageUrlList = null;
        if (!MTFileUtils.isPathExists(giftFileDir)) {
            return -19;
        }
        clear();

        if (null == m_GiftInfoManager) {
            m_GiftInfoManager = new MTGiftInfoManager();
        }
        nRet = m_GiftInfoManager.setRepeatFlags(isRepeat);
        if (0 == nRet) {
            nRet = m_GiftInfoManager.initWithLocalConfig(giftFileDir);
            if (0 == nRet) {
                imageUrlList = m_GiftInfoManager.getImageUrlList();
                if (null == imageUrlList) {
                    nRet = -17;
                } else {
                    nRet = initWithUrlList(imageUrlList);
                }
            }
        }
        if (0 != nRet) {
            clear();
        }
        return nRet;
    }

    /**
     * Flattens the url lists stored under every key of the config's map into one list of lists for
     * initWithUrlListArray; on failure the manager is cleared again.
     */
    public int initWithFaceUGiftInfo(String giftFileDir) {
        int nRet = 0;
        List<Object> imageUrlListArray = new ArrayList<Object>();
        if (!MTFileUtils.isPathExists(giftFileDir)) {
            return -19;
        }
        clear();

        if (null == m_FaceUInfoManager) {
            m_FaceUInfoManager = new MTFaceUInfoManager();
        }

        nRet = m_FaceUInfoManager.initWithLocalConfig(giftFileDir);
        if (0 == nRet) {
            MTFaceUInfoManager faceUMgr = m_FaceUInfoManager;
            for (Object key : faceUMgr.getGiftUrlListArray().keySet()) {
                imageUrlListArray.addAll((Collection) faceUMgr.getGiftUrlListArray().get(key));
            }

            nRet = initWithUrlListArray(imageUrlListArray);
        }
        if (0 != nRet) {
            clear();
        }
        return nRet;
    }

    /**
     * Clears first while the thread can still clear textures, then releases the GL resources on
     * the thread that created the context, and only then ends the thread. The maps and buffer
     * cache are dropped as well.
     */
    public void release() {
        clear();

        if (null != m_OwnThread) {
            if (mGLESManager != null) {
                // runSyncTask hands the release to m_OwnThread, where mGLESManager was created.
                m_OwnThread.runSyncTask(new Runnable() {
                    public void run() {
                        mGLESManager.release();
                        mGLESManager = null;
                    }
                });
            }
            mSharedContext = null;
            m_OwnThread.end();
            m_OwnThread.release();
            m_OwnThread = null;
        }

        if (null != m_DecTask) {
            m_DecTask.release();
            m_DecTask = null;
        }

        m_ImageInfoHash = null;
        m_ImageInfoArray = null;

        if (null != m_PelnotecManager) {
            m_PelnotecManager.release();
            m_PelnotecManager = null;
        }

        if (null != m_GiftInfoManager) {
            m_GiftInfoManager.release();
            m_GiftInfoManager = null;
        }

        if (null != m_FaceUInfoManager) {
            m_FaceUInfoManager.release();
            m_FaceUInfoManager = null;
        }

        if (null != m_ByteBufferCache) {
            m_ByteBufferCache.release();
            m_ByteBufferCache = null;
        }
    }


    /**
     * Returns to the uninitialized state but keeps the thread, task and GL context for the next
     * init. Pending decode requests are dropped, textures are cleared on the decode thread, and in
     * list-of-lists mode the inner lists are emptied before the outer one.
     */
    public void clear() {
        synchronized (this) {
            m_RunState = 0;

            if (null != m_DecTask) {
                m_DecTask.clear();
            }
            if (null != m_OwnThread && null != mGLESManager) {
                m_OwnThread.runSyncTask(new Runnable() {
                    @Override
                    public void run() {
                        mGLESManager.clearTextures();
                    }
                });
            }
            if (null != m_ImageInfoArray) {
                @SuppressWarnings("unchecked")
                List<Object> oneList;
                if (IMAGE_LISTARRAY == m_ImageListOrgan) {
                    for (int i = 0; i < m_ImageInfoArray.size(); i++) {
                        oneList = (List<Object>) m_ImageInfoArray.get(i);
                        oneList.clear();
                    }
                } // end if
                m_ImageInfoArray.clear();
            }
            if (null != m_ImageInfoHash) {
                m_ImageInfoHash.clear();
            }
            if (null != m_GiftInfoManager) {
                m_GiftInfoManager.clear();
            }
            if (null != m_FaceUInfoManager) {
                m_FaceUInfoManager.clear();
            }
            if (null != m_ByteBufferCache) {
                m_ByteBufferCache.clear();
            }

            m_ImageListOrgan = IMAGE_LIST;
        }//end sync (this)
    }

    /**
     * Not synchronized with the decode thread; it takes effect on that thread's next run, which
     * creates the GL context only if none exists yet.
     */
    public int setSharedContext(Object sharedContext) {
        mSharedContext = sharedContext;
        return 0;
    }

    public MTGiftInfoManager getGiftInfoManager() {
        return m_GiftInfoManager;
    }

    public MTFaceUInfoManager getFaceUInfoManager() {
        return m_FaceUInfoManager;
    }

    public MTPelnotecInfoManager getPelnotecManager() {
        return m_PelnotecManager;
    }

    /**
     * The listener is called from notifyError, which can run on the decode thread as well as on
     * the caller's thread.
     */
    public int setImageManagerListener(ImageManagerListener listener) {
        synchronized (this) {
            m_OnListener = listener;
        }

        return 0;
    }

    public interface ImageManagerListener {

        void onError(int errorNo, String errorInfo);
    }

    public Object getSharedContext() {
        return this.mSharedContext;
    }

}
