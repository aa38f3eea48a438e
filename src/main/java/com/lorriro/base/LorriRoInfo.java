/*
 * Holds the settings for one media job as plain mutable objects: source and destination URLs, a
 * track number, and one nested settings object each for destination video, destination audio,
 * screen recording, rendering, fast conversion, muxing and transmuxing. Each nested object is
 * created with its defaults when a LorriRoInfo is built. Getters hand out the held instance
 * itself, so callers can edit settings in place, while the matching setters swap in a different
 * instance. The fast-conversion, muxer and transmuxer settings can also be turned into a JSON
 * string and back through SLJSONUtils, giving null when that fails.
 */
package com.lorriro.base;

import android.content.Intent;
import android.media.projection.MediaProjectionManager;

import com.ralrito.utils.LogDebug;
import com.lorriro.utils.SLJSONUtils;
import com.lorriro.utils.SLUtils;

import java.util.ArrayList;

public class LorriRoInfo {
    /**
     * SLRenderInfo.videoRenderMode starts at 0, the same value as RENDER_MODE_DEFAULT.
     */
    public static final int RENDER_MODE_CLIP = 2;
    public static final int RENDER_MODE_DEFAULT = 0;
    public static final int RENDER_MODE_FIT = 1;
    /**
     * The four job-type codes take the distinct values 0 to 3.
     */
    public static final int LORRIRO_TYPE_FASTCONVERSION = 2;
    public static final int LORRIRO_TYPE_MUXER = 3;
    public static final int LORRIRO_TYPE_PLAYER = 0;
    public static final int LORRIRO_TYPE_SCREENRECORD = 1;
    /**
     * The nested static classes reach this private tag too, so their serialization errors are
     * logged under "LorriRoInfo".
     */
    private static final String TAG = "LorriRoInfo";
    /**
     * These three values line up with the codes listed beside SLRenderInfo.presentTimeType, whose
     * default of 0 equals VIDEOENC_PRESENT_TIME_NOUSE.
     */
    public static final int VIDEOENC_PRESENT_TIME_NOUSE = 0;
    public static final int VIDEOENC_PRESENT_TIME_SYSTIME = 1;
    public static final int VIDEOENC_PRESENT_TIME_USER = 2;

    /**
     * Starts as an empty string rather than null, so getDstUrl returns "" until set; setDstUrl can
     * still store null.
     */
    private String dstUrl = "";

    /**
     * Independent of SLMuxerInfo.muxTrack: getMediaTrack and setMediaTrack read and write only
     * this field.
     */
    private int muxTrack = 0;

    // 源url
    private String srcUrl = "";

    // 目标视频参数
    private LorriRoDstVideoInfo m_dstVideoInfo = new LorriRoDstVideoInfo();
    // 目标音频参数
    private LorriRoDstAudioInfo m_dstAudioInfo = new LorriRoDstAudioInfo();
    // 录屏参数
    private SLScreenRecordInfo m_screenRecordInfo = new SLScreenRecordInfo();
    // 渲染参数
    private SLRenderInfo m_renderInfo = new SLRenderInfo();
    // 快速转码参数
    private SLFastConversionInfo m_fastCvsInfo = new SLFastConversionInfo();
    /**
     * Muxer settings; their own muxTrack and destination URL are kept apart from this class's
     * muxTrack and dstUrl.
     */
    private SLMuxerInfo m_muxerInfo = new SLMuxerInfo();
    // 复用参数
    private SLTransMuxerInfo m_transMuxerInfo = new SLTransMuxerInfo();

    // 视频相关信息
    public static class LorriRoDstVideoInfo {
        /**
         * The 360 x 640 default matches the screen-record default size in SLScreenRecordInfo.
         */
        private int videoWidth = 360;
        private int videoHeight = 640;
        private int videoBPS = 2000 * 1000;
        private int videoFrameRate = 15;
        private int videoKeyval = 1;
        private int videoEncType = 0;

        public int getVideoBPS() {
            return videoBPS;
        }

        public int getVideoEncType() {
            return videoEncType;
        }

        public int getVideoFrameRate() {
            return videoFrameRate;
        }

        public int getVideoHeight() {
            return videoHeight;
        }

        public int getVideoKeyval() {
            return videoKeyval;
        }

        public int getVideoWidth() {
            return videoWidth;
        }

        public void setVideoBPS(int videoBPS) {
            this.videoBPS = videoBPS;
        }

        public void setVideoEncType(int videoEncType) {
            this.videoEncType = videoEncType;
        }

        public void setVideoFrameRate(int videoFrameRate) {
            this.videoFrameRate = videoFrameRate;
        }

        public void setVideoHeight(int videoHeight) {
            this.videoHeight = videoHeight;
        }

        public void setVideoKeyval(int videoKeyval) {
            this.videoKeyval = videoKeyval;
        }

        public void setVideoWidth(int videoWidth) {
            this.videoWidth = videoWidth;
        }
    }

    // 音频相关信息
    public static class LorriRoDstAudioInfo {
        /**
         * Defaults of one channel at 44100 and style 0 match those of SLFastConversionInfo.
         */
        private int audChannels = 1;
        private int audSampleRate = 44100;
        private int audStyle = 0;

        public int getAudChannels() {
            return audChannels;
        }

        public int getAudSampleRate() {
            return audSampleRate;
        }

        public int getAudStyle() {
            return audStyle;
        }

        public void setAudChannels(int audChannels) {
            this.audChannels = audChannels;
        }

        public void setAudSampleRate(int audSampleRate) {
            this.audSampleRate = audSampleRate;
        }

        public void setAudStyle(int audStyle) {
            this.audStyle = audStyle;
        }
    }

    // 录屏相关信息
    public static class SLScreenRecordInfo {
        private int width = 360;
        private int height = 640;
        /**
         * Both start null and stay null until their setters run, so getters return null before
         * that.
         */
        private MediaProjectionManager mediaProjectionManager;
        private Intent data;

        public Intent getData() {
            return data;
        }

        public int getHeight() {
            return height;
        }

        public MediaProjectionManager getMediaProjectionManager() {
            return mediaProjectionManager;
        }

        public int getWidth() {
            return width;
        }

        public void setData(Intent data) {
            this.data = data;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setMediaProjectionManager(MediaProjectionManager mediaProjectionManager) {
            this.mediaProjectionManager = mediaProjectionManager;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }

    // 渲染相关信息
    public static class SLRenderInfo {
        private int presentTimeType = 0; // 0:不使用时间戳，1:使用系统时间，2:使用用户设置的时间戳
        private boolean isUseTimer = true; // 是否使用定时器
        /**
         * Stored apart from LorriRoDstVideoInfo.videoFrameRate; both default to 15, but changing
         * one does not change the other.
         */
        private int timerFr = 15; // 定时器帧率

        private boolean isUseSurfaceTexture = true; // 是否使用surfaceTexture接收视频帧
        private int viewWidth = 720; // 视图宽
        private int viewHeight = 1280; // 视图高
        private int videoRenderMode = 0; // 视频渲染模式
        /**
         * Source size stays 0 x 0 until set, unlike the view size, which defaults to 720 x 1280.
         */
        private int srcWidth = 0; // 视频渲染源宽度
        private int srcHeight = 0; // 视频渲染源高度
        /**
         * Ordered list of overlay entries; getBitmapList returns this same list, so edits through
         * it change this object.
         */
        private ArrayList<SLRenderBitmapInfo> m_bitmapList = new ArrayList<>(); // 图片集合

        /**
         * True once any entry is in the list, whether added by addBitmap, by copy, or directly
         * through getBitmapList.
         */
        public boolean IsHasBitmaps() {
            return !m_bitmapList.isEmpty();
        }

        /**
         * Entries are appended in call order and duplicates are kept; the arguments are stored as
         * given, with no range checks.
         */
        public void addBitmap(String url, float offX, float offY, float width, float height) {
            SLRenderBitmapInfo slBitmapInfo = new SLRenderBitmapInfo(url, offX, offY, width, height);
            m_bitmapList.add(slBitmapInfo);
        }

        /**
         * Copies every scalar setting through its setter, then appends a new SLRenderBitmapInfo
         * for each source entry, so entries are never shared with info. Existing entries remain:
         * if this object holds 1 bitmap and info holds 2, it holds 3 afterwards. info must be
         * non-null.
         */
        public void copy(SLRenderInfo info) {
            setVideoRenderMode(info.getVideoRenderMode());
            setSrcWidth(info.getSrcWidth());
            setSrcHeight(info.getSrcHeight());
            setPresentTimeType(info.getPresentTimeType());
            setUseTimer(info.isUseTimer());
            setTimerFr(info.getTimerFr());
            setUseSurfaceTexture(info.isUseSurfaceTexture());
            setViewWidth(info.getViewWidth());
            setViewHeight(info.getViewHeight());
            // Entries are rebuilt from their getters, so later edits to info's entries do not
            // reach this copy.
            ArrayList<SLRenderBitmapInfo> list = info.getBitmapList();
            for (SLRenderBitmapInfo bitmapInfo : list) {
                addBitmap(bitmapInfo.getUrl(), bitmapInfo.getOffx(), bitmapInfo.getOffy(), bitmapInfo.getWidth(), bitmapInfo.getHeight());
            }
        }

        public ArrayList<SLRenderBitmapInfo> getBitmapList() {
            return m_bitmapList;
        }

        public int getPresentTimeType() {
            return presentTimeType;
        }

        public int getSrcHeight() {
            return srcHeight;
        }

        public int getSrcWidth() {
            return srcWidth;
        }

        public int getTimerFr() {
            return timerFr;
        }

        public int getVideoRenderMode() {
            return videoRenderMode;
        }

        public int getViewHeight() {
            return viewHeight;
        }

        public int getViewWidth() {
            return viewWidth;
        }

        public boolean isUseSurfaceTexture() {
            return isUseSurfaceTexture;
        }

        public boolean isUseTimer() {
            return isUseTimer;
        }

        public void setPresentTimeType(int presentTimeType) {
            this.presentTimeType = presentTimeType;
        }

        public void setSrcHeight(int srcHeight) {
            this.srcHeight = srcHeight;
        }

        public void setSrcWidth(int srcWidth) {
            this.srcWidth = srcWidth;
        }

        public void setTimerFr(int timerFr) {
            this.timerFr = timerFr;
        }

        public void setUseSurfaceTexture(boolean useSurfaceTexture) {
            isUseSurfaceTexture = useSurfaceTexture;
        }

        public void setUseTimer(boolean useTimer) {
            isUseTimer = useTimer;
        }

        public void setVideoRenderMode(int videoRenderMode) {
            this.videoRenderMode = videoRenderMode;
        }

        public void setViewHeight(int viewHeight) {
            this.viewHeight = viewHeight;
        }

        public void setViewWidth(int viewWidth) {
            this.viewWidth = viewWidth;
        }

        public static class SLRenderBitmapInfo {
            private String url;
            private float offx;
            private float offy;
            private float width;
            private float height;

            /**
             * All five values are stored as given; nothing is validated or defaulted.
             */
            public SLRenderBitmapInfo(String url, float offx, float offy, float width, float height) {
                this.url = url;
                this.offx = offx;
                this.offy = offy;
                this.width = width;
                this.height = height;
            }

            public float getHeight() {
                return height;
            }

            public float getOffx() {
                return offx;
            }

            public float getOffy() {
                return offy;
            }

            public String getUrl() {
                return url;
            }

            public float getWidth() {
                return width;
            }

            public void setHeight(float height) {
                this.height = height;
            }

            public void setOffx(float offx) {
                this.offx = offx;
            }

            public void setOffy(float offy) {
                this.offy = offy;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void setWidth(float width) {
                this.width = width;
            }
        }
    }

    // 获取目标音频信息
    public LorriRoDstAudioInfo getDstAudioInfo() {
        // Returns the held instance, so changes made through it are seen by every later reader of
        // this LorriRoInfo.
        return m_dstAudioInfo;
    }

    // 获取目标url
    public String getDstUrl() {
        return dstUrl;
    }

    // 获取目标视频信息
    public LorriRoDstVideoInfo getDstVideoInfo() {
        return m_dstVideoInfo;
    }

    // 获取快速转码信息
    public SLFastConversionInfo getFastCvsInfo() {
        return m_fastCvsInfo;
    }

    // 复用轨道信息
    public int getMediaTrack() {
        // Reads this class's own muxTrack, not the one inside m_muxerInfo.
        return muxTrack;
    }

    // 获取视频封装信息
    public SLMuxerInfo getMuxerInfo() {
        return m_muxerInfo;
    }

    // 获取渲染信息
    public SLRenderInfo getRenderInfo() {
        return m_renderInfo;
    }

    // 获取录屏信息
    public SLScreenRecordInfo getScreenRecordInfo() {
        return m_screenRecordInfo;
    }

    // 获取源url
    public String getSrcUrl() {
        return srcUrl;
    }

    // 获取复用信息
    public SLTransMuxerInfo getTransMuxerInfo() {
        return m_transMuxerInfo;
    }

    // 设置音频相关信息
    public void setDstAudioInfo(LorriRoDstAudioInfo dstAudioInfo) {
        // Replaces the reference; the old instance is no longer linked, and a null argument makes
        // getDstAudioInfo return null.
        m_dstAudioInfo = dstAudioInfo;
    }

    // 设置目标url
    public void setDstUrl(String dstUrl) {
        this.dstUrl = dstUrl;
    }

    // 设置视频相关信息
    public void setDstVideoInfo(LorriRoDstVideoInfo dstVideoInfo) {
        // Replaces the reference, so objects obtained earlier from getDstVideoInfo no longer
        // affect this LorriRoInfo.
        m_dstVideoInfo = dstVideoInfo;
    }

    // 设置快速转码相关信息
    public void setFastCvsInfo(SLFastConversionInfo fastCvs) {
        m_fastCvsInfo = fastCvs;
    }

    // 设置媒体轨道信息
    public void setMediaTrack(int track) {
        // Leaves m_muxerInfo.muxTrack untouched; the two track values can differ.
        muxTrack = track;
    }

    // 设置视频封装信息
    public void setMuxerInfo(SLMuxerInfo muxerInfo) {
        // A null argument is stored as is, and getMuxerInfo then returns null.
        m_muxerInfo = muxerInfo;
    }

    // 设置源url
    public void setSrcUrl(String srcUrl) {
        this.srcUrl = srcUrl;
    }

    // 设置视频复用信息
    public void setTransMuxerInfo(SLTransMuxerInfo transMuxerInfo) {
        m_transMuxerInfo = transMuxerInfo;
    }

    /**
     * A source URL plus destination audio settings, with the same defaults as LorriRoDstAudioInfo:
     * style 0, 1 channel, 44100.
     */
    public static class SLFastConversionInfo {
        private String url = "";
        private int audStyle = 0;
        private int audDstChannels = 1;
        private int audDstSampleRate = 44100;

        public int getAudDstChannels() {
            return audDstChannels;
        }

        public int getAudDstSampleRate() {
            return audDstSampleRate;
        }

        public int getAudStyle() {
            return audStyle;
        }

        public String getUrl() {
            return url;
        }

        public void setAudDstChannels(int audDstChannels) {
            this.audDstChannels = audDstChannels;
        }

        public void setAudDstSampleRate(int audDstSampleRate) {
            this.audDstSampleRate = audDstSampleRate;
        }

        public void setAudStyle(int audStyle) {
            this.audStyle = audStyle;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * A null argument returns null without calling SLJSONUtils. If toJson throws, the stack
         * trace is printed, an error is logged, and infoStr stays null, so the caller gets null in
         * both cases and cannot tell them apart.
         */
        public static String serialInfo(SLFastConversionInfo info) {
            // 序列化打包信息
            String infoStr = null;
            if (null == info) {
                return null;
            }
            try {
                infoStr = SLJSONUtils.toJson(info);
            } catch (Exception e) {
                e.printStackTrace();
                LogDebug.e(TAG, "serialGameInfo failed");
            }
            return infoStr;
        }

        /**
         * Returns null in two cases: the string is rejected by SLUtils.isValidString, or fromJson
         * throws, which is printed and logged first.
         */
        public static SLFastConversionInfo deserialInfo(String info) {
            // 反序列化打包信息
            if (!SLUtils.isValidString(info)) {
                return null;
            }

            SLFastConversionInfo objInfo = null;
            try {
                objInfo = SLJSONUtils.fromJson(info, SLFastConversionInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
                LogDebug.e(TAG, "deserialGameInfo failed");
            }
            return objInfo;
        }
    }

    /**
     * Muxer settings; unlike the other size defaults, width and height start at 0 here.
     */
    public static class SLMuxerInfo {
        private int muxTrack = 0;
        private int vidWidth = 0;
        private int vidHeight = 0;
        private int vidCodecStyle = 0;
        private int vidFrameRt = 15;
        /**
         * 2000 * 1000 gives 2,000,000, the same default as LorriRoDstVideoInfo.videoBPS. The audio
         * rate below is 96 * 1000 = 96,000.
         */
        private int vidBitRt = 2000 * 1000;
        private int audBitRt = 96 * 1000;
        private int audStyle = 0;
        private int audSampleRate = 44100;
        /**
         * This defaults to 2 channels, while LorriRoDstAudioInfo and SLFastConversionInfo default
         * to 1.
         */
        private int audChannels = 2;
        /**
         * Separate from LorriRoInfo.dstUrl and SLTransMuxerInfo.dstUrl; setting one does not set
         * the others.
         */
        private String m_dstUrl = "";

        public int getAudBitRt() {
            return audBitRt;
        }

        public int getAudChannels() {
            return audChannels;
        }

        public int getAudSampleRate() {
            return audSampleRate;
        }

        public int getAudStyle() {
            return audStyle;
        }

        public String getDstUrl() {
            return m_dstUrl;
        }

        public int getMuxTrack() {
            return muxTrack;
        }

        public int getVidBitRt() {
            return vidBitRt;
        }

        public int getVidCodecStyle() {
            return vidCodecStyle;
        }

        public int getVidFrameRt() {
            return vidFrameRt;
        }

        public int getVidHeight() {
            return vidHeight;
        }

        public int getVidWidth() {
            return vidWidth;
        }

        public void setAudBitRt(int audBitRt) {
            this.audBitRt = audBitRt;
        }

        public void setAudChannels(int audChannels) {
            this.audChannels = audChannels;
        }

        public void setAudSampleRate(int audSampleRate) {
            this.audSampleRate = audSampleRate;
        }

        public void setAudStyle(int audStyle) {
            this.audStyle = audStyle;
        }

        public void setDstUrl(String dstUrl) {
            m_dstUrl = dstUrl;
        }

        public void setMuxTrack(int muxTrack) {
            this.muxTrack = muxTrack;
        }

        public void setVidBitRt(int vidBitRt) {
            this.vidBitRt = vidBitRt;
        }

        public void setVidCodecStyle(int vidCodecStyle) {
            this.vidCodecStyle = vidCodecStyle;
        }

        public void setVidFrameRt(int vidFrameRt) {
            this.vidFrameRt = vidFrameRt;
        }

        public void setVidHeight(int vidHeight) {
            this.vidHeight = vidHeight;
        }

        public void setVidWidth(int vidWidth) {
            this.vidWidth = vidWidth;
        }

        /**
         * Same pattern as the fast-conversion serializer: null input or a toJson exception both
         * give null.
         */
        public static String serialInfo(SLMuxerInfo info) {
            // 序列化打包信息
            String infoStr = null;
            if (null == info) {
                return null;
            }
            try {
                infoStr = SLJSONUtils.toJson(info);
            } catch (Exception e) {
                e.printStackTrace();
                LogDebug.e(TAG, "serialGameInfo failed");
            }
            return infoStr;
        }

        /**
         * Strings failing SLUtils.isValidString, or JSON that fromJson cannot turn into an
         * SLMuxerInfo, both give null.
         */
        public static SLMuxerInfo deserialInfo(String info) {
            // 反序列化打包信息
            if (!SLUtils.isValidString(info)) {
                return null;
            }

            SLMuxerInfo objInfo = null;
            try {
                objInfo = SLJSONUtils.fromJson(info, SLMuxerInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
                LogDebug.e(TAG, "deserialGameInfo failed");
            }
            return objInfo;
        }
    }

    /**
     * Holds an ordered list of input URLs and one destination URL.
     */
    public static class SLTransMuxerInfo {
        private ArrayList<String> m_list = new ArrayList<>();
        private String dstUrl = "";

        /**
         * URLs are appended in call order; duplicates and nulls are stored as given.
         */
        public void addInputUrl(String url) {
            m_list.add(url);
        }

        public String getDstUrl() {
            return dstUrl;
        }

        /**
         * Returns the live list, not a copy, so callers can reorder or remove inputs directly.
         */
        public ArrayList<String> getList() {
            return m_list;
        }

        public void setDstUrl(String dstUrl) {
            this.dstUrl = dstUrl;
        }

        /**
         * Adopts the caller's list by reference, so later addInputUrl calls append to that same
         * list; storing null makes addInputUrl throw NullPointerException.
         */
        public void setList(ArrayList<String> list) {
            m_list = list;
        }

        /**
         * A null argument or a toJson exception both give null; the exception case is also printed
         * and logged.
         */
        public static String serialInfo(SLTransMuxerInfo info) {
            // 序列化打包信息
            String infoStr = null;
            if (null == info) {
                return null;
            }
            try {
                infoStr = SLJSONUtils.toJson(info);
            } catch (Exception e) {
                e.printStackTrace();
                LogDebug.e(TAG, "serialGameInfo failed");
            }
            return infoStr;
        }

        /**
         * Invalid strings, as judged by SLUtils.isValidString, and parse failures both give null.
         */
        public static SLTransMuxerInfo deserialInfo(String info) {
            // 反序列化打包信息
            if (!SLUtils.isValidString(info)) {
                return null;
            }

            SLTransMuxerInfo objInfo = null;
            try {
                objInfo = SLJSONUtils.fromJson(info, SLTransMuxerInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
                LogDebug.e(TAG, "deserialGameInfo failed");
            }
            return objInfo;
        }
    }
}
