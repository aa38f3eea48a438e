package com.bralefen.musicplayer

import android.app.Application
import androidx.startup.InitializationProvider
import androidx.test.core.app.ApplicationProvider
import com.bralefen.musicplayer.api.MusicPlayerServices
import com.bralefen.musicplayer.api.OpenOutroomSongManageParams
import com.bralefen.musicplayer.outroom.OutroomSongManageActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The app's startup registers the song library's navigation, so its entry opens the library. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MusicPlayerStartupTest {

    @Test
    fun startupInstallsNavigationThatOpensTheSongLibrary() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        // Android creates the manifest's providers as the process starts; Robolectric leaves it to us
        Robolectric.setupContentProvider(InitializationProvider::class.java, "com.bralefen.androidx-startup")
        assertTrue(MusicPlayerServices.isInstalled)
        // a second install keeps the first service
        assertFalse(MusicPlayerInitializer.install())
        MusicPlayerServices.navigation.openOutroomSongManage(app, OpenOutroomSongManageParams("mine", "s1"))
        val intent = shadowOf(app).nextStartedActivity
        assertEquals(OutroomSongManageActivity::class.java.name, intent.component!!.className)
    }
}
