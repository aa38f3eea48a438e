package com.bralefen.minisizewatch

/** Posted on the event bus when the small watch window is removed: a list card may turn its sound back on. */
class MinisizeActionRemove
