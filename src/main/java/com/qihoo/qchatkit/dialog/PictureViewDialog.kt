/*
 * Shows one image across the full window and closes on any tap, on the photo or outside it. The
 * image URL given to the constructor is applied once in init. There is also a save path.
 * showSaveDialog opens a confirm dialog anchored at the bottom, whose OK button calls
 * saveToMobile. That method loads the bitmap through Glide on a pool thread, writes it as a JPEG
 * named from the URL's MD5 hash, scans the file and shows a toast.
 */
package com.qihoo.qchatkit.dialog

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.os.AsyncTask
import android.os.Looper
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager

import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.engine.glide.GlideImageLoader
import com.bralefen.base.CustomBaseDialog
import com.bralefen.utils.BitmapUtilsLite
import com.bralefen.utils.FileUtilsLite
import com.bralefen.utils.MD5Util
import com.bralefen.utils.ToastUtils
import com.qihoo.qchatkit.R
import com.qihoo.qchatkit.view.PictureView

import java.io.File

import uk.co.senab.photoview.PhotoViewAttacher

class PictureViewDialog(context: Context, themeResId: Int, url: String) : CustomBaseDialog(context, themeResId) {
    /**
     * This method and getDialogHeight both return MATCH_PARENT, so the dialog asks for the whole
     * window in both directions.
     */
    override fun getDialogWidth(): Int {
        return WindowManager.LayoutParams.MATCH_PARENT
    }

    override fun getDialogHeight(): Int {
        return WindowManager.LayoutParams.MATCH_PARENT
    }

    init {
        // The content view must be set before the lookup below, which expects iv_big_picture to be
        // in this layout.
        setContentView(R.layout.layout_group_notice_big_image)
        val mPicGroup = findViewById<PictureView>(R.id.iv_big_picture)
        mPicGroup.setImageUri(url)
        // Both callbacks dismiss, so any tap, whether on the image or beside it, closes the
        // viewer.
        mPicGroup.setOnPhotoTapListener(object : PhotoViewAttacher.OnPhotoTapListener {
            override fun onPhotoTap(view: View, x: Float, y: Float) {
                dismiss()
            }

            override fun onOutsidePhotoTap() {
                dismiss()
            }

        })

    }

    /**
     * 下载图片到手机
     */
    internal fun saveToMobile(imgUrl: String) {
        // The folder lookup and the Glide request start on AsyncTask's shared pool rather than on
        // the caller's thread.
        AsyncTask.THREAD_POOL_EXECUTOR.execute {

            val folderPath = FileUtilsLite.getPrimaryFolderDir()
            // The file name comes from the MD5 of the URL, so the same URL always maps to the same
            // capture_<hash>.jpg path.
            val path = folderPath + File.separator + "capture_" + MD5Util.md5(imgUrl) + ".jpg"
            val finalFile = File(path)
            context?.let {
                GlideImageLoader.getInstance().loadBitmap(imgUrl, it, object : CustomTarget<Bitmap>() {
                    override fun onLoadCleared(placeholder: Drawable?) {

                    }
                    override fun onResourceReady(targetBitmap: Bitmap, transition: Transition<in Bitmap>?) {
                        // Both branches do the same work; the check only tells whether the
                        // callback arrived on the main thread.
                        if (Looper.getMainLooper() != Looper.myLooper()) {
                            // If the bitmap from createBitmap is already recycled, nothing is
                            // written and no toast appears.
                            val bitmap = Bitmap.createBitmap(targetBitmap)
                            if (bitmap.isRecycled) {
                                return
                            }
                            BitmapUtilsLite.writeBitmapJpeg(bitmap, finalFile)
                            // The media scan runs only after the JPEG has been written, and the
                            // success toast comes last.
                            FileUtilsLite.scanMediaFile(path)
                            ToastUtils.show(context, "保存成功")
                        } else {
                            val bitmap = Bitmap.createBitmap(targetBitmap)
                            if (bitmap.isRecycled) {
                                return
                            }
                            BitmapUtilsLite.writeBitmapJpeg(bitmap, finalFile)
                            FileUtilsLite.scanMediaFile(path)
                            ToastUtils.show(context, "保存成功")
                        }
                    }
                })
            }
        }

    }

    /**
     * 显示保存的dialog
     */
    private fun showSaveDialog(imgUrl: String) {
        // Reuses ExitGroupChatDialog as a confirm prompt, with its button relabelled to the save
        // text.
        val exitDialog = ExitGroupChatDialog(context)
        val btn = "保存到相册"
        exitDialog.setConfirmText(btn)
        exitDialog.setExitDialogDismissListener(object : ExitGroupChatDialog.ExitDialogDismissListener() {
            override fun onCLickOk() {
                // The prompt is dismissed before the save starts, and the save then runs off the
                // UI thread.
                exitDialog.dismiss()
                saveToMobile(imgUrl)
            }
        })
        // The gravity is set before show(). The !! throws if the dialog has no window.
        val window: Window = exitDialog.window!!
        window.setGravity(Gravity.BOTTOM)
        exitDialog.show()

    }


}
