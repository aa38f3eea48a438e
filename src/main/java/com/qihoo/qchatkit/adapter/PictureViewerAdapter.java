/*
 * Supplies ViewPager pages from a shared PictureInfo list, each page a PictureView showing the
 * local file when localUrl is set and the remote URL otherwise. Tapping a picture finishes the
 * hosting activity; a long press opens a bottom dialog whose confirm starts saveToMobile on a
 * background thread. Saving copies the local file, or decodes the remote URL through Fresco and
 * writes it as JPEG, then requests a media scan and shows a toast.
 */
package com.qihoo.qchatkit.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.facebook.common.executors.CallerThreadExecutor;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.DataSource;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.datasource.BaseBitmapDataSubscriber;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.MD5Util;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.qihoo.qchat.model.PictureInfo;
import com.qihoo.qchatkit.R;
import com.qihoo.qchatkit.dialog.ExitGroupChatDialog;
import com.qihoo.qchatkit.view.PictureView;

import java.io.File;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PictureViewerAdapter extends PagerAdapter {
    /**
     * Used to build pages and dialogs and cast to Activity on photo tap, so it must be an
     * Activity.
     */
    private Context context;
    /**
     * The same list object the caller passes to setData; null until then, which getCount treats as
     * zero pages.
     */
    private List<PictureInfo> pictureInfos;

    public PictureViewerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pictureInfos != null ? pictureInfos.size() : 0;
    }

    public void setData(List<PictureInfo> urlList) {
        this.pictureInfos = urlList;
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

    @NonNull
    @Override
    public View instantiateItem(@NonNull ViewGroup container, int position) {
        PictureInfo pictureInfo = null;
        if (pictureInfos != null) {
            pictureInfo = pictureInfos.get(position);
        }

        PictureView pictureView = new PictureView(context);
        // With no data, a PictureView with no image or listeners is still added and returned.
        if (pictureInfo != null) {
            String url = pictureInfo.localUrl;
            if (TextUtils.isEmpty(url)) {
                url = pictureInfo.remoteUrl;
            } else if (!url.startsWith("file://")) {
                url = "file://" + url;
            }
            pictureView.setImageUri(url, null);

            PictureInfo finalPictureInfo = pictureInfo;
            pictureView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    showSaveDialog(finalPictureInfo);
                    return true;
                }
            });

            // Tapping the photo finishes the hosting activity; taps outside the photo do nothing.
            pictureView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
                @Override
                public void onPhotoTap(View view, float x, float y) {
                    ((Activity) context).finish();
                }

                @Override
                public void onOutsidePhotoTap() {

                }
            });
        }
        container.addView(pictureView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return pictureView;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // instantiateItem returns the view itself as the page key, so identity comparison matches
        // it and destroyItem can remove it directly.
        return view == object;
    }

    private void showSaveDialog(PictureInfo pictureInfo) {
        if (pictureInfo == null) {
            return;
        }
        // The dialog is relabelled with a save-to-album confirm text; confirm dismisses it before
        // starting the save, cancel only dismisses.
        ExitGroupChatDialog dialog = new ExitGroupChatDialog(context);
        dialog.setConfirmText("保存到相册");
        dialog.setExitDialogDismissListener(new ExitGroupChatDialog.ExitDialogDismissListener() {
            @Override
            public void onCLickOk() {
                dialog.dismiss();
                saveToMobile(pictureInfo);
            }

            @Override
            public void onClickCancel() {
                dialog.dismiss();
            }
        });
        // Gravity is set before show so the dialog appears at the bottom of the window.
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        dialog.show();
    }

    private void saveToMobile(PictureInfo pictureInfo) {
        if (pictureInfo == null) {
            return;
        }
        // File and network work runs on AsyncTask's shared pool rather than the UI thread; toasts
        // are sent from whichever thread finishes the save.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Named from the MD5 of remoteUrl, so repeat saves of one picture target the same
                // capture file, whichever source is used.
                String capturePath = FileUtilsLite.getPrimaryFolderDir() + File.separator + "capture_" + MD5Util.md5(pictureInfo.remoteUrl) + ".jpg";
                final File outFile = new File(capturePath);

                // A local copy is preferred; if its path does not exist on disk, the method
                // returns with no toast.
                if (!TextUtils.isEmpty(pictureInfo.localUrl)) {
                    File file = new File(pictureInfo.localUrl);
                    if (!file.exists()) {
                        return;
                    }

                    FileUtilsLite.copyFile(file, outFile);
                    FileUtilsLite.scanMediaFile(capturePath);
                    ToastUtils.showToast(context, StringUtilsLite.getString(R.string.picturecreate_save_success));
                } else {
                    // Without a local path, the remote URL is fetched and decoded through Fresco's
                    // image pipeline.
                    ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(Uri.parse(pictureInfo.remoteUrl))
                            .setProgressiveRenderingEnabled(true)
                            .build();

                    ImagePipeline imagePipeline = Fresco.getImagePipeline();
                    DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, context);
                    // CallerThreadExecutor runs the callbacks on the thread that delivers the
                    // result, so onNewResultImpl may run on the main thread or a background one
                    // and checks the looper to tell them apart.
                    dataSource.subscribe(new BaseBitmapDataSubscriber() {
                        @Override
                        public void onNewResultImpl(@Nullable Bitmap bitmap) {
                            // A null bitmap ends with no toast; otherwise either branch copies it,
                            // skips a null or recycled copy, writes JPEG to outFile, requests a
                            // scan and shows success.
                            if (bitmap != null) {
                                if (Looper.getMainLooper() != Looper.myLooper()) {
                                    final Bitmap newBitmap = Bitmap.createBitmap(bitmap);
                                    if (newBitmap == null || newBitmap.isRecycled()) {
                                        return;
                                    }
                                    BitmapUtilsLite.writeBitmapJpeg(newBitmap, outFile);
                                    FileUtilsLite.scanMediaFile(capturePath);
                                    ToastUtils.showToast(context, StringUtilsLite.getString(R.string.picturecreate_save_success));
                                } else {
                                    final Bitmap newBitmap = Bitmap.createBitmap(bitmap);
                                    if (newBitmap != null && !newBitmap.isRecycled()) {
                                        BitmapUtilsLite.writeBitmapJpeg(newBitmap, outFile);
                                        FileUtilsLite.scanMediaFile(capturePath);
                                        ToastUtils.showToast(context, StringUtilsLite.getString(R.string.picturecreate_save_success));
                                    }
                                }
                            }
                        }

                        @Override
                        public void onFailureImpl(DataSource dataSource) {
                            ToastUtils.showToast(context, StringUtilsLite.getString(R.string.picturecreate_save_fail));
                        }
                    }, CallerThreadExecutor.getInstance());
                }
            }
        });
    }
}
