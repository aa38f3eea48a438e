package com.bralefen.snackbar

import android.app.Activity
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.bralefen.env.AppEnvLite

/**
 * Base of the screens that show the app's snack bars. Snack bars size themselves against
 * [getCurrentView]: the window of the app's current activity.
 */
open class SnackBarBaseActivity : AppCompatActivity() {

    companion object {
        /** Whether new screens show snack bars; every screen starts from it. */
        @JvmStatic
        fun isShowSnackBar(): Boolean = true

        /** The focus dialog was confirmed; it carries no action beyond closing. */
        @JvmStatic
        fun onFocusDialogConfirm(activity: Activity) {
        }

        /**
         * The decor view of the newest activity that is not finishing; without one, a detached view
         * on the application, which still carries the app's resources and display metrics.
         */
        @JvmStatic
        fun getCurrentView(): View {
            val context = AppEnvLite.getCurrentContext()
            if (context is Activity) {
                val decor = context.window?.decorView
                if (decor != null) {
                    return decor
                }
            }
            return View(context)
        }
    }
}
