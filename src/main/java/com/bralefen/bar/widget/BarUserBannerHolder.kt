/*
 * Builds one list item that shows a promotional banner in place of user content. The init block
 * finds the views, reads banner info from res, wires the click handlers, loads a default avatar
 * and the banner's image and button text, and then applies the starting focus layout.
 * changeContent switches between a focused layout (banner shown, item clickable) and an unfocused
 * one (only the omit text shown). onClick passes a banner tap to the listener and records an
 * event.
 */
package com.bralefen.bar.widget

import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.bar.R
import com.bralefen.bar.bean.Users
import com.bralefen.bar.manager.BarResManager
import com.bralefen.bar.widget.helper.BarBitmapHelper
import com.bralefen.env.AppEnvLite
import com.bralefen.statistics.EventAgentWrapper

class BarUserBannerHolder(view: View, res: Users.Res, userClickListener: BarUserListener, position: Int, isFocused: Boolean = false) : BarBaseUserHolder(view,res,userClickListener, position,isFocused), View.OnClickListener {
    val bannerButton: TextView
    private val omitText: TextView
    val bannerImage: SimpleDraweeView
    private val userImage: ImageView
    private val userLayout: View
    /**
     * Taken from res.bannerInfo in init. When it is null, no banner image or button text is
     * loaded, taps are ignored, and the button stays hidden even while focused.
     */
    var banner: Users.Banner? = null

    init {
        bannerButton = view.findViewById(R.id.bar_user_banner_btn) as TextView
        omitText = view.findViewById(R.id.bar_user_omit_txt) as TextView
        bannerImage = view.findViewById(R.id.bar_user_banner) as SimpleDraweeView
        userImage = view.findViewById(R.id.user_iv) as ImageView
        userLayout = view.findViewById(R.id.bar_user_layout)
        banner = this.res?.bannerInfo
        bindClickListener(userLayout)
        bannerButton.setOnClickListener(this)
        bannerImage.setOnClickListener(this)
        val defaultBitmap = BarResManager.getInstance().defaultPath
        // The avatar is set only when BarBitmapHelper calls back onBitmapLoaded.
        BarBitmapHelper.getInstance().loadBitmap(defaultBitmap, object : BarBitmapHelper.BarLoadBitmapTaskCallBack(userImage,defaultBitmap) {
            override fun onBitmapLoaded(filePath: String, bitmap: Bitmap) {
                if (userImage != null) {
                    userImage.setImageBitmap(bitmap)
                }
            }
        })
        if (banner != null) {
            FrescoImageLoader.getInstance().loadImage(bannerImage, banner!!.img)
            bannerButton.setText(banner!!.buttonText)
        }
        // isLeftVisibleArea is false here, so construction only applies the focus layout and never
        // hides the item.
        changeContent(this.isFocused, false)
    }

    override fun onClick(v: View?) {
        if (banner != null) {
            // Only taps on the banner button or banner image count, and only when banner info
            // exists.
            if (v?.id == R.id.bar_user_banner_btn || v?.id == R.id.bar_user_banner) {
                if (listener != null) {
                    listener!!.onUserClick(res!!)
                }
                EventAgentWrapper.onEvent(AppEnvLite.getContext(), "Bar_BarLobbyPage_ParticipateActivitiesClick")
            }
        }
    }

    /**
     * When isLeftVisibleArea is true, res is marked out of range and the whole item becomes
     * INVISIBLE; nothing here makes it visible again.
     */
    override fun changeContent(focus : Boolean, isLeftVisibleArea : Boolean) {
        isFocused = focus
        if(isLeftVisibleArea){
            res!!.markAsLeftOutOfRange = isLeftVisibleArea
            itemView.visibility = View.INVISIBLE
        }
        if (focus) {
            itemView.setOnClickListener(this)
            if (banner != null) {
                bannerButton.visibility = View.VISIBLE
            }
            bannerImage.visibility = View.VISIBLE
            omitText.visibility = View.GONE
        } else {
            itemView.setOnClickListener(null)
            // INVISIBLE keeps the button's space in the layout, while GONE on the image frees its
            // space.
            bannerButton.visibility = View.INVISIBLE
            bannerImage.visibility = View.GONE
            omitText.visibility = View.VISIBLE
        }
    }

    override fun onRecycled() {
    }

}
