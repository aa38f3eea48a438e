package com.bralefen.fansgroup.tasks.usecase

/** Which anchor's group chat to look up. */
data class AuthorGroupParams(val anchorId: String)
