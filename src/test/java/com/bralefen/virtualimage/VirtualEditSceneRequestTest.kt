package com.bralefen.virtualimage

import android.app.Application
import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.bralefen.virtualimage.manager.VirtualConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import java.io.File

/** The editor asks the 3D renderer for its image's scene; the scene runs only on installed units with a scene config. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class VirtualEditSceneRequestTest {
    private val units = listOf(VirtualEditActivity.EDIT_SCENE, "std_body")

    @After
    fun removeUnits() {
        units.forEach { File(VirtualConfig.getResourceDir() + it).deleteRecursively() }
    }

    private fun openEditorCover(): String {
        val intent = Intent(RuntimeEnvironment.getApplication(), VirtualEditActivity::class.java)
            .putExtra(VirtualEditActivity.EXTRA_PROPERTY, """{"imageId":"i1","imageStandard":"std_body"}""")
        val controller = Robolectric.buildActivity(VirtualEditActivity::class.java, intent).setup()
        shadowOf(Looper.getMainLooper()).idle()
        assertFalse(controller.get().isEditable())
        val cover = (VirtualEditActivity.getSceneCover(controller.get()) as TextView).text.toString()
        controller.pause().stop().destroy()
        shadowOf(Looper.getMainLooper()).idle()
        return cover
    }

    @Test
    fun editorSceneWaitsForItsUnitsAndSceneConfig() {
        assertEquals("edit resources unavailable: missing [default_scene, std_body]", openEditorCover())
        units.forEach { File(VirtualConfig.getResourceDir() + it).mkdirs() }
        assertEquals("edit scene preparation failed", openEditorCover())
    }
}
