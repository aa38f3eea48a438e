package com.bralefen.feeds.tiles

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.snackbar.ActivityUtils
import com.bralefen.topic.model.category.TileBean
import com.bralefen.topic.model.category.TileWrapperBean
import com.engine.glide.GlideImageLoader

/**
 * A row of tiles (plaques) in a staggered feed list: each tile shows its background picture, its
 * title, subtitle and corner text in their colours, and opens its schema when tapped. The layout
 * of the row: "A" gives the first tile twice the width of the others, "B", "C" and "D" share the
 * row equally. [firstButtonName] is the tab the row is shown in.
 */
class StaggeredTilesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {

    var tiles: List<TileBean> = emptyList()
        private set

    private var firstButtonName: String? = null

    init {
        orientation = HORIZONTAL
    }

    fun setTiles(tileWrapperBeans: List<TileBean>?, layout: String?, firstButtonName: String?) {
        this.firstButtonName = firstButtonName
        tiles = tileWrapperBeans.orEmpty()
        removeAllViews()
        val gap = dp(4)
        tiles.forEachIndexed { index, tile ->
            val weight = if (layout == TileWrapperBean.Layout.A.value && index == 0) 2f else 1f
            val params = LayoutParams(0, dp(TILE_HEIGHT_DP), weight)
            if (index > 0) params.leftMargin = gap
            addView(createTile(tile), params)
        }
    }

    private fun createTile(tile: TileBean): View {
        val cell = FrameLayout(context)
        val bg = ImageView(context)
        bg.scaleType = ImageView.ScaleType.CENTER_CROP
        cell.addView(bg, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        if (!tile.bg.isNullOrEmpty()) {
            GlideImageLoader.getInstance().loadImage(tile.bg, bg)
        }
        val texts = LinearLayout(context)
        texts.orientation = VERTICAL
        texts.setPadding(dp(8), dp(8), dp(8), dp(8))
        texts.addView(text(tile.title?.text, tile.title?.color, 14f))
        texts.addView(text(tile.subtitle?.text, tile.subtitle?.color, 11f))
        cell.addView(texts)
        val corner = text(tile.corner?.text, tile.corner?.color, 10f)
        cell.addView(corner, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP or Gravity.END
        ))
        cell.setOnClickListener { open(tile) }
        return cell
    }

    private fun text(value: String?, color: String?, sizeSp: Float): TextView {
        val view = TextView(context)
        view.text = value.orEmpty()
        view.visibility = if (value.isNullOrEmpty()) View.GONE else View.VISIBLE
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
        view.setTextColor(parseColor(color))
        return view
    }

    private fun open(tile: TileBean) {
        val schema = tile.schema
        if (schema.isNullOrEmpty()) return
        val intent = ActivityUtils.redirectBralefenIntent(Intent(Intent.ACTION_VIEW, Uri.parse(schema)))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        try {
            context.startActivity(intent)
        } catch (e: Exception) {
            // No screen of this build handles the schema.
        }
    }

    private fun parseColor(color: String?): Int = try {
        if (color.isNullOrEmpty()) Color.WHITE else Color.parseColor(color)
    } catch (e: IllegalArgumentException) {
        Color.WHITE
    }

    private fun dp(value: Int): Int = (value * resources.displayMetrics.density + 0.5f).toInt()

    companion object {
        private const val TILE_HEIGHT_DP = 72
    }
}
