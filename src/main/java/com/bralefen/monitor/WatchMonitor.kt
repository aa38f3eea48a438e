/*
 * Static entry points that forward feed clicks, link start and end, play start and dynamic-layout
 * timing into the internal watch objects. A click on a LiveFeed opens a session in Watch. Dynamic,
 * Play and link-end reports read that session's relate id or start time, so they only carry data
 * after reportFeedClick has run.
 */
package com.bralefen.monitor

import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.LiveFeed
import com.bralefen.monitor.watch.Dynamic
import com.bralefen.monitor.watch.Link
import com.bralefen.monitor.watch.Play
import com.bralefen.monitor.watch.Watch
import com.bralefen.pk.bean.MemberBean

import java.util.concurrent.CopyOnWriteArrayList

import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

object WatchMonitor{

    @JvmStatic
    fun reportFeedClick(feed: BaseFeed?) {
        // Only LiveFeed items start a session; null and other feed types are ignored.
        if (feed is LiveFeed) {
            Watch.begin(feed, "点击")
        }
    }

    @JvmStatic
    fun startLink(sn: String?) {
        Link.recordStart(sn)
    }

    @JvmStatic
    fun endLink(sn: String?) {
        Link.recordEnd(sn)
    }

    @JvmStatic
    fun startPlay() {
        Play.start()
    }

    @JvmStatic
    fun startDynamic() {
        Dynamic.start()
    }

    @JvmStatic
    @JvmOverloads
    fun reportDynamic(isFirst: Boolean, isInPkBefore: Boolean) {
        Dynamic.reportLayout(isFirst, isInPkBefore)
    }

    @JvmStatic
 fun initLinkMembers(members: CopyOnWriteArrayList<MemberBean>){
        // Members are added only on the first call; later calls skip them while Link's reported
        // flag stays true.
        if(!Link.isMembersReported()){
            members.forEach { member->
                 Link.addMember(member.sn, member.sn_h265)
            }
            Link.setMembersReported(true)
        }
    }

}
