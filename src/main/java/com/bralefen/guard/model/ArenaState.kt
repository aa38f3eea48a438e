/*
 * Lists the four states of an arena PK, from creation through fighting to destruction.
 */
package com.bralefen.guard.model

/**
 * 打擂台的状态
 */
enum class ArenaState{
    ARENA_PK_CREATED,        //创建
    ARENA_PK_PKING,
    ARENA_PK_DESTORYED,
    ARENA_PK_DESTORYED_WITHREFRESH,
}
