/*
 * Shows a React Native page in a full-screen window with a transparent background, bottom gravity
 * and the system bars hidden, and builds the intent that opens it. openFromUrl turns a URL's query
 * into a Bundle and passes it to launch. launch packs the page, bundle key, init bundle, loading
 * flag and loading background into intent extras. onCreate adjusts the window after the parent
 * activity has set itself up.
 */
package com.bralefen.base.rn

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.view.WindowInsets
import android.view.WindowInsetsController
import android.view.WindowManager
import androidx.compose.runtime.internal.StabilityInferred

@StabilityInferred(parameters = 1)
class HjReactCenterActivity : HjReactActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideSystemBars()
        window?.apply {
            attributes = attributes.apply {
                gravity = Gravity.BOTTOM
                width = WindowManager.LayoutParams.MATCH_PARENT
                height = WindowManager.LayoutParams.MATCH_PARENT
            }
            setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    private fun hideSystemBars() {
        window.statusBarColor = Color.TRANSPARENT
        window.navigationBarColor = Color.TRANSPARENT
        // Android 11 (API 30) and later use WindowInsetsController to hide the bars. Older
        // releases use the deprecated systemUiVisibility flags, which is why the else branch
        // suppresses the deprecation warning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val controller = window.insetsController
            //Hides the status bar and the navigation bar
            controller?.hide(WindowInsets.Type.statusBars() or WindowInsets.Type.navigationBars())
            //Show transient bar When the user scrolls, if you need to show the navigation bar 如需滚动呼出状态栏/导航栏，设置该属性值，依旧会被当成系统手势处理
            controller?.systemBarsBehavior =
                WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        } else {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = (
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION  /*Hide the navigation bar*/
                            or View.SYSTEM_UI_FLAG_FULLSCREEN  /*Hide the status bar*/
                            or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY /*Show transient bar When the user scrolls, if you need to show the navigation bar 如需滚动呼出状态栏/导航栏，设置该属性值，依旧会被当成系统手势处理*/
                    )
        }
    }

    companion object {
        fun openFromUrl(context: Context, url: String, params: Map<String, String>) {
            val uri = Uri.parse(url)

            val pageName = uri.getQueryParameter("pageName")
            // Without a bundleKey, the page loads from the NativePage bundle.
            val bundleKey = uri.getQueryParameter("bundleKey") ?: "NativePage"
            val hideLoadingView = uri.getQueryParameter("hideLoadingView")
            // Loading stays on unless hideLoadingView is exactly "1". For example, "true" or a
            // missing value keeps useLoading true.
            val useLoading = (hideLoadingView == "1").not()

            // A URL without pageName opens nothing, and the call returns silently.
            if (pageName != null) {
                val initBundle = Bundle()

                // Every query parameter is copied as a string, including pageName and bundleKey.
                // Entries from params are written afterward, so a params key equal to a query key
                // replaces the URL's value.
                uri.queryParameterNames?.forEach {
                    initBundle.putString(it, uri.getQueryParameter(it))
                }

                params.entries.forEach {
                    initBundle.putString(it.key, it.value)
                }

                launch(context, pageName, bundleKey, initBundle, useLoading = useLoading)
            }
        }

        @JvmOverloads
        fun launch(
            context: Context,
            page: String,
            bundleKey: String,
            initBundle: Bundle,
            useLoading: Boolean,
            loadingBg: String = ""
        ) {
            val intent = Intent(context, HjReactCenterActivity::class.java).apply {
                putExtra("page", page)
                putExtra("initBundle", initBundle)
                putExtra("bundleKey", bundleKey)
                putExtra("loadingBg", loadingBg)
                putExtra("useLoading", useLoading)
            }
            context.startActivity(intent)
        }
    }
}
