package com.bralefen.pk

/** State of one user in a multi-link room (the link model keeps a list of them per link). */
class LinkUserState
