/*
 * Mutable settings for one floating entry (action, size, image, scheme, vertical offset, close
 * button, expiry, movement and placement). FloatingDataManager fills it from JSON and
 * HomeFloatingManager reads it. The companion exposes the two action codes used to tell show from
 * close.
 */
package com.bralefen.home.manager

class FloatingDataInfo {
    companion object {
        private val ACTION_SHOW = 1 // 展示
        private val ACTION_CLOSE = 2 // 关闭

        fun getActionShow(): Int{
            return ACTION_SHOW
        }
        fun getActionClose(): Int{
            return ACTION_CLOSE
        }
    }
    /**
     * 动作1显示2关闭
     */
    var action : Int ?= null
    /**
     * The parsers store a pixel offset here, computed as a percentage of screen height, not a
     * ratio.
     */
    var hRatio = 0.5f
    var width = 60
    var height = 59
    var imageUrl: String? = "https://static.s3.live.example/Object.access/hj-video/YjE5YTkyZDZiYTIzMWVmMTAxYWVjOGFlZjJiOGE0M2UuanBlZw=="
    var scheme: String? = "liveapp://live.example/goto/startlive"
    var showClose = false
    var endTime = 0L
    var move = 1
    var from: String?= null
    /**
     * HomeFloatingManager removes a shown view on close only when this id matches the view's data.
     * The parsers shown never set it, so it stays 1.
     */
    var id = 1
    var alignParentRight = true
    var alignParentBottom = false
    var wPadding = 0
    var posX = -1
    var posY = -1

    override fun toString(): String {
        return "FloatingDataInfo(action=$action, hRatio=$hRatio, w=$width, h=$height, imageUrl=$imageUrl, scheme=$scheme, isShowClose=$showClose, endTime=$endTime, move=${move}, from=$from, id=$id, alignParentRight=$alignParentRight, alignParentbottom=$alignParentBottom, wpadding=$wPadding, x=$posX, y=$posY)"
    }
}
