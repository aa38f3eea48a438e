/*
 * Keeps in-memory draft snapshots of a recorded or edited video, keyed by video ID, and turns them
 * into saved drafts or reopens editing from them. setDraftBox builds a snapshot from the render
 * view and effect widgets, writes effect, action and finger files into the record cache directory,
 * and returns the ID. doSaveDraft then copies the cover, mix, audio, clips and those files into a
 * per-ID drafts directory on a background task and saves the CameraInfo through the history
 * manager. startEditVideo launches the preview screen from either the snapshot or a saved record,
 * and doDelDraft, release and releaseAll drop entries. The clip list copied by
 * handleDraftFiles(CameraInfo, boolean) is read from the shared ToffeeDrafInfoCache, not from the
 * snapshot, so that cache must hold the current clips before either save step runs.
 */
package com.dalvalor.manager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.text.TextUtils;

import com.bralefen.GlobalFunctionsLite;
import com.bralefen.env.AppEnvLite;
import com.bralefen.localvideo.edit.ILocalVideoControlManager;
import com.bralefen.localvideo.edit.callback.ILocalVideoControlListener;
import com.bralefen.toffee.ToffeeFileUtils;
import com.bralefen.user.UserUtilsLite;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.LogUtils;
import com.qihoo.visualeffect.VideoEffectBean;
import com.dalvalor.activity.ToffeeLocalVideoPreviewActivity;
import com.dalvalor.asyctask.ToffeeParallelAsyncTask;
import com.dalvalor.cameraview.CameraRenderGLSurfaceView;
import com.dalvalor.db.CameraInfo;
import com.dalvalor.info.ToffeeDrafInfoCache;
import com.dalvalor.info.ToffeeDraftBoxSaveData;
import com.dalvalor.utils.ToffeeDialogUtil;
import com.dalvalor.utils.ToffeeObjectWriter;
import com.dalvalor.utils.ToffeeThumbUtils;
import com.dalvalor.utils.ToffeeUtils;
import com.dalvalor.view.ToffeeEffectSeekBgView;
import com.dalvalor.view.ToffeeEffectWidget;
import com.dalvalor.view.ToffeeFingerEffectWidget;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * All working state is the snapshot table, so doSaveDraft and startEditVideo find a snapshot only
 * if setDraftBox ran earlier on this same instance.
 */
public class ToffeeLocalVideoControlManager implements ILocalVideoControlManager {

    /**
     * Created lazily by getInstance and set back to null by releaseAll, so the next getInstance
     * after releaseAll returns a new manager with an empty table.
     */
    private static ToffeeLocalVideoControlManager mDraftBoxManager;

    /**
     * Snapshots keyed by video ID. Hashtable does not accept null keys, which is why every lookup
     * first checks the ID with TextUtils.isEmpty. Entries are added only by setDraftBox and
     * removed by release, doDelDraft and releaseAll.
     */
    private Hashtable<String, ToffeeDraftBoxSaveData> mDataHashtable = new Hashtable<String, ToffeeDraftBoxSaveData>();

    private String TAG = ToffeeLocalVideoControlManager.class.getSimpleName();
    private String getDraftDir(String videoID){
        String draftDir = GlobalFunctionsLite.getDocumentDir(AppEnvLite.getContext()) + "drafts/" + videoID+"/";

        File file = new File(draftDir);
        if (!file.exists()) {
            file.mkdirs();
        }
        return draftDir;
    }
    /**
     * Creates the instance on the first call and returns the same one afterwards until releaseAll
     * clears it.
     */
    public static ToffeeLocalVideoControlManager getInstance() {
        if (mDraftBoxManager == null) {
            mDraftBoxManager = new ToffeeLocalVideoControlManager();
        }
        return mDraftBoxManager;
    }

    /**
     * Starts the plugin dispatch activity by component name inside the app's own package, passing
     * the publish parameters as extras. A null activity does nothing. The from value is sent under
     * both "from" and "source", and "video_shape" is always 0.
     */
    public static void publishVideoToBralefen(Activity activity, String thumbPath, String title, ArrayList<String> labels, int picWidth, int picHeight, boolean autoSave, String savePath, String videoId, long duration, boolean goFocus, String from, int mode, boolean hideUpload) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(AppEnvLite.getPackageName(), "com.bralefen.plugin.PluginDispatchActivity"));
        intent.putExtra("type", "plugin_video");
        intent.putExtra("title", title);
        intent.putStringArrayListExtra("labels", labels);
        intent.putExtra("thumbpath", thumbPath);
        intent.putExtra("from", from);
        intent.putExtra("source", from);
        intent.putExtra("pic_width", picWidth);
        intent.putExtra("pic_height", picHeight);
        intent.putExtra("auto_save", autoSave);
        intent.putExtra("mode", mode);
        intent.putExtra("save_path", savePath);
        intent.putExtra("video_shape", 0);
        intent.putExtra("video_id", videoId);
        intent.putExtra("duration", duration);
        intent.putExtra("go_focus", goFocus);
        intent.putExtra("hide_upload", hideUpload);
        activity.startActivity(intent);
    }

    @Override
    public void doDelDraft(String videoID, ILocalVideoControlListener callback) {

        // An empty ID does nothing. Otherwise the stored record is deleted, the in-memory snapshot
        // is dropped, and a "com.bralefen.video.delete_draft" broadcast is sent. The callback is
        // never invoked on any path.
        if (!TextUtils.isEmpty(videoID)) {
            ToffeeCameraHistoryManager.getInstance().deleteByVideoId(videoID);
            release(videoID);
            Intent intent = new Intent("com.bralefen.video.delete_draft");
            AppEnvLite.getContext().sendBroadcast(intent);
        }
    }

    /**
     * There are two outcomes. A snapshot that has clips and a CameraInfo gets all of its files
     * copied into the draft directory and saved. With no snapshot, only the title and labels of an
     * existing record are updated. An empty play list, a missing CameraInfo or an exception during
     * copying gives false. The result is delivered in onPostExecute.
     */
    @Override
    @SuppressLint("StaticFieldLeak")
    public void doSaveDraft(final String videoID, final String title, final ArrayList<String> labels, final ILocalVideoControlListener callback) {

        // The snapshot is looked up before the task starts, so the background work keeps using
        // this object even if release removes it from the table meanwhile.
        final ToffeeDraftBoxSaveData saveData = !TextUtils.isEmpty(videoID) ? mDataHashtable.get(videoID) : null;

        new ToffeeParallelAsyncTask<Object, Void, Boolean>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected Boolean doInBackground(Object... params) {
                if (saveData != null && saveData.playList != null && !saveData.playList.isEmpty() && saveData.cameraInfo != null) {
                    try {
                        // The draft directory is named after cameraInfo.videoId, which setDraftBox
                        // sets to the same key it stores in the table.
                        String draftPath = getDraftDir(saveData.cameraInfo.videoId);
                        saveData.cameraInfo.mTitle = title;
                        saveData.cameraInfo.labels = ToffeeUtils.toJsonString(labels);
                        // The millisecond timestamp keeps a new cover from overwriting an earlier
                        // one in the same directory. At time 1234 the cover becomes
                        // "<draftPath>1234.jpg".
                        String imagePath = draftPath + String.valueOf(System.currentTimeMillis()) + ".jpg";
                        Bitmap firstFrameBitmap = null;
                        // The cover prepared by setDraftBox is preferred. Without it, a frame from
                        // the first clip is used, and width and height are updated only when that
                        // frame decodes. If it doesn't decode, the JPEG file is still created but
                        // stays empty.
                        if (FileUtilsLite.fileExists(saveData.mCoverPath)) {
                            FileUtilsLite.copyFile(saveData.mCoverPath,imagePath);
                        } else {
                            firstFrameBitmap = getThumbnail(saveData.playList.get(0));
                            FileOutputStream imageOs = new FileOutputStream(new File(imagePath));
                            try {
                                if (firstFrameBitmap != null) {
                                    firstFrameBitmap.compress(Bitmap.CompressFormat.JPEG, 90, imageOs);
                                    saveData.cameraInfo.mImageWidth = firstFrameBitmap.getWidth();
                                    saveData.cameraInfo.mImageHeight = firstFrameBitmap.getHeight();
                                    firstFrameBitmap.recycle();
                                }
                            } finally {
                                // The finally block closes the stream even when compress throws,
                                // and that exception then reaches the outer catch.
                                imageOs.close();
                            }
                        }

                        // The mix is copied only when the file exists. Otherwise
                        // cameraInfo.mVideoMixPath is left unchanged.
                        if (FileUtilsLite.fileExists(saveData.mVideoMixPath)) {
                            String videoMixPath = draftPath + String.valueOf(System.currentTimeMillis()) + "_mix.mp4";
                            FileUtilsLite.copyFile(saveData.mVideoMixPath, videoMixPath);
                            saveData.cameraInfo.mVideoMixPath = videoMixPath;
                        }
                        // Replaces any old fingerMagic data in the draft directory with the copy
                        // that setDraftBox had the render view write. This reads the old
                        // cameraInfo.dirs, so it must run before dirs is reassigned below.
                        String fingerDir = draftPath + "fingerMagic";
                        FileUtilsLite.deleteFile(fingerDir);
                        FileUtilsLite.copyFile(saveData.cameraInfo.dirs + "fingerMagic", fingerDir);

                        // The first clip is copied under its own name unless it already sits at
                        // that path. For example, "/cache/a.mp4" is copied to draftPath + "a.mp4".
                        File hdFile = new File(saveData.playList.get(0));
                        if (hdFile.exists()) {
                            String copyHdPath = draftPath + hdFile.getName();
                            if (!copyHdPath.equals(hdFile.getAbsolutePath())) {
                                FileUtilsLite.copyFile(saveData.playList.get(0), copyHdPath);
                            }
                        }

                        LogUtils.e("GNM673", "hdfile.getName()=" + hdFile.getName());

                        // Audio stays at its given path, or "" when none is given. When the file
                        // exists, the path is switched to a copy inside the draft directory.
                        String audioPath = TextUtils.isEmpty(saveData.mAudioPath)?"":saveData.mAudioPath;
                        if (!TextUtils.isEmpty(saveData.mAudioPath) && new File(saveData.mAudioPath).exists()) {
                            audioPath = draftPath + new File(saveData.mAudioPath).getName();
                            if (!audioPath.equals(saveData.mAudioPath)) {
                                FileUtilsLite.copyFile(saveData.mAudioPath, audioPath);
                            }
                        }
                        saveData.cameraInfo.mAudioPath = audioPath;

                        saveData.cameraInfo.mImagePath = imagePath;
                        // Music, node and record data come from the shared ToffeeDrafInfoCache,
                        // not from the snapshot, and are stored as JSON strings.
                        saveData.cameraInfo.musics = ToffeeUtils.toJsonString(ToffeeDrafInfoCache.getInstance().musics);
                        saveData.cameraInfo.nodes = ToffeeUtils.toJsonString(ToffeeDrafInfoCache.getInstance().nodes);

                        saveData.cameraInfo.records = ToffeeUtils.toJsonString(ToffeeDrafInfoCache.getInstance().records);

                        saveData.cameraInfo.userId = UserUtilsLite.getUserId();
                        saveData.cameraInfo.type = 1;

                        // Effect and action files are written only when the effect list is
                        // non-empty. A write failure is logged and does not fail the save.
                        try {
                            if (saveData.effectBeanList != null && !saveData.effectBeanList.isEmpty()) {
                                saveData.cameraInfo.effects = draftPath + "effects";
                                saveData.cameraInfo.actions = draftPath + "actions";
                                ToffeeObjectWriter.write(saveData.effectBeanList, saveData.cameraInfo.effects);
                                ToffeeObjectWriter.write(saveData.actions, saveData.cameraInfo.actions);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Particle actions are written independently of effects. Failures are
                        // again only logged.
                        try {
                            List<ToffeeEffectSeekBgView.Action> particleActionList = saveData.particleActionList;
                            if (particleActionList != null && !particleActionList.isEmpty()) {
                                saveData.cameraInfo.particleActions = draftPath + "particleActions";
                                ToffeeObjectWriter.write(saveData.particleActionList, saveData.cameraInfo.particleActions);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // dirs is switched to the draft directory only after the fingerMagic copy
                        // has used the old value. handleDraftFiles then copies the cached clips
                        // here and stores their new paths in files before the record is saved.
                        saveData.cameraInfo.dirs = draftPath;
                        handleDraftFiles(saveData.cameraInfo, true);
                        ToffeeCameraHistoryManager.getInstance().save(saveData.cameraInfo);
                        return true;

                    } catch (Exception e) {
                        // Any exception from the copy steps falls through to the final return
                        // false.
                        e.printStackTrace();
                    }
                }else if(saveData == null){
                    CameraInfo info = ToffeeCameraHistoryManager.getInstance().findByVideoId(videoID);
                    if (info == null) {
                        return false;
                    }

                    info.mTitle = title;
                    info.labels = ToffeeUtils.toJsonString(labels);
                    ToffeeCameraHistoryManager.getInstance().save(info);
                    return true;
                }
                // Reached when the snapshot lacks clips or a CameraInfo, or when copying threw.
                return false;
            }

            @Override
            protected void onPostExecute(Boolean aBoolean) {
                super.onPostExecute(aBoolean);
                // The shared dialog is dismissed before the callback runs, whatever the result.
                ToffeeDialogUtil.getInstance().dismiss();
                if(aBoolean){
                    if (callback != null) {
                        callback.onSuccess(videoID);
                    }
                }else{
                    if (callback != null) {
                        // On failure the callback gets the video ID with the fixed values 1 and 0.
                        callback.onFailed(videoID, 1,0);
                    }
                }
            }
        }.start();

    }

    @Override
    public ArrayList<String> getVideoIds() {
        ArrayList<String > ids = new ArrayList<>();

        if(mDataHashtable != null){
            Enumeration<String> e = mDataHashtable.keys();
            while (e.hasMoreElements()){
                ids.add(e.nextElement());
            }
        }

        return ids;
    }

    @Override
    public void release(String videoID) {
        if(!TextUtils.isEmpty(videoID)){
            if(mDataHashtable != null){
                mDataHashtable.remove(videoID);

            }
        }
    }

    @Override
    public void releaseAll() {
        if(mDataHashtable != null){
            mDataHashtable.clear();
        }

        if(mDraftBoxManager != null){
            mDraftBoxManager = null;
        }
    }



    /**
     * Builds or refreshes the snapshot for videoID and returns the ID, generating one when the ID
     * is empty. An existing snapshot object is reused, but its CameraInfo is always replaced.
     * pathList must be non-empty, because its first element supplies the fallback cover and the hd
     * file name.
     */
    public String setDraftBox(CameraRenderGLSurfaceView view, ToffeeFingerEffectWidget fingerSwitchEffectWidget, ToffeeEffectWidget effectSwitchEffectWidget, ArrayList<String> pathList, String videoID, String from, String mAudioPath, String mTitle, String mMusicId, String mMusicIconUri, int mMusicInitPosition, String mCoverPath, String mVideoMixPath, int mImageWidth, int mImageHeight, long mVideoDuration) {

        ToffeeDraftBoxSaveData saveData = !TextUtils.isEmpty(videoID) ? (ToffeeDraftBoxSaveData) mDataHashtable.get(videoID) : null;

        if (saveData == null) {
            saveData = new ToffeeDraftBoxSaveData();
        }

        // Each render effect becomes a VideoEffectBean: the name is mapped through getEffectType
        // and the start and end times are copied across.
        List<CameraRenderGLSurfaceView.EffectInfo> effectInfos = view.getEffectInfos();
        saveData.effectBeanList = new ArrayList<VideoEffectBean>();
        for (CameraRenderGLSurfaceView.EffectInfo info : effectInfos) {
            VideoEffectBean bean = new VideoEffectBean();
            bean.effectType = getEffectType(info.effectName);
            bean.startTimeMs = info.startTime;
            bean.endTimeMs = info.endTime;
            saveData.effectBeanList.add(bean);
        }



        saveData.particleActionList = fingerSwitchEffectWidget.getSeekBarActions();
        saveData.actions = effectSwitchEffectWidget.getActions();

        saveData.playList = pathList;
        saveData.cameraInfo = new CameraInfo();
        // If mCoverPath loads, it is used. Otherwise a thumbnail of the first clip is saved to the
        // fixed temp file "video_tmp.jpg", replacing any earlier one. mCoverPath then points there
        // even when no frame was obtained.
        Bitmap firstBitmap = !TextUtils.isEmpty(mCoverPath) ? BitmapUtilsLite.loadBitmapFromFilePath(mCoverPath) : null;

        if (firstBitmap == null) {
            firstBitmap = ToffeeThumbUtils.getVideoThumbnail(saveData.playList.get(0), 10L);
            String firstPath = ToffeeFileUtils.getTempDir() + "video_tmp.jpg";
            File coverFile = new File(firstPath);
            FileUtilsLite.deleteRecursive(coverFile);
            if (firstBitmap != null) {
                BitmapUtilsLite.saveBitmapToDisk(coverFile, firstBitmap, 90, true);
                saveData.cameraInfo.mImageWidth = firstBitmap.getWidth();
                saveData.cameraInfo.mImageHeight = firstBitmap.getHeight();
            }
            saveData.mCoverPath = firstPath;
        } else {
            saveData.mCoverPath = mCoverPath;
            // With a supplied cover, the passed-in dimensions are stored as given rather than read
            // from the loaded bitmap.
            saveData.cameraInfo.mImageWidth = mImageWidth;
            saveData.cameraInfo.mImageHeight = mImageHeight;
        }



        saveData.cameraInfo.mVideoDuration = mVideoDuration;

        if (!TextUtils.isEmpty(videoID)) {
            saveData.cameraInfo.videoId = videoID;
        } else {
            // A generated ID is the current milliseconds, plus the from value when it is
            // "video_editing_activity". For example, 1234 becomes "1234video_editing_activity", a
            // suffix that startEditVideo checks before deleting the mix file.
            saveData.cameraInfo.videoId = String.valueOf(System.currentTimeMillis());
            if("video_editing_activity".equals(from)){
                saveData.cameraInfo.videoId += from;
            }
            videoID = saveData.cameraInfo.videoId;
        }

        // An existing entry is the same object that was just modified, so it needs no re-put.
        if (!mDataHashtable.containsKey(videoID)) {
            mDataHashtable.put(videoID, saveData);
        }

        // Files are staged in the record cache directory. doSaveDraft later copies from here and
        // then rewrites dirs to the draft directory.
        saveData.cameraInfo.dirs = ToffeeRecordCheckHelper.getRecordCacheDir(AppEnvLite.getContext());

        // The old fingerMagic data is deleted first, then the render view writes its touch data to
        // the same path.
        String fingerPath = saveData.cameraInfo.dirs + "fingerMagic";
        FileUtilsLite.deleteFile(fingerPath);
        view.sendTouchInfos(fingerPath);

        // mHdFilePath is the first clip's name inside the cache directory, but nothing is copied
        // here. It stays "" when the first clip file does not exist.
        File hdfile = new File(saveData.playList.get(0));
        String hdFilePath = "";
        if (hdfile.exists()) {
            hdFilePath = saveData.cameraInfo.dirs + hdfile.getName();
        }

        // These are the same effect, action and particle writes as in doSaveDraft, but into the
        // cache directory. Failures are only logged.
        try {
            if (saveData.effectBeanList != null && !saveData.effectBeanList.isEmpty()) {
                saveData.cameraInfo.effects = saveData.cameraInfo.dirs + "effects";
                saveData.cameraInfo.actions = saveData.cameraInfo.dirs + "actions";
                ToffeeObjectWriter.write(saveData.effectBeanList, saveData.cameraInfo.effects);
                ToffeeObjectWriter.write(saveData.actions, saveData.cameraInfo.actions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            if (saveData.particleActionList != null && !saveData.particleActionList.isEmpty()) {
                saveData.cameraInfo.particleActions = saveData.cameraInfo.dirs + "particleActions";
                ToffeeObjectWriter.write(saveData.particleActionList, saveData.cameraInfo.particleActions);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Copies the clips listed in ToffeeDrafInfoCache into the cache directory and records
        // their paths in cameraInfo.files.
        handleDraftFiles(saveData.cameraInfo, true);
        // Audio and mix paths are kept on the snapshot so that doSaveDraft can copy those files
        // later.
        saveData.mAudioPath = mAudioPath;

        saveData.mVideoMixPath = mVideoMixPath;
        saveData.cameraInfo.mHdFilePath = hdFilePath;
        saveData.cameraInfo.mTitle = mTitle;
        saveData.cameraInfo.mMusicId = mMusicId;
        // The render view's inverse flag is stored as 1 or 0.
        saveData.cameraInfo.isInverse = view.isInverse() ? 1 : 0;
        saveData.cameraInfo.mMusicIconUri = mMusicIconUri;
        saveData.cameraInfo.musicInitPosition = mMusicInitPosition;
        saveData.cameraInfo.mAudioPath = mAudioPath;
        saveData.cameraInfo.mImagePath = saveData.mCoverPath;
        saveData.cameraInfo.userId = UserUtilsLite.getUserId();
        saveData.cameraInfo.type = 1;

        return videoID;
    }

    /**
     * getFrameAtTime takes microseconds, so 5 asks for a frame at the very start of the clip. Any
     * failure yields null, and the retriever is released in every case.
     */
    private Bitmap getThumbnail(String videoPath) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = null;
        try {
            retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            bitmap = retriever.getFrameAtTime(5);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(retriever != null){
                try {
                    retriever.release();
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

        }
        return bitmap;
    }

    /**
     * Returns true when a stored record has the same hd file name, the same files JSON and the
     * same music ID. An empty hd path or an empty history gives false.
     */
    private boolean isSaved(CameraInfo info) {
        if(TextUtils.isEmpty(info.mHdFilePath)){
            return false;
        }
        String hdName = new File(info.mHdFilePath).getName();
        ArrayList<CameraInfo> l = ToffeeCameraHistoryManager.getInstance().getAll();

        if(l.size() == 0){
            return false;
        }

        for (CameraInfo i : l) {
            String currentName = new File(i.mHdFilePath).getName();
            if(currentName.equals(hdName) && TextUtils.equals(info.files, i.files) && TextUtils.equals(i.mMusicId, info.mMusicId)){
                return true;
            }
        }
        return false;
    }

    /**
     * Maps a render effect name to its effect type. Any name not listed here maps to NORMAL.
     */
    private VideoEffectBean.EFFECT_TYPE getEffectType(String name) {


        VideoEffectBean.EFFECT_TYPE type = VideoEffectBean.EFFECT_TYPE.NORMAL;
        switch (name) {
            case "Stretch":
                type = VideoEffectBean.EFFECT_TYPE.ROTZOOM;
                break;
            case "Eglow":
                type = VideoEffectBean.EFFECT_TYPE.EDGE_GLOW;
                break;
            case "终极变色":
                type = VideoEffectBean.EFFECT_TYPE.RGB_SHIFT;
                break;
            case "动感分屏":
                type = VideoEffectBean.EFFECT_TYPE.PATTEN;
                break;
            case "凌波微步":
                type = VideoEffectBean.EFFECT_TYPE.AFTER_IMAGE;
                break;

            case "炫酷转动":
                type = VideoEffectBean.EFFECT_TYPE.MOVE_PATTEN;
                break;
            case "空间隧道":
                type = VideoEffectBean.EFFECT_TYPE.ZOOM_BLUR;
                break;
            case "虚拟镜像":
                type = VideoEffectBean.EFFECT_TYPE.MIRROR_LR;
                break;
            case "燥起来":
                type = VideoEffectBean.EFFECT_TYPE.COLOR_FLASH;
                break;
            case "灵魂摆动":
                type = VideoEffectBean.EFFECT_TYPE.TRIPLE_SCALE;
                break;
        }
        return type;
    }


    @Override
    public void startEditVideo(String videoID, String title, ArrayList<String> labels, String from, boolean go_focus, boolean need_hide_upload_feature) {
        // An empty ID returns without launching anything.
        if (TextUtils.isEmpty(videoID)) {
            return;
        }
        ToffeeDraftBoxSaveData saveData = !TextUtils.isEmpty(videoID) ? (ToffeeDraftBoxSaveData) mDataHashtable.get(videoID) : null;

        if (saveData != null) {
            CameraInfo info = saveData.cameraInfo;
            if (info == null) {
                return;
            }
            ToffeeDrafInfoCache cache = ToffeeDrafInfoCache.getInstance();
            // The shared cache receives the snapshot's play list and the CameraInfo, and the
            // preview screen is launched with the same list and info as extras.
            cache.hdFilePaths = saveData.playList;

            Intent intent = new Intent(AppEnvLite.getContext(), ToffeeLocalVideoPreviewActivity.class);
            intent.putExtra("source_from", "draft_activity");
            intent.putExtra("from", from);
            intent.putExtra("go_focus", go_focus);
            intent.putExtra("hide_upload", need_hide_upload_feature);
            intent.putExtra("title", title);
            intent.putStringArrayListExtra("labels", labels);
            intent.putStringArrayListExtra("pathlist", saveData.playList);
            intent.putExtra("key_data", info);
            // NEW_TASK is required because the activity is started from the application context
            // rather than from an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!TextUtils.isEmpty(UserUtilsLite.getUserId())) {
                intent.putExtra("UserId", UserUtilsLite.getUserId());
            }
            cache.putCache(info);
            AppEnvLite.getContext().startActivity(intent);

            // After launching from a snapshot, the mix file is deleted unless the ID carries the
            // "video_editing_activity" suffix that setDraftBox adds.
            if(!TextUtils.isEmpty(videoID) && !videoID.contains("video_editing_activity")) {
                FileUtilsLite.deleteFile(saveData.mVideoMixPath);
            }
        }else{
            // For a saved draft, the stored clips are copied into the record cache directory and
            // that list is used. If the list is empty, it falls back to the single mHdFilePath.
            CameraInfo info = ToffeeCameraHistoryManager.getInstance().findByVideoId(videoID);
            if(info == null){
                return;
            }
            ArrayList<String> pathlist = new ArrayList<>();
            ToffeeDrafInfoCache cache = ToffeeDrafInfoCache.getInstance();
            cache.hdFilePaths = handleDraftFiles(info.files);
            pathlist.addAll(cache.hdFilePaths);
            if(pathlist.isEmpty()){
                pathlist.add(info.mHdFilePath);
            }

            Intent intent = new Intent(AppEnvLite.getContext(), ToffeeLocalVideoPreviewActivity.class);
            intent.putExtra("source_from", "draft_activity");
            intent.putExtra("from", from);
            intent.putExtra("go_focus", go_focus);
            intent.putExtra("hide_upload", need_hide_upload_feature);
            intent.putExtra("title", title);
            intent.putStringArrayListExtra("labels", labels);
            intent.putStringArrayListExtra("pathlist",pathlist);
            intent.putExtra("key_data", info);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            if (!TextUtils.isEmpty(UserUtilsLite.getUserId())) {
                intent.putExtra("UserId", UserUtilsLite.getUserId());
            }
            cache.putCache(info);
            AppEnvLite.getContext().startActivity(intent);
        }
    }

    // Copies the stored clips of a draft into the record cache directory and returns their new paths.
    private ArrayList<String> handleDraftFiles(String draftFiles) {
        // A null list from toStringList gives an empty result. For example, "/sd/drafts/9/a.mp4",
        // which is outside cacheDir, is copied to cacheDir + "a.mp4" and that new path is
        // returned.
        String cacheDir = ToffeeRecordCheckHelper.getRecordCacheDir(AppEnvLite.getContext());
        ArrayList<String> filelist = ToffeeUtils.toStringList(draftFiles);

        ArrayList<String> files = new ArrayList<>();
        if (filelist != null) {
            for (String file : filelist) {
                // This is a substring test, so any path that contains cacheDir anywhere is kept as
                // is and not copied.
                if (file.contains(cacheDir)) {
                    files.add(file);
                } else {
                    String path = cacheDir + file.substring(file.lastIndexOf("/") + 1);
                    if (!TextUtils.isEmpty(file) && !file.equals(path)) {
                        FileUtilsLite.copyFile(file, path);
                    }
                    files.add(path);
                }
            }
        }
        return files;
    }

    // Puts the cached clips into the draft's directory and records their paths on the draft info.
    private void handleDraftFiles(CameraInfo info, boolean copy) {

        // The clips are read from the shared cache, not from info, so info.dirs must already be
        // set. Paths that contain info.dirs are kept; the rest are copied when copy is true and
        // moved when it is false.
        ArrayList<String> filelist = ToffeeDrafInfoCache.getInstance().hdFilePaths;

        ArrayList<String> files = new ArrayList<>();
        if (filelist != null) {
            for (String file : filelist) {
                if (file.contains(info.dirs)) {
                    files.add(file);
                } else {
                    // For example, "/cache/rec/b.mp4" with dirs "/doc/drafts/7/" becomes
                    // "/doc/drafts/7/b.mp4".
                    String name = file.substring(file.lastIndexOf("/") + 1);
                    String path = info.dirs + name;
                    if (!TextUtils.isEmpty(file) && !file.equals(path)) {
                        if(!copy){
                            ToffeeFileUtils.moveFile(file, path);
                        } else {
                            FileUtilsLite.copyFile(file, path);
                        }
                    }
                    files.add(path);
                }
            }
        }

        // info.files is overwritten on every call. A null cache list stores the JSON form of an
        // empty list.
        info.files = ToffeeUtils.toJsonString(files);

    }

}
