/*
 * Sealed base for list items, covering anchor entries, party room cards and title rows.
 */
package com.bralefen.game.entity

sealed class GameTeamBaseItem {

    // 卡片类型
    class GamePartyRoomCardItem : GameTeamBaseItem() {

    }

    // title类型
    class GameTitleCardItem() : GameTeamBaseItem() {

    }
}
