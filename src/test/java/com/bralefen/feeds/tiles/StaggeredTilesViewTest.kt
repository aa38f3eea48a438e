package com.bralefen.feeds.tiles

import android.app.Application
import android.content.Intent
import android.widget.LinearLayout
import com.bralefen.topic.model.category.TileBean
import com.bralefen.topic.model.category.TileTitleBean
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** A row of tiles: layout A widens the first tile, and a tile opens its schema. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class StaggeredTilesViewTest {

    private fun tile(name: String, schema: String) = TileBean().apply {
        this.schema = schema
        title = TileTitleBean().apply { text = name }
    }

    @Test
    fun layoutAWidensTheFirstTileAndATileOpensItsSchema() {
        val app = RuntimeEnvironment.getApplication()
        val view = StaggeredTilesView(app)
        view.setTiles(listOf(tile("a", "bralefen://x?id=1"), tile("b", "bralefen://y"), tile("c", "bralefen://z")), "A", "hot")

        assertEquals(3, view.childCount)
        assertEquals(2f, (view.getChildAt(0).layoutParams as LinearLayout.LayoutParams).weight)
        assertEquals(1f, (view.getChildAt(2).layoutParams as LinearLayout.LayoutParams).weight)

        view.getChildAt(1).performClick()
        val started = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, started.action)
        assertEquals("bralefen://y", started.dataString)
    }
}
