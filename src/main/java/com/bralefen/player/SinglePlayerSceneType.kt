package com.bralefen.player

object SinglePlayerSceneType {
    /**
     * 添加一个标志
     * @param status 当前状态
     * @param addedFlag 新增标志
     * @return 当前状态
     */
    @Synchronized
    fun addFlags(status: Int, addedFlag: Int): Int {
        // ORs the flag in; adding a bit that is already set leaves status unchanged.
        var mScreenStatus = status
        mScreenStatus = mScreenStatus or addedFlag
        return mScreenStatus
    }

    /**
     * 移除一个标志
     * @param originStatus 当前状态
     * @param removedFlag 移除标志
     * @return 当前状态
     */
    @Synchronized
    fun removeFlags(originStatus: Int, removedFlag: Int): Int {
        // Clears the flag bits, so 0b101 without 0b100 gives 0b001.
        var mScreenStatus = originStatus
        mScreenStatus = mScreenStatus and removedFlag.inv()
        return mScreenStatus
    }
}
