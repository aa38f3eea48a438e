/*
 * Binds control icon beans to inflated item rows in a recycler list and forwards row taps to a
 * callback that callers set. Each view holder looks up its image and text views once. setModel
 * keeps the bean it is given. On click the holder passes that bean to the callback, but only when
 * both are set.
 */
package com.prinono.zego.linkapp.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.qihoo.qchatkit.adapter.BaseRVAdapter
import com.prinono.zego.linkapp.bean.PRoomCtrlIconBean

class PRoomCtrlIconsAdapter : BaseRVAdapter<PRoomCtrlIconBean>() {

    var pRoomCtrlIconsCallback: PRoomCtrlIconsCallback? = null


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val view = inflater.inflate(R.layout.layout_proom_ctrl_icon, parent, false)
        return CtrlItemViewHolder(view)
    }

    inner class CtrlItemViewHolder(itemView: View) : BaseViewHolder<PRoomCtrlIconBean>(itemView),
        View.OnClickListener {

        private var mModel: PRoomCtrlIconBean? = null

        private var img_ctr_icon: ImageView? = null

        private var tv_ctrl_name: TextView? = null

        init {
            itemView.setOnClickListener(this)
            img_ctr_icon = findViewById(R.id.img_ctr_icon) as ImageView?
            tv_ctrl_name = findViewById(R.id.tv_ctrl_name) as TextView?
        }

        override fun onClick(v: View?) {
            // Taps on a row with no bound bean or no callback are dropped.
            if (pRoomCtrlIconsCallback == null || mModel == null) return
            pRoomCtrlIconsCallback?.onCtrlIconClicked(mModel!!)
        }

        override fun setModel(model: PRoomCtrlIconBean?, position: Int) {
            mModel = model
            // A null model clears the held bean, so taps stop, but the old icon and text stay on
            // screen.
            model?.let { bean ->
                itemView.isEnabled = bean.isEnabled
                img_ctr_icon?.setImageResource(bean.iconImgRes)
                tv_ctrl_name?.text = bean.iconText
            }
        }

    }
}
