/*
 * Plays a gift made of several materials one after another and reports where each should be drawn.
 * show normalises the gift folder, reads config.ini into per-scene lists of PlayInfo and starts
 * playNext. playNext picks the entry at playIndex in the list for the current scene and playItem
 * sends it to the full-video, FaceU, pointer-video or seat-video path. Each path puts a new
 * surface into the shared baseSurface and tells the listener the item's placement through
 * onPlayItem. When a surface finishes, its callback runs on the render thread, releases it, bumps
 * playIndex and calls playNext again, until the list runs out and success is reported.
 */
package com.bralefen.video_render.gift;

import android.graphics.PointF;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import com.engine.logfile.LogManagerLite;
import com.engine.utils.JSONUtils;
import com.bralefen.env.AppEnvLite;
import com.bralefen.info.NotProguardInfo;
import com.bralefen.render.FaceURenderBaseSurface;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.video_render.engine.VideoRenderEngine;
import com.bribenor.FaceUBaseSurface;
import com.bribenor.Video2BaseSurface;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kotlin.Unit;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 多种礼物素材组成的播放列表
 */

public class GiftRenderPlayList extends GiftRenderBase {
    /**
     * One playlist entry, built by JSONUtils.fromJson from an element of config.ini; type picks
     * the branch in playItem ("full_video", "faceu", "pointer_video", "seat_video"), and any other
     * value is skipped.
     */
    public static class PlayInfo extends NotProguardInfo {
        public String type;
        public String folder;

        /**
         * Overwritten by loadPlayList with dir + folder + "/", so whatever the JSON holds here is
         * not used.
         */
        public String path;

        /**
         * Read only by seat_video items; playSeatVideo turns values at or below 0.0001 into 1.
         */
        public float scaleX = 1.0f;
        public float scaleY = 1.0f;

        /**
         * Offsets in video pixels for pointer_video items, converted to screen pixels in
         * getGiftRect.
         */
        public int pointTop = 0;
        public int pointRight = 0;

        /**
         * For full_video items, true makes playFullVideo report mode 2 instead of -1.
         */
        public boolean isCenter = false;

        /**
         * Played instead of a faceu or seat_video entry that cannot run; loadPlayList resolves the
         * path of this direct fallback as well as the entry's own.
         */
        public PlayInfo fallback;

        @Override
        public String toString() {
            return "PlayInfo{" +
                    "type='" + type + '\'' +
                    ", folder='" + folder + '\'' +
                    ", path='" + path + '\'' +
                    ", scaleX=" + scaleX +
                    ", scaleY=" + scaleY +
                    ", pointTop=" + pointTop +
                    ", pointRight=" + pointRight +
                    ", isCenter=" + isCenter +
                    ", fallback=" + fallback +
                    '}';
        }
    }

    /**
     * 座位区域信息
     */
    public static class SeatRectInfo extends NotProguardInfo {
        /**
         * 用户区域
         */
        Rect rect;
        /**
         * 用于显示Gift的区域
         */
        Rect giftRect;

        /**
         * 用户在屏幕右边
         */
        boolean isInRight = true;

        /**
         * 横屏是否竖屏实现
         */
        public boolean isLandVideoPort = false;

        /**
         * 没有找到用户区域
         */
        public boolean notFindUserRect = false;

        /**
         * 用户区域是否有效
         */
        public boolean userRectValid = true;

        /**
         * screenWidth and screenHeight are set together with rect by setRect and are used to map
         * face coordinates and to size the gift rect.
         */
        public String userId;
        public int screenHeight;
        public int screenWidth;

        /**
         * Scales around the centre. For example (100,200,300,400) with 1.5 in both directions has
         * width 200 and centre (200,300), so w2 = 150 and the result is (50,150,350,450); halving
         * after the int cast can drop one pixel on odd sizes.
         */
        private Rect scaleRect(Rect rect, float scaleX, float scaleY) {
            int w = rect.width();
            int h = rect.height();
            int centerX = rect.centerX();
            int centerY = rect.centerY();

            int w2 = (int)(w * scaleX) / 2;
            int h2 = (int)(h * scaleY) / 2;
            return new Rect(centerX - w2, centerY - h2, centerX + w2, centerY + h2);
        }

        /**
         * 决定播放礼物时，需要点在哪个位置
         */
        public Rect getGiftRect(FaceUBaseSurface.FaceUFaceInfo faceUFaceInfo, int videoWith, int videoHeight, int top, int right) {
            // Returns null until setRect has given a user rect.
            if (rect == null) return null;

            // The default anchor is the centre of the user rect, kept when no usable face data is
            // given.
            int pointX = rect.left + rect.width() / 2;
            int pointY = rect.top + rect.height() / 2;
            // With face data of nonzero detection size, landmark 63 replaces the anchor after
            // scaling from detection to screen coordinates, and the side is decided again from it.
            // If the point access throws, the rect-centre anchor stays.
            if (faceUFaceInfo != null && faceUFaceInfo.mFaceDetWidth != 0 && faceUFaceInfo.mFaceDetHeight != 0) {
                try {
                    // Example: screen 1080x1920 with detection 720x1280 gives 1.5 on both axes, so
                    // a point (400,600) becomes (600,900), and 600 > 540 puts it on the right.
                    float scaleX = (float) screenWidth / faceUFaceInfo.mFaceDetWidth;
                    float scaleY = (float) screenHeight / faceUFaceInfo.mFaceDetHeight;
                    PointF pointF = faceUFaceInfo.mFacePoints[63];
                    pointX = (int)(pointF.x * scaleX);
                    pointY = (int)(pointF.y * scaleY);

                    isInRight = pointX > screenWidth / 2;
                } catch (Exception e) {
                    new StringBuilder().append("getGiftRect: ").append(Log.getStackTraceString(e));
                }
            }

            // 礼物宽度与屏幕同宽
            int giftWidth = screenWidth;
            // Keeps the video's aspect ratio at full screen width: a 360x640 video on a 1080-wide
            // screen gives a height of 640*1080/360 = 1920.
            int giftHeight = videoHeight * giftWidth / videoWith;

            // On the right the gift extends left of the anchor. The offsets scale by
            // giftWidth/videoWith: right = 30 and top = 40 with 1080/360 move the anchor 90 right
            // and 120 up.
            if (isInRight) {
                // 点在右边，显示区域应该在点的左边
                pointX += (right * giftWidth / videoWith);
                pointY -= (top * giftWidth / videoWith);
                // The rect's right edge is at the anchor and its top at the shifted anchor.
                giftRect = new Rect(pointX - giftWidth, pointY, pointX, pointY + giftHeight);
            } else {
                // On the left the horizontal offset is applied the other way and the rect extends
                // right from the anchor.
                pointX -= (right * giftWidth / videoWith);
                pointY -= (top * giftWidth / videoWith);
                giftRect = new Rect(pointX, pointY, pointX + giftWidth, pointY + giftHeight);
            }

            // The result is also kept in giftRect.
            return giftRect;
        }

        /**
         * When rect is null, or both scales equal 1, the stored rect object itself is returned
         * rather than a new one.
         */
        public Rect getRectScale(float scaleX, float scaleY) {
            if (rect != null && ((scaleX != 1 || scaleY != 1))) {
                return scaleRect(rect, scaleX, scaleY);
            }
            return rect;
        }

        /**
         * Must run before getGiftRect or getRectScale can return a rect. The side comes from the
         * rect centre against half the screen width, e.g. centre 600 on a width of 1080 means
         * right.
         */
        public void setRect(Rect rect, int screenWidth, int screenHeight) {
            this.rect = rect;
            int centerX = rect.left + rect.width() / 2;
            isInRight = centerX > screenWidth / 2;
            this.screenHeight = screenHeight;
            this.screenWidth = screenWidth;
        }

        @Override
        public String toString() {
            return "SeatRectInfo{" +
                    "rect=" + rect +
                    ", giftRect=" + giftRect +
                    ", isInRight=" + isInRight +
                    ", userId='" + userId + '\'' +
                    ", screenHeight=" + screenHeight +
                    ", screenWidth=" + screenWidth +
                    '}';
        }
    }

    /**
     * Video data for pointer and seat videos. The 360x640 defaults and the empty path stay when
     * parsing fails or imageList is empty.
     */
    public static class PointVideoGiftConfigInfo extends NotProguardInfo {
        int videoWidth = 360;
        int videoHeight = 640;
        String videoPath = "";

        /**
         * Uses only the first imageList element; the file name is path + giftImageIdentity +
         * ".mp4". A null JSON string or a missing imageList ends in the catch. optInt gives 0 for
         * a missing size and overrides the default.
         */
        void parse(String path, String configJson) {
            try {
                JSONObject object = new JSONObject(configJson);
                JSONArray array = object.optJSONArray("imageList");
                if (array.length() > 0) {
                    JSONObject object1 = array.getJSONObject(0);
                    videoWidth = object1.optInt("imageWidth");
                    videoHeight = object1.optInt("imageHeight");
                    videoPath = path + object1.optString("giftImageIdentity") + ".mp4";
                    // A missing video file empties videoPath, and callers treat an empty path as
                    // failure code -200.
                    if (!new File(videoPath).exists()) {
                        videoPath = "";
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 礼物存放路径
     */
    private String dir = null;
    /**
     * Maps a scene key to its ordered entries; loadPlayList stores only non-empty arrays.
     */
    private HashMap<String, List<PlayInfo>> scenePlayLists = new HashMap<>();

    /**
     * Position in the current scene's list. loadPlayList resets it, and each finished, skipped or
     * failed item moves it on by one.
     */
    private int playIndex = 0;
    // 礼物场景，如live
    private String giftScene = "";

    /**
     * Passed to every listener call that looks up seat or face data for this gift.
     */
    private String userId = null;

    /**
     * A single-slot array reused for getGiftFaceInfo queries; the constructor fills the slot so it
     * is never null.
     */
    private FaceUBaseSurface.FaceUFaceInfo[] faceInfos = new FaceUBaseSurface.FaceUFaceInfo[1];

    // 检测时所用的尺寸
    private int detWidth = 720;
    /**
     * Detection size that fillFaceInfo uses; a faceu item overwrites both values from the face
     * found for it.
     */
    private int detHeight = 1280;

    /**
     * Set from show's enableFace; it controls setFaceFind calls and whether face data is requested
     * at all.
     */
    private boolean faceFindEnabled = false;

    /**
     * 在播放失败的情况下，是否需要删除礼物文件
     */
    private boolean deleteOnFail = false;

    /**
     * Creates the one FaceUFaceInfo that playItem and playPointVideo fill through the listener.
     */
    GiftRenderPlayList() {
        faceInfos[0] = new FaceUBaseSurface.FaceUFaceInfo();
    }

    /**
     * Succeeds at once if the item folder has "config" or "config2". Otherwise it copies
     * android.ini, or failing that android2.ini, to config2 and returns the copy's result; with
     * neither file it returns false and the faceu item is not played.
     */
    private boolean prepareConfig(String path) {
        File configFile = new File(path + "config");
        File config2File = new File(path + "config2");
        if (configFile.exists() || config2File.exists()) {
            return true;
        } else {
            File ini = new File(path + "android.ini");
            if (ini.exists()) {
                return FileUtilsLite.copyFile(new File(path + "android.ini"), config2File);
            } else {
                ini = new File(path + "android2.ini");
                if (ini.exists()) {
                    return FileUtilsLite.copyFile(new File(path + "android2.ini"), config2File);
                }
            }
        }
        return false;
     }

    /**
     * Returns null when config.ini is absent; loadPlayList and PointVideoGiftConfigInfo.parse both
     * end in their catch blocks then.
     */
    private String readConfigIni(String path) {
        File ini = new File(path + "config.ini");
        if (!ini.exists()) return null;

        return FileUtilsLite.readFileAsString(ini.getPath());
    }

    /**
     * 在FaceU有错误的情况下使用的替代的人脸信息
     */
    private void fillFaceInfo(final FaceUBaseSurface.FaceUFaceInfo faceUFaceInfo) {
        if (faceUFaceInfo == null) return;

        if (detWidth <= 0 || detHeight <= 0) {
            return;
        }

        faceUFaceInfo.mDetected = true;
        faceUFaceInfo.mFrontCamera = false;
        // Makes points 0 to 94 non-null so the writes and the mirroring loop below can dereference
        // them.
        for (int i = 0; i < 95; i ++) {
            if (faceUFaceInfo.mFacePoints[i] == null) {
                faceUFaceInfo.mFacePoints[i] = new PointF();
            }
        }

        faceUFaceInfo.mFaceDetWidth = detWidth;
        faceUFaceInfo.mFaceDetHeight = detHeight;

        // The fixed coordinates below are given on a 160x90 grid and scaled to the detection size,
        // e.g. 720x1280 gives 4.5 and about 14.22.
        float scaleX = ((float)detWidth) / 160;
        float scaleY = ((float)detHeight) / 90;

        // 在FaceU有错误的情况下使用的替代的人脸信息
        faceUFaceInfo.mFacePoints[39].x = 96.98045f * scaleX;
        faceUFaceInfo.mFacePoints[39].y = 36.768097f * scaleY;

        faceUFaceInfo.mFacePoints[45].x = 90.18387f * scaleX;
        faceUFaceInfo.mFacePoints[45].y = 36.525116f * scaleY;

        faceUFaceInfo.mFacePoints[51].x = 80.76038f * scaleX;
        faceUFaceInfo.mFacePoints[51].y = 36.355556f * scaleY;

        faceUFaceInfo.mFacePoints[57].x = 73.83659f * scaleX;
        faceUFaceInfo.mFacePoints[57].y = 36.46944f * scaleY;

        faceUFaceInfo.mFacePoints[66].x = 90.85895f * scaleX;
        faceUFaceInfo.mFacePoints[66].y = 44.215195f * scaleY;

        faceUFaceInfo.mFacePoints[71].x = 80.53021f * scaleX;
        faceUFaceInfo.mFacePoints[71].y = 44.147713f * scaleY;

        faceUFaceInfo.mFacePoints[78].x = 85.84371f * scaleX;
        faceUFaceInfo.mFacePoints[78].y = 50.88611f * scaleY;

        // mFrontCamera was just set to false, so this mirroring always runs: each x becomes
        // mFaceDetWidth - x, e.g. 436.4 on a width of 720 becomes 283.6.
        if (!faceUFaceInfo.mFrontCamera) {
            // 在后摄像头情况下，镜像
            for (PointF f : faceUFaceInfo.mFacePoints) {
                f.x = faceUFaceInfo.mFaceDetWidth - f.x;
            }
        }

        faceUFaceInfo.mOpenMouth = false;
        faceUFaceInfo.isHeadLR = false;
        faceUFaceInfo.isHeadUD = false;
        faceUFaceInfo.isEyebrowUp = false;
        faceUFaceInfo.isEyeBlink = false;
        faceUFaceInfo.mAngleX = 0.0f;
        faceUFaceInfo.mAngleY = 0.0f;
        faceUFaceInfo.mAngleZ = 0.0f;
    }

    /**
     * The scene comes from the listener, and null or "other" maps to "live". It is stored in
     * giftScene for playPointVideo. Null is returned when the scene has no list or the index is
     * past its end, and playNext takes that as the end of the gift.
     */
    private PlayInfo getPlayInfo(int index) {
        String scene = listener != null ? listener.getGiftScene() : null;
        if (scene == null || TextUtils.equals(scene, "other")) {
            scene = "live";
        }

        giftScene = scene;

        List<PlayInfo> list = scenePlayLists.get(scene);
        if (list == null) return null;
        if (index >= list.size()) return null;
        return list.get(index);
    }

    /**
     * config.ini must be a JSON object whose keys are scenes and whose values are arrays of
     * entries. An absent file leaves a null string that throws inside the try, so the map stays
     * empty and show fails. Any later exception stops parsing but keeps the scenes already stored.
     */
    private void loadPlayList() {
        String configPathString = readConfigIni(dir);
        try {
            // Cleared before parsing so a reused instance carries no lists from an earlier gift.
            scenePlayLists.clear();
            playIndex = 0;
            JSONObject object;
            // A plain substring test on the raw text: if "faceu" or "seat_video" appears anywhere,
            // face finding is switched on before play. playNext or show switches it off again at
            // the end.
            if (configPathString.contains("faceu") || configPathString.contains("seat_video")) {
                if (listener != null && faceFindEnabled) {
                    try {
                        listener.setFaceFind(userId, true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            object = new JSONObject(configPathString);
            Iterator keys = object.keys();
            while (keys.hasNext()) {
                String key = (String)keys.next();
                JSONArray array = object.getJSONArray(key);
                if (array == null) continue;

                List<PlayInfo> list = new ArrayList<>();
                for (int i = 0; i < array.length(); i ++) {
                    PlayInfo playInfo = JSONUtils.fromJson(PlayInfo.class, array.getJSONObject(i).toString());
                    // Folders are relative to the gift directory, which show ensures ends in "/".
                    playInfo.path = dir + playInfo.folder + "/";
                    if (playInfo.fallback != null) {
                        playInfo.fallback.path = dir + playInfo.fallback.folder + "/";
                    }
                    list.add(playInfo);
                }
                if (list.size() > 0) {
                    scenePlayLists.put(key, list);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives FaceU state and face-data callbacks for the surface made in playFaceU.
     */
    private FaceUBaseSurface.FaceUBaseSurfaceListener faceUListener = new FaceUBaseSurface.FaceUBaseSurfaceListener() {

        // Releases only when the finishing surface is still the current one, so a late callback
        // from a replaced surface cannot release its successor. The index always advances.
        private Unit onSurfaceDone(FaceUBaseSurface sourceBaseSurface) {
            if (baseSurface != null && baseSurface == sourceBaseSurface) {
                VideoRenderEngine.INSTANCE.getRenderEngine().releaseBaseSurface(baseSurface);
                baseSurface = null;
            }
            playIndex += 1;
            playNext();
            return Unit.INSTANCE;
        }

        @Override
        public void onFaceUStateChanged(final FaceUBaseSurface faceUBaseSurface, int state, int errorCode) {
            LogManagerLite.getInstance().log("GiftRenderPlayList", "FaceU show state = " + state + ", errorCode = " + errorCode);
            // State -1 marks a failure, so the gift folder is deleted once the list ends.
            if (state == -1) {
                deleteOnFail = true;
            }
            // Moves release and advancing onto the render thread, where surfaces are created and
            // released.
            VideoRenderEngine.INSTANCE.runOnRenderThread(() -> onSurfaceDone(faceUBaseSurface));
        }

        @Override
        public int onGetFaceInfo(FaceUBaseSurface.FaceUFaceInfo[] infos, long timeStamp) {
            if (faceFindEnabled && listener != null) {
                int found = listener.getGiftFaceInfo(userId, infos, true, timeStamp);
                if (found == 0) {
                    return 0;
                }
            }

            fillFaceInfo(infos[0]);
            return 0;
        }

        @Override
        public String onGetFaceUInstructions(String event) {
            return "";
        }
    };

    /**
     * Completion callbacks for every H264 surface; the same listener also receives the failures
     * the play methods report themselves.
     */
    private Video2BaseSurface.Video2BaseSurfaceListener videoListener = new Video2BaseSurface.Video2BaseSurfaceListener() {

        // Same guard as the FaceU listener: a callback with null or a stale surface only advances
        // the index.
        private Unit onSurfaceDone(Video2BaseSurface sourceBaseSurface) {
            if (baseSurface != null && baseSurface == sourceBaseSurface) {
                VideoRenderEngine.INSTANCE.getRenderEngine().releaseBaseSurface(baseSurface);
                baseSurface = null;
            }
            playIndex += 1;
            playNext();
            return Unit.INSTANCE;
        }

        @Override
        public void onFirstFrame() {
        }

        @Override
        public void onVideoStateChanged(Video2BaseSurface baseSurface, int state,int error) {
            LogManagerLite.getInstance().log("GiftRenderPlayList", "gift onVideoStateChanged state = " + state + ",error=" + error);
            // Any -1 state, including the ones the play methods send on init or config errors,
            // leads to deleting the folder at the end.
            if (state == -1) {
                deleteOnFail = true;
            }
            if (state != 0) {
                new StringBuilder().append("gift show error=").append(error);
            }

            VideoRenderEngine.INSTANCE.runOnRenderThread(() -> onSurfaceDone(baseSurface));
        }
    };

    /**
     * Replaces the current surface with a FaceU one. An init failure goes through faceUListener,
     * which marks the failure and posts the advance; placement is still reported afterwards.
     */
    private void playFaceU(String path) {
        if (baseSurface != null) {
            VideoRenderEngine.INSTANCE.getRenderEngine().releaseBaseSurface(baseSurface);
            baseSurface = null;
        }

        FaceURenderBaseSurface faceURenderBaseSurface = new FaceURenderBaseSurface();
        baseSurface = faceURenderBaseSurface;
        int ret = faceURenderBaseSurface.init(path, 1, faceUListener, false, true, false);
        if (ret < 0) {
            faceUListener.onFaceUStateChanged(faceURenderBaseSurface, -1, 1000);
        }

        if (listener != null) {
            SeatRectInfo seatRectInfo = listener.getSeatRectInfo(userId);
            // In the landscape-video-in-portrait case the unscaled seat rect is sent with mode 2;
            // otherwise no rect and mode -1.
            if (seatRectInfo != null && seatRectInfo.isLandVideoPort) {
                Rect rect = seatRectInfo.getRectScale(1, 1);
                listener.onPlayItem(playIndex, VideoRenderEngine.INSTANCE.convertRect(rect, seatRectInfo.screenHeight), 2, false);
            } else {
                listener.onPlayItem(playIndex, null, -1, false);
            }
        }
    }

    private void playItem(final PlayInfo item) {
        // equals on type throws for an entry without a type; playNext catches that and skips the
        // entry.
        if (item.type.equals("full_video")) {
            playFullVideo(item.path, item.isCenter, 1);
        } else if (item.type.equals("faceu")) {
            boolean facePrepared = false;

            if (faceFindEnabled && listener != null) {
                int ret = listener.getGiftFaceInfo(userId, faceInfos, true, 0);
                if (ret == 0) {
                    if (prepareConfig(item.path)) {
                        facePrepared = true;
                        detWidth = faceInfos[0].mFaceDetWidth;
                        detHeight = faceInfos[0].mFaceDetHeight;
                        playFaceU(item.path);
                    }
                }

            }

            // If any condition fails, the fallback is played in place of this entry, or the entry
            // is skipped.
            if (!facePrepared) {
                if (item.fallback != null) {
                    playItem(item.fallback);
                } else {
                    playIndex ++;
                    playNext();
                }
            }
        } else if (item.type.equals("pointer_video")) {
            playPointVideo(item.path, item.pointTop, item.pointRight, 1);
        } else if (item.type.equals("seat_video")) {
            // 需要座位区域信息
            SeatRectInfo seatRectInfo = listener != null ? listener.getSeatRectInfo(userId): null;
            // Without seat data the item is skipped even if it has a fallback. An invalid or
            // missing user rect uses the fallback when one exists; without one the seat video
            // still plays.
            if (seatRectInfo != null) {
                if (!seatRectInfo.userRectValid && item.fallback != null) {
                    playItem(item.fallback);
                } else if (seatRectInfo.notFindUserRect && item.fallback != null) {
                    playItem(item.fallback);
                } else {
                    playSeatVideo(item.path, 1, seatRectInfo, item.scaleX, item.scaleY);
                }
            } else {
                playIndex ++;
                playNext();
            }
        } else {
            // Unknown types are skipped by moving on to the next index.
            playIndex ++;
            playNext();
        }
    }

    /**
     * Recursive driver: any Throwable from playItem skips that entry. At the end, with a listener,
     * face finding is switched off, the folder is deleted after any -1 state, and onShowSuccessed
     * is reported even if items failed.
     */
    private void playNext() {
        PlayInfo info = getPlayInfo(playIndex);
        if (info != null) {
            try {
                playItem(info);
            } catch (Throwable e) {
                new StringBuilder().append("playNext: ").append(Log.getStackTraceString(e));
                playIndex ++;
                playNext();
            }
        } else {
            if (listener != null) {
                if (faceFindEnabled) {
                    try {
                        listener.setFaceFind(userId, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                if (deleteOnFail) {
                    FileUtilsLite.deleteRecursive(dir);
                    LogManagerLite.getInstance().log("GiftRenderPlayList", "playNext.playFailed,del path = " + dir);
                }
                listener.onShowSuccessed();
            }
        }
    }

    /**
     * The video comes from config.ini in the item folder. An empty path reports -200 and returns
     * without onPlayItem, while an init failure releases the surface and reports ret but still
     * reports placement.
     */
    private void playPointVideo(String path, int top, int right, final int channel) {
        if (baseSurface != null) {
            VideoRenderEngine.INSTANCE.getRenderEngine().releaseBaseSurface(baseSurface);
            baseSurface = null;
        }
        PointVideoGiftConfigInfo giftConfigInfo = new PointVideoGiftConfigInfo();
        giftConfigInfo.parse(path, readConfigIni(path));
        if (TextUtils.isEmpty(giftConfigInfo.videoPath)) {
            videoListener.onVideoStateChanged(null, -1, -200);
            return;
        }
        baseSurface = new H264VideoBaseSurface(AppEnvLite.getContext(), VideoRenderEngine.decodeOption);
        int ret = ((H264VideoBaseSurface)baseSurface).initWithFile(giftConfigInfo.videoPath, channel, videoListener);
        if (ret < 0) {
            new StringBuilder().append("h264BaseSurface.init error ").append(ret).append("   ").append(path);
            LogManagerLite.getInstance().log("GiftRenderPlayList", "playVideoGift.init error " + ret + "   " + path);
            VideoRenderEngine.INSTANCE.getRenderEngine().releaseBaseSurface(baseSurface);
            baseSurface = null;
            videoListener.onVideoStateChanged(null, -1, ret);
        }

        if (listener!= null) {
            SeatRectInfo seatRectInfo = listener.getSeatRectInfo(userId);
            if (seatRectInfo != null && seatRectInfo.userRectValid) {
                Rect giftRect = null;

                // Face-anchored placement is used only in the "live" scene with a face found now;
                // otherwise getGiftRect anchors on the seat rect's centre.
                if (faceFindEnabled && TextUtils.equals(giftScene, "live")
                        && listener.getGiftFaceInfo(userId, faceInfos, false, 0) == 0)
                {
                    giftRect = seatRectInfo.getGiftRect(faceInfos[0], giftConfigInfo.videoWidth, giftConfigInfo.videoHeight, top, right);
                } else {
                    giftRect = seatRectInfo.getGiftRect(null, giftConfigInfo.videoWidth, giftConfigInfo.videoHeight, top, right);
                }

                if (giftRect != null) {
                    // Mode 0 with the flag set when the user is on the left, where the gift
                    // extends right of the anchor.
                    listener.onPlayItem(playIndex, VideoRenderEngine.INSTANCE.convertRect(giftRect, seatRectInfo.screenHeight), 0, !seatRectInfo.isInRight);
                } else {
                    listener.onPlayItem(playIndex, null, -1, false);
                }
            } else {
                listener.onPlayItem(playIndex, null, -1, false);
            }
        }
    }

    /**
     * Loads the video like playPointVideo, but places it over the seat rect scaled about its
     * centre, with mode 2.
     */
    private void playSeatVideo(String path, int channel, SeatRectInfo seatRectInfo, float scaleX, float scaleY) {
        if (baseSurface != null) {
            VideoRenderEngine.INSTANCE.getRenderEngine().releaseBaseSurface(baseSurface);
            baseSurface = null;
        }
        PointVideoGiftConfigInfo giftConfigInfo = new PointVideoGiftConfigInfo();
        giftConfigInfo.parse(path, readConfigIni(path));
        if (TextUtils.isEmpty(giftConfigInfo.videoPath)) {
            videoListener.onVideoStateChanged(null, -1, -200);
            return;
        }
        baseSurface = new H264VideoBaseSurface(AppEnvLite.getContext(), VideoRenderEngine.decodeOption);
        int ret = ((H264VideoBaseSurface)baseSurface).initWithFile(giftConfigInfo.videoPath, channel, videoListener);
        if (ret < 0) {
            new StringBuilder().append("h264BaseSurface.init error ").append(ret).append("   ").append(path);
            LogManagerLite.getInstance().log("GiftRenderPlayList", "playVideoGift.init error " + ret + "   " + path);
            VideoRenderEngine.INSTANCE.getRenderEngine().releaseBaseSurface(baseSurface);
            baseSurface = null;
            videoListener.onVideoStateChanged(null, -1, ret);
        }
        if(listener!= null){
            if (seatRectInfo != null) {
                scaleX = scaleX <=0.0001f ? 1 : scaleX;
                scaleY = scaleY <=0.0001f ? 1 :scaleY;
                Rect rect = seatRectInfo.getRectScale(scaleX, scaleY);
                listener.onPlayItem(playIndex, VideoRenderEngine.INSTANCE.convertRect(rect, seatRectInfo.screenHeight), 2, false);
            } else {
                listener.onPlayItem(playIndex, null, -1, false);
            }
        }
    }

    /**
     * Plays the item folder directly through initWithDir without reading config.ini; no rect is
     * sent, with mode 2 when centred and -1 otherwise.
     */
    private void playFullVideo(String path, boolean isCenter, int channel) {
        if(baseSurface!= null){
            VideoRenderEngine.INSTANCE.getRenderEngine().releaseBaseSurface(baseSurface);
            baseSurface = null;
        }
        baseSurface = new H264VideoBaseSurface(AppEnvLite.getContext(),VideoRenderEngine.decodeOption);
        int ret = ((H264VideoBaseSurface)baseSurface).initWithDir(path, channel, videoListener);
        if(ret < 0){
            new StringBuilder().append("h264BaseSurface.init error ").append(ret).append("   ").append(path);
            LogManagerLite.getInstance().log("GiftRenderPlayList","playVideoGift.init error " + ret + "   " + path);
            VideoRenderEngine.INSTANCE.getRenderEngine().releaseBaseSurface(baseSurface);
            baseSurface = null;
            videoListener.onVideoStateChanged(null,-1,ret);
        }
        if(listener!=null){
            if(isCenter){
                listener.onPlayItem(playIndex, null, 2, false);
            }else{
                listener.onPlayItem(playIndex, null, -1, false);
            }
        }
    }

    /**
     * Entry point for one gift. It returns false after deleting the folder and reporting
     * onShowFailed when no scene list loads. True only means playback started; completion comes
     * later through onShowSuccessed.
     */
    @Override
    public boolean show(String dir, String userId, int width, int height, String giftName, boolean isLive, boolean enableFace) {
        this.userId = userId;

        //是否找人脸
        faceFindEnabled = enableFace;
        deleteOnFail = false;
        // Paths are built by string concatenation, so the directory must end in "/".
        this.dir = dir.endsWith("/") ? dir : dir + "/";

        // Releases a surface left from an earlier show before the lists are reloaded.
        if(baseSurface != null) {
            VideoRenderEngine.INSTANCE.getRenderEngine().releaseBaseSurface(baseSurface);
            baseSurface = null;
        }

        loadPlayList();
        if (scenePlayLists.size() <= 0) {
            if (listener != null) {
                if (enableFace) {
                    try {
                        listener.setFaceFind(userId, false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The folder is deleted only when a listener is set, since this whole branch needs
                // one.
                FileUtilsLite.deleteRecursive(this.dir);
                LogManagerLite.getInstance().log("GiftRenderPlayList", "show gifterror,del path = " + this.dir);
                listener.onShowFailed("GiftRenderPlayList_config_error");
            }
            return false;
        }

        playNext();

        return true;
    }
}
