package com.bralefen.main.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.engine.glide.GlideImageLoader
import com.bralefen.R
import com.qihoo.qchatkit.adapter.BaseRVAdapter
import com.bralefen.basecomponent.R as BaseComponentR
import com.bralefen.main.view.bean.MainFloatProomShortcutBean
import com.bralefen.statistics.EventAgentWrapper
import com.bralefen.utils.StringUtils

/**
 * A RecyclerView adapter for room shortcut items, each showing an avatar and a formatted room id.
 * Each view holder keeps the model it last bound, along with a 1-based position. A click passes
 * the model to the adapter-wide listener and logs a "public_room_quickentrance" event with that
 * position.
 */
class MainFloatProomShortcutAdapter : BaseRVAdapter<MainFloatProomShortcutBean>() {
    /**
     * Set by the host; while it is null, a click only logs the statistics event.
     */
    var listener: ProomShortcutListener? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.main_float_proom_shortcut_item, parent, false)
        return ProomShortcutViewHolder(view)
    }

    inner class ProomShortcutViewHolder(itemView: View) :
        BaseViewHolder<MainFloatProomShortcutBean?>(itemView),
        View.OnClickListener {

        private var avatarView: ImageView? = null
        private var roomIdView: TextView? = null

        private var model: MainFloatProomShortcutBean? = null
        /**
         * Holds the bound position plus one, so the first item reports "1".
         */
        private var position: Int = 0

        init {
            itemView.setOnClickListener(this)
            // The views are looked up once per holder and then reused for every item it binds.
            avatarView = findViewById(R.id.proom_shortcut_avatar) as ImageView?
            roomIdView = findViewById(R.id.proom_shortcut_room_id) as TextView?
        }

        override fun setModel(model: MainFloatProomShortcutBean?, position: Int) {
            this.model = model
            this.position = position + 1

            // The `!!` throws if the layout has no avatar view; the placeholder drawable is shown
            // while the image loads.
            GlideImageLoader.getInstance().loadImage(
                model?.avatar, avatarView!!, BaseComponentR.drawable.avatar_placeholder
            )
            // Fills the string resource with the model's room_id, which is null when the model is
            // null.
            roomIdView?.text = StringUtils.getString(R.string.proom_shortcut_room_id, model?.room_id)
        }

        override fun onClick(v: View?) {
            // Passes whatever model was last bound, which may be null.
            listener?.onProomShortcutClick(model)
            // The position is sent as a string under the "from" key.
            EventAgentWrapper.onEvent(v?.context, "public_room_quickentrance", "from", "" + position)
        }
    }

    interface ProomShortcutListener {
        fun onProomShortcutClick(model: MainFloatProomShortcutBean?)
    }
}
