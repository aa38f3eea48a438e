package com.bralefen.user.net

/**
 * Inputs for the note change: a required user id and an optional remark.
 */
class ModifyUserRemarkParams(val userId: String, val remark: String?)
