package com.bralefen.fansgroup.joined.usecase

/**
 * 退出粉丝团的结果，toast和offset都取自退出响应
 */
class QuitFansGroupResult(val toast: String, val offset: String)
