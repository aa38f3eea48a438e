package com.bralefen.user.net

/**
 * The answer to a changed remark (note) on a friend: the change was accepted. The server's reply
 * carries nothing the app reads.
 */
class ModifyUserRemarkResult
