/*
 * Renders one ExpansionWallItem through Compose content that is set once, at construction. bind
 * only pushes the new item into a state flow, and that recomposes ExpansionWallList with the
 * item's fields. Missing fields fall back to empty strings, false, an empty list, or -1 for the
 * index. A long press passes the current item, which may be null, to the click listener.
 */
package com.bralefen.expansionwall.adapter

import android.view.View
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.platform.ComposeView
import com.bralefen.expansionwall.entity.ExpansionWallItem
import com.bralefen.expansionwall.interfaces.ItemViewClickListener
import com.bralefen.expansionwall.view.ExpansionWallList
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class ExpansionWallViewHolder(val composeView: ComposeView, listener: ItemViewClickListener) : WallBaseViewHolder(composeView) {
    /**
     * Starts as null, so the first composition draws with every default until bind is called.
     */
    private val itemState = MutableStateFlow<ExpansionWallItem?>(null)

    init {
        composeView.setContent {
            val l = itemState.collectAsState()
            val avatar = l.value?.avatar?:""
            val background = l.value?.background?:""
            val nickname = l.value?.nickname?:""
            val gender = l.value?.gender?:""
            val isOnline = l.value?.online?:false
            val local = l.value?.local?:""
            val avatarBorder = l.value?.avatarBorder?:""
            // Always false, whatever live fields the item has.
            val isLive = false
            val liveStatusName = l.value?.liveStatusName?:""
            val content = l.value?.content?:""
            val backgroundIcon =l.value?.backgroundIcon?:""
            val impressionsTag = l.value?.impressionsTag?:arrayListOf()
            val liveId = l.value?.liveId?:null
            val uid = l.value?.uid?:null
            val isPoked = l.value?.isPoked?:false
                ExpansionWallList(avatar,background,nickname,gender,isOnline,local,avatarBorder, isLive,liveStatusName,content,backgroundIcon,
                    liveId,uid,index = l.value?.id?:-1,impressionsTag,isPoked,listener = listener)
            // This is set again on every recomposition, and it reads l.value only when pressed, so
            // it reports the latest bound item.
            composeView.setOnLongClickListener(object : View.OnLongClickListener {
                override fun onLongClick(v: View?): Boolean {
                    listener.onItemLongClick(l.value)
                    return true
                }
            })
        }

    }
    fun bind(position:Int,item: ExpansionWallItem?){
        itemState.update { item }
    }





}
