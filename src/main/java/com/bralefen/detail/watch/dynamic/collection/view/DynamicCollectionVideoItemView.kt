/*
 * Shows one collection entry as a clickable row with a rounded cover, an optional badge, a title
 * with clickable mentions, and a relative publish time. initView looks up the child views once,
 * and bind fills them from a DynamicWatch and keeps that item for clicks. bind asks the listener
 * which item is selected, so setListener should run before bind.
 */
package com.bralefen.detail.watch.dynamic.collection.view

import android.content.Context
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.engine.glide.GlideImageLoader
import com.bralefen.R
import com.bralefen.base.CustomConstraint
import com.bralefen.basecomponent.R as BaseComponentR
import com.bralefen.detail.watch.DynamicWatch
import com.bralefen.detail.watch.dynamic.collection.protocol.DynamicCollectionItemListener
import com.bralefen.feeds.AtPersonClickable
import com.bralefen.feeds.InjectHelper
import com.bralefen.resources.R as ResourcesR
import com.bralefen.utils.DisplayUtils
import com.bralefen.utils.TimeUtils
import com.cymenix.android.readmore.ReadMoreTextView

class DynamicCollectionVideoItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CustomConstraint(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Holds the last item passed to bind, which onClick hands to the listener; it stays null until
     * a non-null item is bound.
     */
    private var dynamic: DynamicWatch? = null

    private var listener: DynamicCollectionItemListener? = null

    private var selectedView: View? = null
    private var coverImage: ImageView? = null
    private var badgeView: ImageView? = null
    private var titleText: ReadMoreTextView? = null
    private var timeText: TextView? = null

    private fun isType4(dynamic: DynamicWatch): Boolean = dynamic.type == 4

    /**
     * Null label or mention lists become empty lists. bind passes no labels, so only mentions
     * become clickable spans.
     */
    private fun buildSpannedTitle(text: String, labels: List<String>?, mentions: List<String>?): SpannableStringBuilder {
        return AtPersonClickable.processAtPersonAndTagClickable(
            text,
            labels ?: emptyList(),
            mentions ?: emptyList(),
            DisplayUtils.getColor(ResourcesR.color.q0),
            InjectHelper.tagClickListener()
        )
    }

    override fun getLayoutId(): Int = R.layout.t5

    override fun initView() {
        setOnClickListener(this)
        selectedView = findViewById(R.id.Sc)
        coverImage = findViewById(R.id.cp)
        badgeView = findViewById(R.id.dp)
        titleText = findViewById(R.id.r30)
        val clickable = LinkMovementMethod.getInstance()
        titleText?.movementMethod = clickable
        // The title also sends its clicks here, and onClick treats its id like a tap on the whole
        // row.
        titleText?.setOnClickListener(this)
        timeText = findViewById(R.id.q30)
    }

    fun setListener(listener: DynamicCollectionItemListener?) {
        this.listener = listener
    }

    fun bind(dynamic: DynamicWatch?) {
        // A null item is ignored, and the previous content stays on screen.
        if (dynamic == null) return
        this.dynamic = dynamic
        // Highlights the item the listener currently reports as selected
        selectedView?.let {
            // TextUtils.equals counts two nulls as equal, so an item without a relateId is marked
            // selected when the listener is missing or reports no selection.
            it.isSelected = TextUtils.equals(dynamic.relateId, listener?.getSelectedRelateId())
        }
        // Without a cover view the method stops here, so the badge, title and time are not
        // updated.
        if (coverImage == null) return
        // Passes the image URL (or an empty string when it is absent), an 8 dp radius converted to
        // pixels, and the same drawable twice.
        GlideImageLoader.getInstance().loadRoundedImage(
            dynamic.image ?: "",
            coverImage!!,
            DisplayUtils.dpToPx(8f),
            BaseComponentR.drawable.c,
            BaseComponentR.drawable.c
        )
        // The badge shows only when the item's type equals 4.
        badgeView?.visibility = if (isType4(dynamic)) View.VISIBLE else View.GONE

        // Plain title first, then the version with clickable mentions
        titleText?.text = dynamic.short_title
        // If building the spans throws, the plain title set just above stays in place.
        try {
            titleText?.text = buildSpannedTitle(dynamic.short_title ?: "", null, dynamic.mentions)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // The value is multiplied from seconds to milliseconds, e.g. 1_700_000_000 becomes
        // 1_700_000_000_000, and shown as how long ago it was.
        timeText?.text = TimeUtils.formatTime(dynamic.publish_unix_time * 1000, System.currentTimeMillis())
    }

    override fun onClick(v: View?) {
        // Returns only when no view is given, since an Int id is never null.
        val id = v?.id ?: return
        if (v == this || id == R.id.r30) {
            listener?.onItemClick(dynamic, v)
        }
    }
}
