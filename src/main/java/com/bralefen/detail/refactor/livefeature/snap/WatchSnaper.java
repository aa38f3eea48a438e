package com.bralefen.detail.refactor.livefeature.snap;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import com.bralefen.utils.LivingLog;
import com.bralefen.video_render.engine.TargetScreenSurface;
import com.prinono.zego.NobleInvisibleHelper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Takes a picture of the live room: the render views (bottom render, top render) are drawn first,
 * the room's view tree over them, then the share text as a caption line. The picture is written as
 * a PNG into the app's cache folder ("snap/"); {@link #getLastSnapPath()} gives it. A snap while the
 * room records, before init, or with the room cleared of its views (clear screen) draws only what is
 * left on screen. A snap for a video (isVideo) is left to the recorder and makes no picture.
 */
public class WatchSnaper {

    private static final String TAG = "WatchSnaper";

    private Activity activity;
    private ViewGroup container;
    private TargetScreenSurface targetSurface;
    private View webView;
    private TextureView topRender;
    private TextureView bottomRender;
    private NobleInvisibleHelper.InvisibleCallBack invisibleCallBack;
    private WatchSnaperListener listener;

    private String relateId = "";
    private String authorId = "";
    private String coverImage = "";
    private String tsId = "";
    private String shareTitle = "";
    private String shareContent = "";
    private String shareString = "";
    private boolean clearScreen;
    private boolean liveEnded;
    private String lastSnapPath;

    public void init(Activity activity, ViewGroup container, TargetScreenSurface targetSurface, View webView) {
        this.activity = activity;
        this.container = container;
        this.targetSurface = targetSurface;
        this.webView = webView;
    }

    public void setInvisibleCallBack(NobleInvisibleHelper.InvisibleCallBack callBack) {
        this.invisibleCallBack = callBack;
    }

    public void setSnaperListener(WatchSnaperListener listener) {
        this.listener = listener;
    }

    public void setRelateId(String relateId) {
        this.relateId = relateId == null ? "" : relateId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId == null ? "" : authorId;
    }

    public void setCoverImage(String coverImage) {
        this.coverImage = coverImage == null ? "" : coverImage;
    }

    public void setTsId(String tsId) {
        this.tsId = tsId == null ? "" : tsId;
    }

    public void setShareText(String title, String content) {
        this.shareTitle = title == null ? "" : title;
        this.shareContent = content == null ? "" : content;
    }

    public void setShareString(String shareString) {
        this.shareString = shareString == null ? "" : shareString;
    }

    public void setClearScreen(boolean clearScreen) {
        this.clearScreen = clearScreen;
    }

    public void setTopRender(TextureView topRender) {
        this.topRender = topRender;
    }

    public void setBottomRender(TextureView bottomRender) {
        this.bottomRender = bottomRender;
    }

    public String getRelateId() {
        return relateId;
    }

    public String getTsId() {
        return tsId;
    }

    public String getLastSnapPath() {
        return lastSnapPath;
    }

    public void onLiveEnd() {
        liveEnded = true;
    }

    /**
     * Forgets the room's share data, so the next room starts clean; views stay bound.
     */
    public void reset() {
        relateId = "";
        authorId = "";
        coverImage = "";
        tsId = "";
        shareTitle = "";
        shareContent = "";
        shareString = "";
        clearScreen = false;
        liveEnded = false;
    }

    public void release() {
        reset();
        activity = null;
        container = null;
        targetSurface = null;
        webView = null;
        topRender = null;
        bottomRender = null;
        listener = null;
        invisibleCallBack = null;
    }

    /**
     * Makes the picture; answers its file, or null when none was made.
     */
    public File snap(boolean isVideo, boolean fromSystem, String source) {
        if (isVideo) {
            return null;
        }
        Activity host = activity != null ? activity : (listener != null ? listener.getActivity() : null);
        if (host == null || container == null || container.getWidth() <= 0 || container.getHeight() <= 0) {
            LivingLog.i(TAG, "snap skipped: room view not laid out");
            return null;
        }
        if (listener != null && listener.isRecording()) {
            LivingLog.i(TAG, "snap skipped: recording");
            return null;
        }
        Bitmap bitmap = compose();
        File dir = new File(host.getCacheDir(), "snap");
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return null;
        }
        File file = new File(dir, "snap_" + (TextUtils.isEmpty(relateId) ? "live" : relateId) + "_"
                + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LivingLog.e(TAG, "snap write failed", e);
            return null;
        } finally {
            bitmap.recycle();
        }
        lastSnapPath = file.getAbsolutePath();
        if (invisibleCallBack != null) {
            invisibleCallBack.onInvisibleCallBack();
        }
        return file;
    }

    Bitmap compose() {
        int width = container.getWidth();
        int height = container.getHeight();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        drawRender(canvas, bottomRender);
        drawRender(canvas, topRender);
        if (!clearScreen) {
            container.draw(canvas);
            if (webView != null && webView.getParent() != container && webView.getWidth() > 0) {
                canvas.save();
                canvas.translate(webView.getLeft(), webView.getTop());
                webView.draw(canvas);
                canvas.restore();
            }
        }
        String caption = !TextUtils.isEmpty(shareString) ? shareString
                : (shareTitle + (TextUtils.isEmpty(shareContent) ? "" : " " + shareContent)).trim();
        if (!TextUtils.isEmpty(caption)) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(Color.WHITE);
            paint.setTextSize(Math.max(12f, width / 24f));
            canvas.drawText(caption, paint.getTextSize(), height - paint.getTextSize(), paint);
        }
        return bitmap;
    }

    private static void drawRender(Canvas canvas, TextureView render) {
        if (render == null || !render.isAvailable()) {
            return;
        }
        Bitmap frame = render.getBitmap();
        if (frame != null) {
            canvas.drawBitmap(frame, render.getLeft(), render.getTop(), null);
            frame.recycle();
        }
    }
}
