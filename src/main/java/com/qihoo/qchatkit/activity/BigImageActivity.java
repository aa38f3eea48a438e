/*
 * Shows one image full screen in a zoomable view, choosing its source in onCreate: a local file
 * that exists (taken from the image cache, or else handed to an async decode task), then a remote
 * URL fetched with OkHttp, then a default drawable. A tap closes the screen and a long press opens
 * a save dialog, but both respond only after the public flag OnLongClickListenerAble_mark is set
 * to true, since it starts false. The isLongClick flag stops the tap that ends a long press from
 * closing the screen under the dialog. Saving writes the shown bitmap as a JPEG into the album
 * folder, and a finished download makes the back key return RESULT_OK.
 */
package com.qihoo.qchatkit.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.ProgressBar;

import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.dialog.SaveImageDialog;
import com.qihoo.qchatkit.task.LoadLocalBigImgTask;
import com.qihoo.qchatkit.utils.GlobalUtils;
import com.qihoo.qchatkit.utils.ImageCache;
import com.qihoo.qchatkit.utils.PathUtil;
import com.qihoo.qchatkit.view.TouchImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * It displays the original size image.<br>
 * If the image is in the local folder, it is displayed directly; otherwise it is downloaded from the server.<br>
 */
public class BigImageActivity extends BaseActivity {
    private ProgressBar loadLocalPb;
    private TouchImageView image;
    /**
     * Set only after a downloaded bitmap is shown; onBackPressed reads it to decide on RESULT_OK.
     */
    private boolean isDownloaded;
    private ProgressDialog pd;

    /**
     * Shown when no source is usable or a download fails; the "default_image" extra replaces it.
     */
    private int default_res = R.drawable.default_image;
    /**
     * Cache key for the downloaded bitmap, built by getLocalFilePath from the URL's last path
     * segment.
     */
    private String localFilePath;
    private Bitmap bitmap;

    private String localPath;
    private String remotePath;
    private SaveImageDialog saveImageDialog;
    /**
     * True from a long press until the save dialog is dismissed or a save ends; while true, taps
     * do not close the activity.
     */
    private boolean isLongClick = false;

    //外部模块控制长按响应
    public boolean OnLongClickListenerAble_mark = false;
    
    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_show_big_image);
        super.onCreate(savedInstanceState);
        image = (TouchImageView) findViewById(R.id.touchimage);
        loadLocalPb = (ProgressBar) findViewById(R.id.pb_load_local);

        default_res = getIntent().getIntExtra("default_image", R.drawable.default_image);
        // getExtras() is used without a null check, so the starting intent must carry an extras
        // bundle, though "local" and "remote" may each be missing.
        localPath = getIntent().getExtras().getString("local");
        remotePath = getIntent().getExtras().getString("remote");
        // The local path wins over the remote one only when it names a file that exists.
        if (localPath != null  && new File(localPath).exists()) {
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // The cache is keyed by the local path, and a hit is shown at once with no task
            // started.
            bitmap = ImageCache.getInstance().get(localPath);
            if (bitmap == null) {
                // The task is handed the view, the progress bar and the numbers 640 and 960, and
                // no bitmap comes back to this method.
                LoadLocalBigImgTask task = new LoadLocalBigImgTask(this, localPath, image, loadLocalPb, 640,
                        960);
                // From API 11 on, execute() runs AsyncTasks one at a time, so the thread pool
                // executor lets this decode run beside other tasks; older versions use plain
                // execute().
                if (Build.VERSION.SDK_INT > 10) {
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    task.execute();
                }
            } else {
                image.setImageBitmap(bitmap);
            }

        } else if (remotePath != null) { // 显示网络上的图片
            downloadImage(remotePath);
        } else {
            image.setImageResource(default_res);
        }
        image.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	
            	//外部模块控制是否响应关闭事件
            	if(!OnLongClickListenerAble_mark)
            		return;
            	
                // Without this check the tap that ends a long press would finish the activity
                // while the save dialog is open.
                if (!isLongClick) {
                    dismissDialog();
                    GlobalUtils.finishActivity(BigImageActivity.this);
                }
            }
        });

        image.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
            	
            	//外部模块控制是否响应长按事件
            	if(!OnLongClickListenerAble_mark)
            		return false;
            	
                isLongClick = true;
                saveImageDialog = new SaveImageDialog(BigImageActivity.this);
                saveImageDialog.setSaveDialogDismissListener(saveDialogDismissListener);
                saveImageDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        isLongClick = false;
                    }
                });
                saveImageDialog.getWindow().setGravity(Gravity.BOTTOM);
                saveImageDialog.show();
                // Returning false leaves the press unconsumed, so the isLongClick check in onClick
                // does the guarding.
                return false;
            }
        });
    }

    /**
     * Both buttons close the dialog first, and OK then saves the shown image.
     */
    private SaveImageDialog.SaveDialogDismissListener saveDialogDismissListener = new SaveImageDialog.SaveDialogDismissListener() {
        @Override
        public void onCLickOk() {
            dismissDialog();
            saveImageToMobile();
        }

        @Override
        public void onClickCancel() {
            dismissDialog();
        }
    };

    private void dismissDialog() {
        if (saveImageDialog != null && saveImageDialog.isShowing()) {
            saveImageDialog.dismiss();
        }
    }

    private void saveImageToMobile() {
        // The millisecond timestamp gives each save its own name, for example
        // capture_<millis>.jpg.
        String picPath = GlobalUtils.getAlbumFolder() + File.separator + "capture_" + System.currentTimeMillis()
                + ".jpg";
        Drawable drawable = image.getDrawable();
        // With nothing shown there is nothing to save, and isLongClick is still cleared by the
        // dialog's dismiss listener.
        if (drawable == null) {
            return;
        }
        FileOutputStream foutput = null;
        File picFile = new File(picPath);
        if (picFile.isDirectory()) {
            GlobalUtils.showToast(this, "保存失败");
            return;
        }
        try {
            foutput = new FileOutputStream(picFile);
            ((BitmapDrawable) drawable).getBitmap().compress(Bitmap.CompressFormat.JPEG, 100, foutput);
            foutput.flush();
            GlobalUtils.showToast(this, "保存成功");
            //图片截屏更新到相册
            try {
                // The media scan broadcast lets gallery apps list the new file; the file is
                // already written, so a failure here is only logged.
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                intent.setData(Uri.fromFile(picFile));
                sendBroadcast(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (IOException e) {
            GlobalUtils.showToast(this, "保存失败");
            e.printStackTrace();
        } finally {
            try {
                if (foutput != null) {
                    foutput.close();
                }
            } catch (IOException e) {
                GlobalUtils.showToast(this, "保存失败");
                e.printStackTrace();
            }
        }
        isLongClick = false;
    }

    /**
     * Maps a URL to a file in the image folder named by the text after its last slash, so
     * "a/b/c.png" gives "<imagePath>/c.png", and a string with no slash is used whole.
     */
    public String getLocalFilePath(String remoteUrl) {
        String localPath;
        if (remoteUrl.contains("/")) {
            localPath = PathUtil.getInstance().getImagePath().getAbsolutePath() + "/" + remoteUrl.substring(remoteUrl.lastIndexOf("/") + 1);
        } else {
            localPath = PathUtil.getInstance().getImagePath().getAbsolutePath() + "/" + remoteUrl;
        }
        return localPath;
    }

    /**
     * download image
     *
     * @param url
     */
    private void downloadImage(final String url) {
        // Touching outside cannot dismiss the spinner. Only a failed request, an error answer or a
        // displayed result dismisses it.
        pd = new ProgressDialog(this);
        pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pd.setCanceledOnTouchOutside(false);
        pd.show();
        // Worked out before the request so the failure callback can delete any file left at that
        // path.
        localFilePath = getLocalFilePath(url);

        try {
            // Connecting may take up to 60 seconds, while each read or write waits at most 20.
            OkHttpClient okHttpClient = new OkHttpClient.Builder()
                    .readTimeout(20, TimeUnit.SECONDS)
                    .writeTimeout(20, TimeUnit.SECONDS)
                    .connectTimeout(60, TimeUnit.SECONDS)
                    .build();
            okHttpClient.newCall(new Request.Builder().get().url(url).build()).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, final IOException e) {
                    // Callbacks run on an OkHttp background thread; onDestroy is checked here and
                    // again inside each UI runnable because the activity can be destroyed in
                    // between.
                    if (onDestroy){
                        return;
                    }
                    File file = new File(localFilePath);
                    if (file.exists() && file.isFile()) {
                        file.delete();
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (onDestroy){
                                return;
                            }
                            pd.dismiss();
                            image.setImageResource(default_res);
                        }
                    });
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    if (onDestroy){
                        // Closing the body frees the connection when the result is thrown away.
                        response.body().close();
                        return;
                    }
                    if (response.isSuccessful()) {
                        // bytes() reads the whole body and closes it, and the decode runs here,
                        // off the UI thread.
                        byte[] bytes = response.body().bytes();
                        final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (onDestroy){
                                    return;
                                }
                                DisplayMetrics metrics = new DisplayMetrics();
                                getWindowManager().getDefaultDisplay().getMetrics(metrics);
                                image.setImageBitmap(bitmap);

                                // Cached under the path that the local branch of onCreate uses as
                                // its cache key.
                                ImageCache.getInstance().put(localFilePath, bitmap);
                                isDownloaded = true;
                                if (pd != null) {
                                    pd.dismiss();
                                }
                            }
                        });
                    } else {
                        // The body is closed even though it is unused, so the connection is
                        // released.
                        response.body().close();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (onDestroy){
                                    return;
                                }
                                pd.dismiss();
                                image.setImageResource(default_res);
                            }
                        });
                    }
                }
            });
        } catch (Throwable e) {
        }
    }

    @Override
    public void onBackPressed() {
        dismissDialog();
        // Only a finished download reports RESULT_OK; otherwise the result code is left unset.
        if (isDownloaded)
            setResult(RESULT_OK);
        GlobalUtils.finishActivity(this);
    }
}
