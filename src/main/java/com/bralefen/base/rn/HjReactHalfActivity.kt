/*
 * Shows a React Native page as a bottom sheet over a tinted backdrop, where a tap on the backdrop
 * closes the activity. The activity also forwards some EventBus events to JavaScript. openFromUrl
 * merges URL values, a params map and a JSON withDic object into one Bundle for launch. onCreate
 * sizes the sheet from that bundle's ratio and tints the window from bgAlpha. It then moves the
 * existing content view into the FrameLayout held in contentLayout, which the focus handler later
 * resizes.
 */
package com.bralefen.base.rn

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import androidx.compose.runtime.internal.StabilityInferred
import com.facebook.react.bridge.Arguments
import com.facebook.react.modules.core.DeviceEventManagerModule
import com.bralefen.base.HJCommonUtils
import com.bralefen.main.focus.event.InputFocusEvent
import com.bralefen.main.focus.event.MusicKtvEvent
import com.bralefen.main.focus.event.PurchaseSubscriptionEvent
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import org.json.JSONException
import org.json.JSONObject

@StabilityInferred(parameters = 0)
class HjReactHalfActivity : HjReactActivity() {

    /**
     * This stays null until onCreate finds a child in the content view. The focus handler skips
     * resizing while it is null.
     */
    private var contentLayout: FrameLayout? = null
    companion object {
        fun openFromUrl(context: Context, url: String, params: Map<String, String>) {
            val uri = Uri.parse(url)

            val pageName = uri.getQueryParameter("pageName")
            val bundleKey = uri.getQueryParameter("bundleKey") ?: "NativePage"
            val hideLoadingView = uri.getQueryParameter("hideLoadingView")
            val useLoading = (hideLoadingView == "1").not()
            val bgAlpha = uri.getQueryParameter("bgAlpha") ?: "0"

            if (pageName != null) {
                val initBundle = Bundle()

                // Values are layered in three passes: query parameters, then params, then the keys
                // inside withDic. A later putString for the same key replaces the earlier one, and
                // the raw withDic string also stays in the bundle.
                uri.queryParameterNames?.forEach {
                    initBundle.putString(it, uri.getQueryParameter(it))
                }
                params.entries.forEach {
                    initBundle.putString(it.key, it.value)
                }
                //解析withDic并放入initBundle
                uri.getQueryParameter("withDic")?.let {
                    if (it.isNotEmpty()) {
                        try {
                            val jsonObject = JSONObject(it)
                            val keys = jsonObject.keys()
                            keys.forEach {key->
                                val value = jsonObject.optString(key)
                                // An empty value is stored as null, so the key is present but
                                // holds no string.
                                val valueString = if(value.isEmpty()) null else value
                                initBundle.putString(key,valueString)
                            }
                        } catch (e: JSONException) {
                            // Malformed JSON is only printed. Values from the earlier passes stay
                            // in the bundle, and the launch still happens.
                            e.printStackTrace()
                        }
                    }
                }

                launch(context, pageName, bundleKey, initBundle, useLoading = useLoading, bgAlpha = bgAlpha)
            }
        }

        @JvmOverloads
        fun launch(context: Context, page: String, bundleKey: String, initBundle: Bundle, useLoading: Boolean, loadingBg: String = "",bgAlpha:String) {
            val intent = Intent(context, HjReactHalfActivity::class.java).apply {
                putExtra("page", page)
                putExtra("initBundle", initBundle)
                putExtra("bundleKey", bundleKey)
                putExtra("loadingBg", loadingBg)
                putExtra("bgAlpha", bgAlpha)
                putExtra("useLoading", useLoading)
            }
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val intent = getIntent()
        val initBundle = intent?.getBundleExtra("initBundle");
        // ratio can arrive as a query parameter, a params entry or a withDic key. When it is
        // absent or not a number, the factor is 0.45.
        val ratio = initBundle?.getString("ratio") ?: "0.45";
        var heightRatio: Float;
        heightRatio = try {
            ratio.toFloat();
        } catch (e: Exception) {
            e.printStackTrace();
            0.45f;
        }

        //底部内容高度按ratio计算
        val heightPx = HJCommonUtils.getCurrentDensity() * heightRatio;
        window?.apply {
            setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT
            )
            try {
                // bgAlpha is a 0–1 fraction turned into an alpha byte with rounding. "0.5" gives
                // 0.5 × 255 + 0.5 = 128, and "2" is clamped to 1 and gives 255. An unparsable
                // value, or the "0" default, gives a fully transparent backdrop. The local
                // heightRatio holds this fraction, not the sheet ratio.
                val bgAlpha = intent?.getStringExtra("bgAlpha") ?: "0";
                var heightRatio: Float;
                heightRatio = try {
                    bgAlpha.toFloat();
                } catch (e: Exception) {
                    e.printStackTrace();
                    0.0f;
                }
                heightRatio = heightRatio.coerceIn(0.0f, 1.0f)
                val tempRatio = (heightRatio * 255.0f);
                val bgAlphaFloat = tempRatio + 0.5f
                val bgAlphaInt:Int = bgAlphaFloat.toInt();
                val colorInt = Color.argb(bgAlphaInt.toInt(), 0, 0, 0);
                setBackgroundDrawable(ColorDrawable(colorInt))
            }catch (e:Exception){
                e.printStackTrace();
                setBackgroundDrawable(ColorDrawable(Color.parseColor("#80000000")))
            }
        }
        window?.decorView?.findViewById<ViewGroup>(android.R.id.content)?.let { layout ->
            if (layout.childCount > 0) {
                // Only the first child is moved. It must leave its parent before it can be added
                // to the new bottom-anchored FrameLayout.
                val child = layout.getChildAt(0)
                layout.removeView(child)

                contentLayout = FrameLayout(this).apply {
                    this.layoutParams = FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            heightPx.toInt(),
                            Gravity.BOTTOM
                    )
                    addView(child)
                }
                layout.addView(contentLayout);
            }
            // The listener is set even when the content view had no child. Any tap that reaches
            // this layout finishes the activity.
            layout.setOnClickListener(::finishOnClick)
        }
    }

    private fun finishOnClick(view: View) {//点击透明区域关闭
        finish()
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: InputFocusEvent?) {
        StringBuilder().append("event : ").append(event?.onFocus);
        // Only a true onFocus changes anything: the sheet grows to the 0.7 factor. A false or null
        // event leaves the current height.
        if (event?.onFocus == true) {
            val heightPx = HJCommonUtils.getCurrentDensity() * 0.7f;
            contentLayout?.let {
                it.layoutParams = FrameLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        heightPx.toInt(),
                        Gravity.BOTTOM
                )
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: PurchaseSubscriptionEvent) {
        StringBuilder().append("event : ").append(event);
        // JavaScript receives errcode, dcsn and errmsg with purchaseCallBack. With no current
        // React context, the event is dropped.
        var map = Arguments.createMap()
        map.putInt("errcode", event.errcode);
        map.putString("dcsn", event.dcsn);
        map.putString("errmsg", event.errmsg);
        var reactContext = reactNativeHost.reactInstanceManager.currentReactContext
        reactContext?.let {
            it.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit("purchaseCallBack", map);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: MusicKtvEvent) {
        StringBuilder().append("event : ").append(event);
        // This follows the same pattern for ktvCallBack, sending event, uid and data.
        var map = Arguments.createMap()
        map.putString("event", event.event);
        map.putString("uid", event.uid);
        map.putString("data", event.data);
        var reactContext = reactNativeHost.reactInstanceManager.currentReactContext
        reactContext?.let {
            it.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)?.emit("ktvCallBack", map);
        }
    }


}
