/*
 * Shows a bottom-anchored dialog that previews a user's virtual image over a background picture,
 * with a title and an edit button. showUserImage checks the current property with VirtualConfig,
 * shows the dialog, loads the background and sets the title. It then copies uid, property, id and
 * gender from the info's current entry into fields and passes them to VirtualImageView. The edit
 * button dismisses the dialog, then opens the edit screen for a logged-in user or sends a
 * logged-out user to login.
 */
package com.bralefen.virtualimage

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.TextView
import com.engine.imageloader.FrescoImageLoader
import com.facebook.drawee.view.SimpleDraweeView
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.ActivityJumpUtils
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.StringUtilsLite
import com.bralefen.virtualimage.info.VirtualHallImageInfo
import com.bralefen.virtualimage.manager.VirtualConfig
import com.bralefen.virtualimage.view.VirtualImageView

class VirtualDialog(context: Context) : Dialog(context, R.style.tf) {
    private var virtualImageView: VirtualImageView? = null
    private var backgroundView: SimpleDraweeView? = null
    private var titleView: TextView? = null
    private var editButton: TextView? = null
    /**
     * Holds the info from the latest showUserImage call; when it is null, the background and title
     * are left untouched.
     */
    private var hallImageInfo: VirtualHallImageInfo? = null

    /**
     * These four fields are only overwritten when the info and its current entry are non-null, so
     * otherwise they keep values from an earlier call.
     */
    private var uid: String? = null
    private var property: String? = null
    private var currentId: String? = null
    private var gender: String? = null


    init {
        setContentView(R.layout.acy)
        virtualImageView = findViewById(R.id.dft)
        backgroundView = findViewById(R.id.dfr)
        titleView = findViewById(R.id.dfu)
        editButton = findViewById(R.id.dfs)
        editButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (UserUtilsLite.isLoggedIn()) {
                    dismiss()
                    EventAgentWrapper.onEvent(BaseApplication.getContext(), "MyImage_EntranceBtn_Click", "from","3")
                    VirtualEditActivity.start(getContext())
                } else {
                    // When the user is logged out and the context is not an Activity, the click
                    // does nothing and the dialog stays open.
                    if (context is Activity) {
                        dismiss()
                        ActivityJumpUtils.jumpLoginActivity(context)
                    }
                }
            }
        })
    }

    fun showUserImage(userName: String?, info: VirtualHallImageInfo?, hideButton: Boolean) {
        val currentProperty = info?.current?.property
        // Returns before show() for an unsupported property, so the dialog never appears and no
        // view changes.
        if (VirtualConfig.isUnsupported(true, currentProperty)) {
            return
        }

        super.show()

        hallImageInfo = info
        if (hallImageInfo != null) {
            // The background is requested at full screen width by 463 dp converted to pixels.
            FrescoImageLoader.getInstance().loadImage(backgroundView, hallImageInfo!!.backGroundImg, DisplayUtils.getScreenWidth(), DisplayUtils.dip2px(463f))

            var current = hallImageInfo!!.current
            if (null != current) {
                // The current user's own image gets a fixed title, others get their name
                if (TextUtils.equals(current.uid, UserUtilsLite.getUserId())) {
                    titleView?.let {
                        it.text = "我的形象"
                    }
                } else {
                    // A null name leaves the title as it was; otherwise the name is cut by
                    // StringUtilsLite.truncate with a limit of 10 before the suffix is added.
                    userName?.let {
                        titleView?.let { titleView ->
                            titleView.text = StringUtilsLite.truncate(userName, 10, true, false) + "的形象"
                        }
                    }
                }
            }
        }
        editButton?.let {
            it.visibility = if (hideButton) View.GONE else View.VISIBLE
        }
        hallImageInfo?.let {
            val current = it.current
            current?.let {
                uid = it.uid
                property = it.property
                // The id is stored in its string form because showImage takes it as a string.
                currentId = it.id.toString()
                gender = it.currentGender
            }
        }

        virtualImageView?.let {
            it.showImage(property, uid, currentId, gender, false)
        }
    }


    /**
     * Dialog calls onCreate on the first show, so the window settings take effect from
     * super.show() in showUserImage.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val window = window
        val layoutParams = window.attributes
        layoutParams.width = DisplayUtils.getScreenWidth()
        // The height is set to the screen width, which makes the window square, e.g. 1080 by 1080
        // pixels on a screen 1080 pixels wide.
        layoutParams.height = DisplayUtils.getScreenWidth()
        layoutParams.gravity = Gravity.BOTTOM
        layoutParams.windowAnimations = R.style.ek
        getWindow().attributes = layoutParams
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN or WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }
}
