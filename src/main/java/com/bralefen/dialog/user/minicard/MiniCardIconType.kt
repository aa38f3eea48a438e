package com.bralefen.dialog.user.minicard

/**
 * Display order comes from the showList passed in, not from this declaration order.
 */
enum class MiniCardIconType {
    GUARD,                //守护
    USER_LEVEL,           //用户等级
    ANCHOR_LEVEL,         //魅力等级
    CONFESSION_WALL,      //表白墙
    GIFT_WALL,            //礼物墙
    FANS_CLUB,            //真爱团
    KNIGHT_CLUB,          //骑士团
    ACHIEVEMENT           //成就墙
}
