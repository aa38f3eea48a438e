/*
 * Hosts the song library screen. It creates a SongLibraryViewModel through its production factory,
 * initializes it with the scene id from the launching intent, and shows SongLibraryRoute in a
 * full-screen ComposeView. Back finishes the activity and messages appear as toasts. onStop is
 * forwarded to the view model, and the companion start helper builds the launching intent.
 */
package com.bralefen.musicplayer.outroom

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.ViewGroup
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.compose.ui.platform.ComposeView
import com.bralefen.finder.event.FinderEventsManager
import com.bralefen.immerse.ImmerseUtil
import com.bralefen.utils.ToastUtils

class OutroomSongManageActivity : AppCompatActivity() {

    private val viewModel: SongLibraryViewModel by viewModels {
        SongLibraryViewModel.productionFactory(applicationContext)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The value is null when no usable scene id was given, because start leaves out null or
        // empty ids.
        viewModel.initialize(intent.getStringExtra(EXTRA_SCENE_ID))
        val composeView = ComposeView(this).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            setContent {
                SongLibraryRoute(
                    viewModel = viewModel,
                    onBack = { finish() },
                    onMessage = { message -> ToastUtils.showToast(message) }
                )
            }
        }
        setContentView(composeView)
        FinderEventsManager.reportSongManagePageShow()
        window?.let { ImmerseUtil.setImmerse(it, true, 0) }
    }

    override fun onStop() {
        // Passed to the view model before the platform's own stop handling.
        viewModel.onHostStopped()
        super.onStop()
    }

    companion object {
        private const val EXTRA_ENTRY = "entry"
        private const val EXTRA_SCENE_ID = "scene_id"

        fun start(
            context: Context,
            entry: String?,
            sceneId: String? = null
        ) {
            val intent = Intent(context, OutroomSongManageActivity::class.java).apply {
                putExtra(EXTRA_ENTRY, entry)
                // Null or empty ids are left out, so onCreate receives null rather than an empty
                // string.
                sceneId?.takeIf { it.isNotEmpty() }?.let {
                    putExtra(EXTRA_SCENE_ID, it)
                }
                // A context that is not an Activity can only start an activity in a new task.
                if (context !is Activity) addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }
    }
}
