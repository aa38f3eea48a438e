/*
 * Tracks link sessions by sn. recordStart stamps a start time for an sn in the active set, clears
 * its end flag and stores the latency from the lifecycle start. recordEnd needs a recorded start,
 * a watch session and an unset end flag.
 */
package com.bralefen.monitor.watch

import android.os.SystemClock

import kotlin.jvm.JvmStatic

internal object Link {
    private var membersReported = false
    private var activeSns = mutableSetOf<String>()
    private var startTimes = mutableMapOf<String, Long>()
    private var endFlags = mutableMapOf<String, Boolean>()

    //连麦延迟
    private var latency: Long = 0
    //连麦超时时间
    private var timeout = 5000L


    fun isMembersReported() = membersReported
    fun setMembersReported(reported: Boolean){
        membersReported = reported
    }

    fun addMember(snH264: String?, snH265: String?){
    }

    @JvmStatic
    fun recordStart(linkSn: String?){
        // Null sns and sns not already in activeSns are dropped.
        if(linkSn == null || !activeSns.contains(linkSn) ) return
        val timestamp = SystemClock.elapsedRealtime()
        startTimes[linkSn] = timestamp
        endFlags[linkSn] = false
        latency = timestamp - LiftCycle.getStartTime()
    }

    @JvmStatic
    fun recordEnd(linkSn: String?){
        if(linkSn == null || startTimes[linkSn] == null) return
        val relateId = Watch.relateId
        // A missing end flag counts as false, so an sn that started but has no flag still
        // proceeds.
        if(relateId == null || endFlags[linkSn]?: false ) return

        val baseParams = Watch.getBaseParams()
        // For example, now 9000, lifecycle start 0 and watch start 4000 give a cost of 5000.
        val cost =  SystemClock.elapsedRealtime() - LiftCycle.getStartTime() - Watch.startTime
    }
}
