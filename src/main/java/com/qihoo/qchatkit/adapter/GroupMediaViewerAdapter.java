/*
 * ViewPager adapter that pages through chat messages. It builds a zoomable picture page for each
 * image message and a bare video view for each video message. Video playback is left to the
 * OnItemSelectedListener. When a different page becomes primary, the listener is told either to
 * set up the video view for that message or to tear down any video. A tap on a picture page closes
 * the host Activity. A long press offers to save the image into a folder from FileUtilsLite,
 * copying the local file when one exists and loading the remote URL through Glide otherwise.
 * setData does not notify the pager by itself.
 */
package com.qihoo.qchatkit.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.engine.glide.GlideImageLoader;
import com.bralefen.baseui.R;
import com.bralefen.utils.BitmapUtilsLite;
import com.bralefen.utils.FileUtilsLite;
import com.bralefen.utils.MD5Util;
import com.bralefen.utils.StringUtilsLite;
import com.bralefen.utils.ToastUtils;
import com.qihoo.qchat.model.ImageMessageBody;
import com.qihoo.qchat.model.Message;
import com.qihoo.qchatkit.dialog.ExitGroupChatDialog;
import com.qihoo.qchatkit.view.GroupVideoView;
import com.qihoo.qchatkit.view.PictureView;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import uk.co.senab.photoview.PhotoViewAttacher;

/*
   查看图片或视频的适配器
 */
public class GroupMediaViewerAdapter extends PagerAdapter {

    private Context context;
    private LinkedList<ViewGroup> viewCache;
    private List<Message> messageList;
    /**
     * Stays -1 until a page first becomes primary. After that it holds the position last reported
     * to the listener, and it is public so callers can read it.
     */
    public int curPosition = -1;
    private OnItemSelectedListener onItemSelectedListener;

    public GroupMediaViewerAdapter(Context context) {
        this.context = context;
        viewCache = new LinkedList<ViewGroup>();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so an identity
        // comparison is enough.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int postion, Object object) {
        // Pages are removed and not kept, so scrolling back to a page builds a new view.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return messageList != null ? messageList.size() : 0;
    }

    public void setData(List<Message> messageList) {
        this.messageList = messageList;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener onItemSelectedListener) {
        this.onItemSelectedListener = onItemSelectedListener;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);

        // setPrimaryItem runs repeatedly for the same page while scrolling. The listener therefore
        // fires only when the primary position changes; moving from page 2 to page 3 fires once.
        if (curPosition == -1 || curPosition != position) {
            curPosition = position;
            // The object is the view from instantiateItem, so a video page is recognised by its
            // type. Any other page makes the listener tear down video.
            if (object instanceof GroupVideoView) {
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onInitVideoView((GroupVideoView) object, messageList.get(position));
                }
            } else {
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onDestroyVideoView();
                }
            }
        }
    }

    @Override
    public View instantiateItem(ViewGroup container, int position) {
        final Message message = messageList.get(position);
        View view = null;
        // A picture page is fully built here. A video page is only an empty GroupVideoView until
        // onInitVideoView fills it for the message.
        switch (message.getType()) {
            case IMAGE: {
                view = getPictureView(message);
                break;
            }

            case VIDEO:
                view = new GroupVideoView(context);
                break;
        }
        // Added at full size. The same view is returned as the key that isViewFromObject compares.
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return view;
    }

    public interface OnItemSelectedListener {
        void onInitVideoView(GroupVideoView videoView, Message msg);

        void onDestroyVideoView();
    }

    private PictureView getPictureView(final Message message) {
        ImageMessageBody body = (ImageMessageBody) message.getBody();
        PictureView pictureView = new PictureView(context);
        String uriString = body.getLocalUrl();
        if (!TextUtils.isEmpty(uriString)) {
            if (!uriString.startsWith("file://")) {
                uriString = "file://" + uriString;
            }

        } else {
            uriString = body.getRemoteUrl();
        }
        pictureView.setImageUri(uriString);
        pictureView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so it is not also treated as a click.
                showSaveDialog(message);
                return true;
            }
        });

        pictureView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            // A tap on the photo finishes the viewer, so context must be an Activity or the cast
            // throws ClassCastException.
            @Override
            public void onPhotoTap(View view, float v, float v1) {
                ((Activity) context).finish();
            }

            // Taps outside the photo do nothing.
            @Override
            public void onOutsidePhotoTap() {

            }
        });
        return pictureView;
    }

    /**
     * Runs the save on AsyncTask's shared thread pool, so copying or writing the file happens off
     * the main thread.
     */
    private void saveToMobile(final Message msg) {
        if (msg == null) {
            return;
        }

        final ImageMessageBody imgBody = (ImageMessageBody) msg.getBody();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // The file name comes from the MD5 of the remote URL, so saving the same image
                // again targets the same path.
                final String targetPath = FileUtilsLite.getPrimaryFolderDir() + File.separator
                        + "capture_" + MD5Util.md5(imgBody.getRemoteUrl()) + ".jpg";
                final File outFile = new File(targetPath);
                // A local file is copied as it is. If the local path is set but the file no longer
                // exists, nothing is saved, no toast is shown and the remote URL is not tried.
                if (!TextUtils.isEmpty(imgBody.getLocalUrl())) {
                    File file = new File(imgBody.getLocalUrl());
                    if (!file.exists()) {
                        return;
                    }
                    FileUtilsLite.copyFile(file, outFile);
                    FileUtilsLite.scanMediaFile(targetPath);
                    ToastUtils.showToast(context, StringUtilsLite.getString(R.string.p3));
                } else {
                    // With no local path, Glide loads the remote URL as a bitmap, and
                    // onResourceReady writes it out as JPEG.
                    GlideImageLoader.Companion.getInstance().loadBitmap(imgBody.getRemoteUrl(), context, new CustomTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            if (resource != null) {
                                // Both branches copy the bitmap with createBitmap and write the
                                // copy only if it is neither null nor recycled. The branches
                                // differ only in whether the callback arrived off the main thread.
                                if (Looper.getMainLooper() != Looper.myLooper()) {
                                    Bitmap bitmap = Bitmap.createBitmap(resource);
                                    if (bitmap == null || bitmap.isRecycled()) {
                                        return;
                                    }
                                    BitmapUtilsLite.writeBitmapJpeg(bitmap, outFile);
                                    FileUtilsLite.scanMediaFile(targetPath);
                                    ToastUtils.showToast(context, StringUtilsLite.getString(R.string.p3));
                                } else {
                                    Bitmap bitmap = Bitmap.createBitmap(resource);
                                    if (bitmap != null && !bitmap.isRecycled()) {
                                        BitmapUtilsLite.writeBitmapJpeg(bitmap, outFile);
                                        FileUtilsLite.scanMediaFile(targetPath);
                                        ToastUtils.showToast(context, StringUtilsLite.getString(R.string.p3));
                                    }
                                }
                            }
                        }

                        // No reference to the loaded bitmap is kept outside the callback, so
                        // nothing is released here.
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }
                    });
                }
            }
        });
    }

    /**
     * Reuses ExitGroupChatDialog as a confirm sheet whose confirm button reads 保存到相册, "save to
     * album". Confirming starts the save and cancelling just closes the dialog.
     */
    private void showSaveDialog(final Message message) {
        if (message == null) {
            return;
        }
        final ExitGroupChatDialog dialog = new ExitGroupChatDialog(context);
        dialog.setConfirmText("保存到相册");
        dialog.setExitDialogDismissListener(new ExitGroupChatDialog.ExitDialogDismissListener() {
            @Override
            public void onCLickOk() {
                // The dialog closes first, and the save then continues in the background without
                // blocking it.
                dialog.dismiss();
                saveToMobile(message);
            }

            @Override
            public void onClickCancel() {
                dialog.dismiss();
            }
        });
        // Gravity is set on the window before show, which places the dialog at the bottom edge of
        // the screen.
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.show();
    }
}
