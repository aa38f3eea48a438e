/*
 * Shows a charge-activity banner image fetched from the server and opens its linked H5 page when
 * tapped. loadBanner records which entry mode the banner is in and posts the request. The response
 * fills jumpUrl and the icon URL from either the full-screen or the half-screen block. The click
 * handler set up in initView reads fromMyAccount and jumpUrl, so a tap before a successful
 * response only sends the tracking event. Any failure, or a response with no icon, hides the whole
 * view.
 */
package com.bralefen.payment.view

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import com.engine.glide.GlideImageLoader
import com.bralefen.R
import com.bralefen.base.CustomConstraint
import com.bralefen.env.AppEnvLite
import com.bralefen.finder.Finder
import com.bralefen.finder.event.FinderEvents
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.proom.ProomStateGetter
import com.bralefen.snackbar.ActivityUtils
import com.bralefen.utils.JumpUtils
import com.lidroid.xutils.BaseBean
import org.json.JSONObject

class ChargeActivityBannerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CustomConstraint(context, attrs, defStyleAttr) {

    private var bannerImage: ImageView? = null
    /**
     * Target page for taps. It is set only by a response that carries the chosen block, so a later
     * response without that block keeps the earlier URL.
     */
    private var jumpUrl: String? = null
    /**
     * Chooses both the tracking "from" value and whether the page opens full-screen (true) or as a
     * half-screen dialog (false).
     */
    private var fromMyAccount = false

    companion object;

    override fun getLayoutId(): Int {
        return R.layout.view_charge_activity_banner
    }

    override fun initView() {
        bannerImage = findViewById(R.id.charge_activity_banner_image)
        bannerImage?.setOnClickListener {
            JSONObject().let {
                // The tracking event is sent on every tap, even when jumpUrl is still null and no
                // page opens.
                it.put("from", if (fromMyAccount) "my_hjaccount" else "topuppage_halfscreen")
                Finder.trackEventV3(FinderEvents.eventEntryClick, it)
            }
            jumpUrl?.let {
                JumpUtils.H5Inner.create(it).let {
                    it.setProomState(ProomStateGetter.getInstance().getState())
                        .setExtra(ActivityUtils.defaultContent)
                        .setLiveId(ActivityUtils.defaultTitle)
                    // From "my account" the page opens normally. Otherwise it opens as a dialog at
                    // ratio 0.75 that closes on an outside touch.
                    if (!fromMyAccount) {
                        // half screen page when not opened from "my account"
                        it.setHalfScreen(true).setDialogRatio(0.75f).setDismissOnOutside(true)
                    }
                    it.jump(AppEnvLite.getContext())
                }
            }
        }
    }

    fun loadBanner(fromMyAccount: Boolean, width: Int) {
        this.fromMyAccount = fromMyAccount
        val listener = object : ModelRequestListener<BaseBean> {
            override fun onAsyncResponse(result: BaseBean?) {}

            override fun onFailure(error: HttpError?, errno: Int, msg: String?, extra: BaseBean?) {
                "error:$errno   msg:$msg".let {
                    // Every failure path ends here, including the empty-icon case in onResponse,
                    // so the banner is never left showing a stale or blank image.
                    visibility = View.GONE
                }
            }

            override fun onResponse(response: BaseBean?) {
                response?.data?.let {
                    var activityUrl = ""
                    // Only the first element of activityList is used. A missing array, an empty
                    // array, or a missing block all leave activityUrl empty.
                    JSONObject(it).optJSONArray("activityList")?.let {
                        if (it.length() > 0) {
                            it.optJSONObject(0)?.let {
                                if (fromMyAccount) {
                                    it.optJSONObject("fullScreen")?.let {
                                        // optString returns "" for a missing key, so a block
                                        // without activityUrl clears jumpUrl to empty.
                                        jumpUrl = it.optString("activityUrl")
                                        activityUrl = it.optString("icon")
                                    }
                                } else {
                                    it.optJSONObject("halfScreen")?.let {
                                        jumpUrl = it.optString("activityUrl")
                                        activityUrl = it.optString("icon")
                                    }
                                }
                            }
                        }
                    }
                    // For example, if halfScreen is present but has no "icon", activityUrl is "".
                    // That routes to onFailure(null, -1, "", null) and hides the view.
                    if (TextUtils.isEmpty(activityUrl)) {
                        onFailure(null, -1, "", null)
                    } else {
                        // Width comes from the caller and is applied before the image loads. It is
                        // skipped if bannerImage is null, that is, if initView has not run.
                        bannerImage?.layoutParams?.width = width
                        bannerImage?.let {
                            GlideImageLoader.getInstance().loadImage(activityUrl, it)
                        }
                        setVisibility(View.VISIBLE)
                        if (!jumpUrl.isNullOrEmpty()) {
                            // getQueryParameter yields null when the URL has no "from" parameter,
                            // and that null is passed on unchanged to reportBannerShow.
                            Uri.parse(jumpUrl).getQueryParameter("from").let {
                                FinderEventsManager.reportBannerShow(AppEnvLite.getContext(), it)
                            }
                        }
                    }
                }
            }
        }
        ModelRequest(1, HttpConstant.NewUser.CHARGE_ACTIVITY, listener).apply {
            // liveId is posted only when defaultTitle is non-null and non-empty; otherwise the
            // request carries no parameters.
            ActivityUtils.defaultTitle?.let {
                if (!TextUtils.isEmpty(it)) {
                    addPostParameter("liveId", it)
                }
            }
            HttpClient.executeAsync(this)
        }
    }
}
