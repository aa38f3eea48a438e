package com.bralefen.dynamicavatar.editor.export

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class EditorWorkspaceShareTest {

    @Test
    fun theEditorsProviderServesTheSharedOutputFile() {
        val context = ApplicationProvider.getApplicationContext<Application>()
        val workspace = EditorWorkspace.create(context)
        val output = workspace.getStaticAvatarFile().apply { writeText("frame") }

        val uri = workspace.getShareUri(context, output)

        assertEquals("com.bralefen.dynamicAvatarEditorFileProvider", uri.authority)
        assertEquals("frame", context.contentResolver.openInputStream(uri)!!.reader().readText())
    }
}
