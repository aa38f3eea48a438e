/*
 * Shows the summary screen after a personal live ends. onCreate reads the relateId and livetime
 * extras, styles the top bar, and loads the current user's avatar and verified name in a
 * coroutine. It then requests stop statistics for the room. On success, the returned description
 * list is split into rows of four, each shown as a PersonDescLayout in descContainer. On failure,
 * a single live-duration row is shown instead. When relateId is null, no request is made and the
 * container stays as laid out.
 */
package com.bralefen.personparty.activity

import android.graphics.Color
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.R
import com.bralefen.baseui.R.color
import com.bralefen.base.BaseFragmentActivity
import com.bralefen.bean.CreateAuthorBeanHelper
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.personparty.info.DescInfo
import com.bralefen.personparty.info.PersonLiveStopInfo
import com.bralefen.personparty.view.PersonDescLayout
import com.bralefen.resources.utils.Resource
import com.bralefen.utils.TimeUtils
import com.bralefen.views.GoldBorderRoundedView
import com.bralefen.views.TopBarView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class PersonalLiveFinishActivity : BaseFragmentActivity() {

    private val tag = "PersonalLiveFinishActivity"

    private var relateId: String? = null
    private var topBar: TopBarView? = null
    private var goldBorderView: GoldBorderRoundedView? = null
    private var verifiedNameView: TextView? = null
    private var descContainer: LinearLayout? = null
    /**
     * This is 0 when the extra is absent, and a value of 0 suppresses the duration row.
     */
    private var liveTime: Long? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        relateId = intent?.getStringExtra("relateId")
        liveTime = intent?.getLongExtra("livetime", 0)
        setContentView(R.layout.activity_personal_live_finish)
        topBar = findViewById(R.id.personal_live_finish_top_bar)
        topBar?.setBackgroundResource(color.top_bar_background)
        topBar?.titleView?.setTextColor(Color.WHITE)
        topBar?.titleView?.setText(R.string.personal_live_finish_title)

        topBar?.leftButton?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.top_bar_back_icon, 0, 0, 0)

        goldBorderView = findViewById(R.id.personal_live_finish_avatar)
        verifiedNameView = findViewById(R.id.personal_live_finish_name)
        descContainer = findViewById(R.id.personal_live_finish_desc_container)

        // The views are looked up first because the request callbacks write into descContainer.
        requestLiveStopInfo(relateId)
        // createFromUser runs on the default dispatcher, and the view updates switch to Main.
        GlobalScope.launch {
            val createAuthor = CreateAuthorBeanHelper.createFromUser(true)
            withContext(Dispatchers.Main) {
                goldBorderView?.let {
                    it.setData(createAuthor, null, 0, 0)
                }
                verifiedNameView?.let {
                    it.text = createAuthor.verifiedName
                }
            }
        }
    }

    private fun requestLiveStopInfo(relateId: String?) {
        if (relateId != null) {
            val listener = object : ModelRequestListener<PersonLiveStopInfo> {
                override fun onAsyncResponse(result: PersonLiveStopInfo?) {
                }

                override fun onFailure(error: HttpError?, errno: Int, msg: String?, extra: PersonLiveStopInfo?) {
                    // On failure the activity falls back to showing only the live duration,
                    // appended to whatever the container already holds.
                    addLiveTimeDesc()
                }

                override fun onResponse(response: PersonLiveStopInfo?) {
                    // A null response, base or list leaves the container untouched and does not
                    // fall back to the duration row.
                    response?.run {
                        base?.run {
                            list?.let {
                                // For example, 10 entries become chunks of 4, 4 and 2, giving
                                // three rows.
                                val descChunks = it.chunked(4)
                                showDescChunks(descChunks)
                            }
                        }
                    }
                }
            }

            val resultRequest = ModelRequest(
                    1,
                    HttpConstant.Personal.LIVE_STOP_INFO, listener
            )
            // The relateId from the intent is sent as room_id.
            resultRequest.addPostParameter("room_id", relateId)
            HttpClient.executeAsync(resultRequest)
        }
    }

    fun addLiveTimeDesc() {
        liveTime?.let {
            // A non-positive duration adds nothing. A null duration also skips the row through the
            // let.
            if (it <= 0) {
                return
            }
            val time = TimeUtils.formatDuration(it, "HH:mm:ss")
            val liveTime = listOf(DescInfo("开播时长", time))
            val descLayout = PersonDescLayout(this@PersonalLiveFinishActivity)
            // Each row is 84dp tall with a 10dp top margin and wraps its width; showDescChunks
            // uses the same sizing.
            descLayout.layoutParams =
                    ViewGroup.MarginLayoutParams(
                            ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                            Resource.dpToPx(84)
                    ).apply {
                        topMargin = Resource.dpToPx(10)
                    }
            descLayout.bindDescList(liveTime)
            descContainer?.addView(descLayout)
        }

    }

    fun showDescChunks(descChunks: List<List<DescInfo>>) {
        // Clearing first makes the rows replace any earlier content rather than stack under it.
        descContainer?.removeAllViews()
        descChunks.forEach {
            val descLayout = PersonDescLayout(this@PersonalLiveFinishActivity)
            descLayout.layoutParams =
                    ViewGroup.MarginLayoutParams(
                            ViewGroup.MarginLayoutParams.WRAP_CONTENT,
                            Resource.dpToPx(84)
                    ).apply {
                        topMargin = Resource.dpToPx(10)
                    }
            descLayout.bindDescList(it)
            descContainer?.addView(descLayout)
        }
    }
}
