package com.bralefen.fansgroup.charge

/**
 * Chooses which recharge buttons are shown: common, super, or both.
 */
enum class ChargeBtnType {
    ALL, // 普通和超级都显示
    COMMON,  // 只显示普通充值按钮。
    SUPER, // 只显示超级充值按钮。
}
