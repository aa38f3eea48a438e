/*
 * Shows share options as image tiles, using the landscape layout when isLand is set; each tile's
 * selected state mirrors item.isSelected.
 */
package com.bralefen.live.prepare_live

import android.widget.ImageView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.bralefen.R

class PrepareShareAdapter(isLand: Boolean) : BaseQuickAdapter<ShareBean, BaseViewHolder>(if (isLand) R.layout.item_prepare_share_land else R.layout.item_prepare_share) {

    override fun convert(holder: BaseViewHolder, item: ShareBean) {
        holder.setBackgroundResource(R.id.iv_share, item.img)
        holder.getView<ImageView>(R.id.iv_share).isSelected = item.isSelected

    }

}
