/*
 * Opens the anchor center screen with the current user's avatar, verified name and score icon.
 * getMeAndLaunch requests the anchor profile and, once it answers, launches the screen from
 * whichever activity is current at that moment through start, which packs the three strings into
 * intent extras. On creation the activity reads those extras lazily through the key constants and
 * hands them to its view model, turning any missing value into an empty string.
 */
package com.bralefen.me

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import androidx.activity.viewModels
import androidx.fragment.app.FragmentActivity
import com.bralefen.R
import com.bralefen.base.BaseApplication
import com.bralefen.base.rn.HjReactActivity
import com.bralefen.bean.AuchorMeBean
import com.bralefen.immerse.ImmerseUtil
import com.bralefen.me.model.AnchorCenterViewModel
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.user.UserHttpManager

class AnchorCenterActivity : FragmentActivity() {

    val viewModel: AnchorCenterViewModel by viewModels()

    /**
     * Read lazily from the launching intent on first access, which happens in onCreate; it is null
     * when the extra is absent.
     */
    val url: String? by lazy {
        readUrl(this)
    }

    val nick: String? by lazy {
        readNick(this)
    }

    val scoreInfo: String? by lazy {
        readScoreInfo(this)
    }

    companion object {
        /**
         * Keys are shared by start, which writes the extras, and the read helpers, which look them
         * up.
         */
        val URL_KEY = "key_url"
        val NICK_KEY = "key_nick"
        val SCORE_INFO_KEY = "key_score_info"
        private val FANS_DATA_KEY = "key_fans_data"

        private fun readUrl(activity: AnchorCenterActivity): String? {
            return activity.intent.getStringExtra(URL_KEY)
        }

        private fun readNick(activity: AnchorCenterActivity): String? {
            return activity.intent.getStringExtra(NICK_KEY)
        }

        private fun readScoreInfo(activity: AnchorCenterActivity): String? {
            return activity.intent.getStringExtra(SCORE_INFO_KEY)
        }

        /**
         * Takes no activity, because the target is looked up only when the response arrives; if no
         * activity is current by then, nothing is launched.
         */
        fun getMeAndLaunch() {

            UserHttpManager.getInstance().requestAuchorMe(object : ModelRequestListener<AuchorMeBean> {
                override fun onAsyncResponse(auchorData: AuchorMeBean?) {}

                override fun onFailure(error: HttpError?, errno: Int, msg: String?, auchorData: AuchorMeBean?) {
                    // On failure the screen still opens, with all three values empty.
                    val activity = BaseApplication.getInstance().getWeakCurrentActivity()
                    if (activity != null) {
                        start(activity, "", "", "")
                    }
                }

                override fun onResponse(auchorData: AuchorMeBean?) {
                    // A successful response with no current activity is dropped without launching.
                    val activity = BaseApplication.getInstance().getWeakCurrentActivity() ?: return
                    val avatar = auchorData?.avatar ?: ""
                    val nick = auchorData?.verifiedName ?: ""
                    val scoreInfo = auchorData?.scoreInfoIcon ?: ""
                    // The avatar goes in as the url argument, so URL_KEY carries the avatar.
                    start(activity, avatar, nick, scoreInfo)
                    // Only a React Native host page is closed after launching
                    (activity as? HjReactActivity)?.finish()
                }

            })
        }

        fun start(context: Context, url: String, nick: String, scoreIcon: String) {
            val i = Intent(context, AnchorCenterActivity::class.java)
            i.putExtra(URL_KEY, url)
            i.putExtra(NICK_KEY, nick)
            i.putExtra(SCORE_INFO_KEY, scoreIcon)
            context.startActivity(i)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_anchor_center)
        window?.let {
            ImmerseUtil.setImmerse(it,true,Color.TRANSPARENT)
        }
        // Null extras become empty strings, so the view model gets the same input here as on the
        // failure path.
        viewModel.updateBaseInfo(url ?: "",nick ?: "",scoreInfo ?: "")
    }
}
