package com.bralefen.live.compositelayout

import com.bralefen.bean.livelayoutrn.LiveLayoutLiveInfo

/**
 * 主播模式合流布局处理器
 * 负责：
 * 1. 解析 RN 下发的布局指令
 * 2. 管理 Guest Widgets (创建/复用/销毁)
 * 3. 控制 Self Widget 的层级与参数
 */
interface AnchorCompositeLayoutHandler {
    
    /**
     * 处理 RN 下发的布局信息
     */
    fun handleLiveLayoutInfo(layoutInfo: LiveLayoutLiveInfo)
    
    /**
     * 离开房间时的销毁清理
     * @param restoreSelf 是否需要恢复自身画面到全屏状态
     */
    fun onDestroy(restoreSelf: Boolean)
}
