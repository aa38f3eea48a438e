package com.bralefen.virtualimage

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.bralefen.ogre.EditSceneCallback
import com.bralefen.ogre.Ogre3DVirtualImage
import com.bralefen.virtualimage.manager.VirtualGiftManager
import com.bralefen.views.titleBarPage
import com.bralefen.virtualpreload.VirtualResourceLoader

/**
 * The editor of the user's virtual image: its title bar and the scene area, a cover with a loading
 * view until the editor's scene is ready. Each scene request gets a callback from
 * [newSceneCallback]; a callback of an older request, or of an earlier editor screen, is dropped.
 */
class VirtualEditActivity : FragmentActivity() {

    private var sessionId = 0L
    private var requestId = 0L
    private var sceneKey: String? = null
    private var editorSession: VirtualResourceLoader.EditorSession? = null
    private var loading = false
    private var sceneReady = false
    private var errorShown = false
    private var editable = false
    private var loadingView: View? = null
    private lateinit var sceneCover: TextView
    private val sceneRenderer = Ogre3DVirtualImage()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        sessionId = ++lastSessionId
        val root = titleBarPage(this, "我的虚拟形象")
        val scene = FrameLayout(this)
        sceneCover = TextView(this).apply {
            gravity = Gravity.CENTER
            setBackgroundColor(0xFFEEF0F4.toInt())
        }
        val progress = ProgressBar(this)
        loadingView = progress
        scene.addView(sceneCover, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        scene.addView(progress, FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        progress.visibility = View.GONE
        root.addView(scene, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        setContentView(root)
        // The image opened in the editor asks the 3D renderer for its edit scene.
        VirtualGiftManager.getInstance().getPersonInfo(intent.getStringExtra(EXTRA_PROPERTY), false)?.let { image ->
            intent.getStringExtra(EXTRA_UID)?.let { image.uid = it }
            sceneRenderer.requestSingleEditWithCallback(image, EDIT_SCENE, 0L, newSceneCallback(EDIT_SCENE, null, Runnable { }))
        }
    }

    override fun onDestroy() {
        sceneRenderer.destroy()
        super.onDestroy()
    }

    /** Starts a scene request of [key] in [session]: the cover and loading view show until its callback hears the scene is ready. */
    fun newSceneCallback(key: String, session: VirtualResourceLoader.EditorSession?, onReady: Runnable): EditSceneCallback {
        requestId++
        sceneKey = key
        editorSession = session
        loading = true
        sceneReady = false
        editable = false
        errorShown = false
        sceneCover.text = ""
        sceneCover.visibility = View.VISIBLE
        loadingView?.visibility = View.VISIBLE
        return VirtualEditSceneCallback(this, sessionId, requestId, key, session, onReady)
    }

    /** Whether the scene is ready and the image can be edited. */
    fun isEditable(): Boolean = editable

    companion object {
        private var lastSessionId = 0L

        // The scene state as VirtualEditSceneCallback reads and sets it.
        @JvmStatic
        fun isCurrentScene(activity: VirtualEditActivity, sessionId: Long, requestId: Long, sceneKey: String?, session: VirtualResourceLoader.EditorSession?): Boolean =
            activity.sessionId == sessionId && activity.requestId == requestId &&
                activity.sceneKey == sceneKey && activity.editorSession === session

        @JvmStatic
        fun isActivityAlive(activity: VirtualEditActivity): Boolean = !activity.isFinishing && !activity.isDestroyed

        /** A failed scene: the loading view goes and the cover tells the reason. */
        @JvmStatic
        fun onSceneError(activity: VirtualEditActivity, errMessage: String?) {
            activity.loading = false
            activity.errorShown = true
            activity.loadingView?.visibility = View.GONE
            activity.sceneCover.text = errMessage
        }

        @JvmStatic
        fun onSceneReady(activity: VirtualEditActivity) {
            activity.sceneCover.text = ""
        }

        @JvmStatic
        fun setLoading(activity: VirtualEditActivity, loading: Boolean) {
            activity.loading = loading
        }

        @JvmStatic
        fun setErrorShown(activity: VirtualEditActivity, shown: Boolean) {
            activity.errorShown = shown
        }

        @JvmStatic
        fun setSceneReady(activity: VirtualEditActivity, ready: Boolean) {
            activity.sceneReady = ready
        }

        @JvmStatic
        fun setEditable(activity: VirtualEditActivity, editable: Boolean) {
            activity.editable = editable
        }

        @JvmStatic
        fun getLoadingView(activity: VirtualEditActivity): View? = activity.loadingView

        @JvmStatic
        fun getSceneCover(activity: VirtualEditActivity): View = activity.sceneCover

        @JvmStatic
        fun start(context: Context) {
            val intent = Intent(context, VirtualEditActivity::class.java)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /** Opens the editor on an image: its property JSON, whose it is, and whether it may be taken on. */
        @JvmStatic
        fun start(context: Context, property: String?, uid: String?, allow: Boolean) {
            val intent = Intent(context, VirtualEditActivity::class.java)
                .putExtra(EXTRA_PROPERTY, property)
                .putExtra(EXTRA_UID, uid)
                .putExtra(EXTRA_ALLOW, allow)
            if (context !is Activity) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            context.startActivity(intent)
        }

        /** The scene folder the editor shows an image in. */
        const val EDIT_SCENE = "default_scene"
        const val EXTRA_PROPERTY = "property"
        const val EXTRA_UID = "uid"
        const val EXTRA_ALLOW = "allow"
    }
}
