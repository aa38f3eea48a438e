/*
 * Shows contact owners as RecyclerView rows and sends taps on a row's select button to an optional
 * callback. onCreateViewHolder inflates the row layout and wraps it in the inner view holder. The
 * holder keeps the bean it last bound, so a click reports the item the row shows at that moment.
 * The callback is read when the click happens.
 */
package com.bralefen.me.im.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.qihoo.qchatkit.adapter.BaseRVAdapter
import com.bralefen.me.im.bean.ImContactOwnerBean
import com.bralefen.utils.StringUtils

class ImContactOwnersAdapter : BaseRVAdapter<ImContactOwnerBean>() {

    interface ImContactOwnersCallback {
        fun onOwnerClick(model: ImContactOwnerBean?)
    }

    var callback: ImContactOwnersCallback? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater: LayoutInflater = LayoutInflater.from(parent.context)
        val itemView: View = inflater.inflate(R.layout.item_im_contact_owner, parent, false)
        return ImContactOwnerViewHolder(itemView)
    }

    inner class ImContactOwnerViewHolder(itemView: View?) : BaseRVAdapter.BaseViewHolder<ImContactOwnerBean>(itemView), View.OnClickListener {
        private val ownerIdText: TextView? = findViewById(R.id.tv_owner_info) as TextView?;
        private val selectButton: TextView? = findViewById(R.id.tv_select_owner) as TextView?;
        private var model: ImContactOwnerBean? = null;

        override fun onClick(v: View?) {
            if (v != null && v.id == R.id.tv_select_owner) {
                callback?.onOwnerClick(model)
            }
        }

        init {
            selectButton?.setOnClickListener(this)
        }

        /**
         * Keeping the bean lets onClick report the current item after the holder is recycled; a
         * null id shows as empty and a null count as 0.
         */
        override fun setModel(newModel: ImContactOwnerBean?, position: Int) {
            model = newModel;

            // Formatted text showing the owner id and the owner's contact count
            ownerIdText?.text = StringUtils.getString(R.string.im_contact_owner_info, newModel?.ownerId?:"", newModel?.ownerContactCount?:0)
        }
    }
}
