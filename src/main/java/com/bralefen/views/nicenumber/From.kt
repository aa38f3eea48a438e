package com.bralefen.views.nicenumber

/**
 * Where a uid view shows: the own or another user's profile, the audience list, a chat (danmu)
 * line, search results or the mini card. It decides the view's click, style and marquee.
 */
enum class From {
    UserInfo,
    OtherUserInfo,
    Audience,
    DanMu,
    Search,
    MiniCard,
}
