package com.bralefen.dylayout.virtual

import com.bralefen.pk.bean.MemberBean
import java.util.concurrent.ConcurrentHashMap

/**
 * How the room shows one dynamic layout: whether a media seat fills it (full screen), whether it
 * runs immersive (drawn under the status bar) or in compat mode, and the link members by uid
 * whose link setting decides if a seat shows video or audio.
 */
class DyLayoutConfig {
    @Volatile
    private var fullScreen = false
    @Volatile
    private var immersive = false
    @Volatile
    private var compatMode = false
    private val members = ConcurrentHashMap<String, MemberBean>()

    fun setFullScreen(fullScreen: Boolean) {
        this.fullScreen = fullScreen
    }

    fun isFullScreen(): Boolean = fullScreen

    fun setImmersive(immersive: Boolean) {
        this.immersive = immersive
    }

    fun isImmersive(): Boolean = immersive

    fun setCompatMode(compatMode: Boolean) {
        this.compatMode = compatMode
    }

    fun isCompatMode(): Boolean = compatMode

    /** Replaces the members; entries without a uid are skipped. */
    fun setMembers(list: List<MemberBean>?) {
        val next = HashMap<String, MemberBean>()
        list?.forEach { member -> member.uid?.takeIf { it.isNotEmpty() }?.let { next[it] = member } }
        members.putAll(next)
        members.keys.retainAll(next.keys)
    }

    fun getMember(uid: String?): MemberBean? = uid?.let { members[it] }
}
