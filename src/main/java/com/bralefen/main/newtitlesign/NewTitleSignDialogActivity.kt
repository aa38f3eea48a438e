/*
 * Shows a title-sign dialog built from NewTitleSignData, with two layouts chosen by whether it
 * opens inside a live room. In live mode the next button closes it with an exit animation, and a
 * report request is sent once on creation. Outside live mode, a close button and a card that opens
 * the data's scheme page are shown instead. start launches nothing when data is null, and onCreate
 * relies on that.
 */
package com.bralefen.main.newtitlesign

import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.engine.glide.GlideImageLoader
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.base.BaseFragmentActivity
import com.bralefen.baseui.R as BaseUiR
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.JsonRequest
import com.bralefen.network.Request.JsonRequestListener
import com.bralefen.snackbar.ActivityUtils
import com.bralefen.user.UserUtilsLite
import com.bralefen.utils.JumpUtils

import org.json.JSONObject

class NewTitleSignDialogActivity : BaseFragmentActivity() {

    companion object {
        private const val EXTRA_IN_LIVE = "extra_inLive"
        private const val EXTRA_TITLE_SIGN = "extra_title_sign"
        fun start(inLive: Boolean, data: NewTitleSignData?) {
            data?.let {
                val intent = Intent(BaseApplication.getContext(), NewTitleSignDialogActivity::class.java)
                intent.putExtra(EXTRA_IN_LIVE, inLive)
                intent.putExtra(EXTRA_TITLE_SIGN, it)
                // Needed because the activity is started from the application context rather than
                // from an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                BaseApplication.getContext().startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        showSnakBar(false)
        super.onCreate(savedInstanceState)
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.layout_new_title_sign)
        // Touching outside does not close the dialog, so only the buttons end it.
        setFinishOnTouchOutside(false)
        val inLive = intent.getBooleanExtra(EXTRA_IN_LIVE, false)
        // Throws if the activity is launched without this extra, which start never does.
        val titleSign: NewTitleSignData = intent.getParcelableExtra<NewTitleSignData>(EXTRA_TITLE_SIGN)!!
        findViewById<TextView>(R.id.tv_title).text = titleSign.title
        findViewById<TextView>(R.id.tv_content).text = titleSign.content
        findViewById<TextView>(R.id.tv_sub_content).text = titleSign.sub_content
        findViewById<TextView>(R.id.tv_bottom_content).text = titleSign.bottom_content
        GlideImageLoader.getInstance().loadImage(titleSign.default_icon, findViewById<ImageView>(R.id.iv_icon))
        val btnNext = findViewById<View>(R.id.btn_next)
        val jumpCard = findViewById<View>(R.id.jump_card)
        val btnClose = findViewById<View>(R.id.btn_close)
        // In live mode only the next button shows and the card is invisible but keeps its space.
        // Otherwise the next button keeps its space unseen, while the card and the close button
        // show. The close button is GONE in live mode, so it takes no space there.
        btnNext.visibility = if (inLive) View.VISIBLE else View.INVISIBLE
        jumpCard.visibility = if (!inLive) View.VISIBLE else View.INVISIBLE
        btnClose.visibility = if (inLive) View.GONE else View.VISIBLE
        btnClose.setOnClickListener { onCloseClick(it) }
        btnNext.setOnClickListener { closeWithTransition(inLive, it) }
        jumpCard.setOnClickListener { onSchemeClick(titleSign, it) }
        if (inLive) {
            //直播间内展示时上报
            val request = JsonRequest(1, HttpConstant.TITLE_SIGN_REPORT, object : JsonRequestListener {
                override fun onFailure(httpError: HttpError?, errno: Int, msg: String?, data: JSONObject?) {

                }

                override fun onResponse(`object`: JSONObject?) {

                }
            })
            request.addPostParameter("liveid", ActivityUtils.liveId)
            request.addPostParameter("author", ActivityUtils.authorId)
            request.addPostParameter("uid", UserUtilsLite.getUid())
            HttpClient.executeAsync(request)
        }
    }

    private fun onCloseClick(v: View) {
        finish()
    }


    private fun closeWithTransition(inLive: Boolean, v: View) {
        finish()
        if (inLive) {
            // Called after finish so the closing uses exit_anim instead of the default; 0 means no
            // enter animation for the screen beneath.
            overridePendingTransition(0, BaseUiR.anim.exit_anim)
        }
    }

    private fun onSchemeClick(signData: NewTitleSignData, v: View) {
        // Opens the page with this activity as context, before it finishes.
        JumpUtils.H5Inner.create(signData.scheme).open(this)
        finish()
    }
}
