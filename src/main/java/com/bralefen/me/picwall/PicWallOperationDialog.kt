package com.bralefen.me.picwall

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.R

/**
 * The operations on one slot of the picture wall: upload a picture, take one with the camera, make
 * a picture the avatar, delete a picture. Each choice closes the dialog and goes to the listener;
 * a random pick's wall offers no avatar choice.
 */
class PicWallOperationDialog(
    context: Context,
    private val item: PicWallItem,
    private val listener: Listener,
    private val isRandom: Boolean,
    private val fromModUser: Boolean,
) : Dialog(context) {

    interface Listener {
        fun onUploadClick(picWallItem: PicWallItem)
        fun onCameraClick(picWallItem: PicWallItem)
        fun onSetAvatarClick(picWallItem: PicWallItem) {}
        fun onDeleteClick(picWallItem: PicWallItem) {}
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.addView(option(R.string.pic_wall_upload) { listener.onUploadClick(item) })
        root.addView(option(R.string.pic_wall_camera) { listener.onCameraClick(item) })
        if (item is PicWallPicture && !isRandom) {
            root.addView(option(R.string.pic_wall_set_avatar) { listener.onSetAvatarClick(item) })
        }
        if (item is PicWallPicture || (item is PicWallAvatar && !fromModUser)) {
            root.addView(option(R.string.pic_wall_delete) { listener.onDeleteClick(item) })
        }
        root.addView(option(R.string.pic_wall_cancel) {})
        setContentView(root)
    }

    private fun option(text: Int, action: () -> Unit) = TextView(context).apply {
        setText(text)
        textSize = 16f
        setPadding(48, 36, 48, 36)
        setOnClickListener {
            dismiss()
            action()
        }
    }
}
