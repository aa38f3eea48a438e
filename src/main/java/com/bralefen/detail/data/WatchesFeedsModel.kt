/*
 * Keeps the detail screen's feed lists in memory as one shared object, with relateid as each
 * feed's identity. When the model value is 7, index-based reads, removals and counts treat the
 * fixed list followed by the secondary list as one sequence; other models see only the fixed list.
 * Feeds added one at a time or in bulk always go into the fixed list. Feeds from the server are
 * merged in by mergeReceivedFeeds, which drops duplicates and splices the new ones in relative to
 * the current position.
 */
package com.bralefen.detail.data

import android.text.TextUtils
import com.bralefen.bean.feed.BaseFeed
import com.bralefen.bean.feed.LiveFeed
import java.util.concurrent.CopyOnWriteArrayList

object WatchesFeedsModel {

    /**
     * When false, adds for model 7 are dropped unless secondaryPersisted is true, and
     * mergeReceivedFeeds ignores model 7.
     */
    private var secondaryEnabled = true

    var currentRelateId = ""
        set(value) {
            field = if (TextUtils.isEmpty(value)) "" else value
        }

    /**
     * The only list that insertFeed, addFeed and addFeeds write to; it is the first part of the
     * combined index for model 7.
     */
    private val fixedFeedList = CopyOnWriteArrayList<LiveFeed>()

    // For model 7 these feeds follow the fixed list
    private val secondaryFeedList = CopyOnWriteArrayList<LiveFeed>()

    private val cachedFeedList = CopyOnWriteArrayList<LiveFeed>()

    /**
     * Uses TextUtils.equals, so a null relateId matches a feed whose relateid is null; the search
     * stops at the first match.
     */
    fun hasFeed(model: Int, relateId: String?): Boolean {
        var has = false
        traverseFeeds(model) {
            if (TextUtils.equals(it.relateid, relateId)) {
                has = true
                return@traverseFeeds true
            }
            return@traverseFeeds false
        }
        return has
    }

    /**
     * For models other than 7 the secondary list is kept.
     */
    fun clear(model: Int) {
        if (model == 7) {
            fixedFeedList.clear()
            secondaryFeedList.clear()
        } else {
            fixedFeedList.clear()
        }
    }

    fun setSecondaryDisabled(value: Boolean) {
        secondaryEnabled = !value
    }

    /**
     * Keeps originList's order and drops every entry whose relateid appears in incrementList, e.g.
     * origin [a,b,c] minus [b,d] gives [a,c]; always returns a new list.
     */
    fun <T : BaseFeed> subtractFeeds(originList: List<T>, incrementList: List<T>): List<T> {
        val last = mutableListOf<T>()
        for (origin in originList) {
            var has = false
            for (increment in incrementList) {
                if (TextUtils.equals(increment.relateid, origin.relateid)) {
                    has = true
                    break
                }
            }
            if (!has) {
                last.add(origin)
            }
        }
        return last
    }

    /**
     * The lambda returns true to stop early. CopyOnWriteArrayList iterates over a snapshot, so the
     * lambda may change the lists without a ConcurrentModificationException.
     */
    fun traverseFeeds(model: Int, func: (LiveFeed) -> Boolean) {
        for (feed in fixedFeedList) {
            if (func(feed)) return
        }
        if (model == 7) {
            for (feed in secondaryFeedList) {
                if (func(feed)) return
            }
        }
    }

    /**
     * Combined index for model 7: with 3 fixed and 2 secondary feeds, i=4 gives secondary[1] and
     * i=5 gives null.
     */
    fun getFeedAt(model: Int, i: Int): LiveFeed? {
        if (model == 7) {
            if (i in 0 until fixedFeedList.size) {
                return fixedFeedList[i]
            }
            if (i - fixedFeedList.size in 0 until secondaryFeedList.size) {
                return secondaryFeedList[i - fixedFeedList.size]
            }
        } else {
            if (i in 0 until fixedFeedList.size) {
                return fixedFeedList[i]
            }
        }
        return null
    }

    /**
     * i must lie in 0..fixed size or add throws. Even for model 7 the feed goes into the fixed
     * list. Returns null when e is null.
     */
    fun insertFeed(model: Int, i: Int, e: LiveFeed?, secondaryPersisted: Boolean?): Unit? = e?.let {
        if (secondaryPersisted == true) {
            fixedFeedList.add(i, e)
        } else {
            when (model) {
                7 -> {
                    if (secondaryEnabled) {
                        fixedFeedList.add(i, e)
                    }
                }
                else -> fixedFeedList.add(i, e)
            }
        }
    }

    /**
     * The trailing Unit makes the result non-null whenever e is non-null, even if the add was
     * skipped.
     */
    fun addFeed(model: Int, e: LiveFeed?, secondaryPersisted: Boolean?): Unit? = e?.let {
        if (secondaryPersisted == true) {
            fixedFeedList.add(e)
        } else {
            when (model) {
                7 -> {
                    if (secondaryEnabled) {
                        fixedFeedList.add(e)
                    }
                }
                else -> fixedFeedList.add(e)
            }
        }
        Unit
    }

    fun addFeeds(model: Int, list: List<LiveFeed>?, secondaryPersisted: Boolean?): Unit? = list?.let {
        if (secondaryPersisted == true) {
            fixedFeedList.addAll(list)
        } else {
            when (model) {
                7 -> {
                    if (secondaryEnabled) {
                        fixedFeedList.addAll(list)
                    }
                }
                else -> fixedFeedList.addAll(list)
            }
        }
        Unit
    }

    /**
     * Matches the index range used by getFeedAt.
     */
    fun getFeedCount(model: Int): Int {
        return when (model) {
            7 -> fixedFeedList.size + secondaryFeedList.size
            else -> fixedFeedList.size
        }
    }

    /**
     * Model 7 gets a fresh merged copy; for other models the live fixedFeedList itself is
     * returned, so later changes show through it.
     */
    fun getFeeds(model: Int): List<LiveFeed> {
        val all: List<LiveFeed>
        when (model) {
            7 -> {
                val result = mutableListOf<LiveFeed>()
                result.addAll(fixedFeedList.toList())
                result.addAll(secondaryFeedList.toList())
                all = result
            }
            else -> all = fixedFeedList
        }
        return all
    }

    fun mergeReceivedFeeds(dataModelType: Int, currPosition: Int, policy: Int, receivedPolicyFeeds: List<LiveFeed>?) {
        if (receivedPolicyFeeds == null || receivedPolicyFeeds.isEmpty()) return
        when (dataModelType) {
            7 -> {
                if (!secondaryEnabled) return
                if (secondaryFeedList.size == 0) {
                    secondaryFeedList.addAll(receivedPolicyFeeds)
                    return
                }
                // Duplicates of the incoming feeds are removed first, so the position checks below
                // use the shortened list.
                val subtracted = subtractFeeds(secondaryFeedList, receivedPolicyFeeds)
                secondaryFeedList.clear()
                secondaryFeedList.addAll(subtracted)
                val currIndex: Int
                // If the current position is in the fixed part, new feeds go to the head of the
                // secondary list; otherwise they go just after the current item. For example, with
                // 3 fixed and 4 secondary feeds, position 4 gives currIndex 2.
                if (currPosition in 0 until fixedFeedList.size) {
                    currIndex = 0
                } else if (currPosition in fixedFeedList.size until (fixedFeedList.size + secondaryFeedList.size)) {
                    currIndex = currPosition - fixedFeedList.size + 1
                } else {
                    // An out-of-range position still leaves the duplicates removed, but nothing
                    // new is inserted.
                    return
                }
                when (policy) {
                    1 -> {
                        secondaryFeedList.addAll(currIndex, receivedPolicyFeeds)
                    }
                    2 -> {
                        // Policy 2 replaces at most received.size feeds from currIndex onward:
                        // with 6 secondary feeds, currIndex 2 and 3 received, it removes 3 at
                        // index 2 and inserts 3.
                        val size = secondaryFeedList.size - currIndex
                        val last = if (size > receivedPolicyFeeds.size) receivedPolicyFeeds.size else size
                        for (index in currIndex until currIndex + last) {
                            if (currIndex < secondaryFeedList.size) {
                                secondaryFeedList.removeAt(currIndex)
                            }
                        }
                        secondaryFeedList.addAll(currIndex, receivedPolicyFeeds)
                    }
                }
            }
            0 -> {
                if (currPosition in 0 until fixedFeedList.size) {
                    // Feeds up to and including the current position stay as they are; duplicates
                    // are removed only after the current position.
                    val before = fixedFeedList.subList(0, currPosition + 1).toList()
                    // A subList view; subtractFeeds copies it into a new list before the clear
                    // below invalidates it.
                    val after = fixedFeedList.subList(currPosition + 1, fixedFeedList.size)
                    val subtracted = subtractFeeds(after, receivedPolicyFeeds)
                    fixedFeedList.clear()
                    fixedFeedList.addAll(subtracted)
                    // Puts the untouched prefix back at the front, so currPosition still points to
                    // the same feed.
                    fixedFeedList.addAll(0, before)
                    when (policy) {
                        1 -> {
                            fixedFeedList.addAll(currPosition + 1, receivedPolicyFeeds)
                        }
                        2 -> {
                            // If the current feed is last, there is nothing to replace, so the
                            // feeds are appended.
                            if (currPosition == fixedFeedList.size - 1) {
                                fixedFeedList.addAll(receivedPolicyFeeds)
                                return
                            }
                            // size counts the current feed too, and the guard stops overrun. For
                            // example, with 4 feeds, position 1 and 5 received, last is 3, but
                            // only indexes 2 and 3 exist, so just 2 are removed.
                            val size = fixedFeedList.size - currPosition
                            val last = if (size > receivedPolicyFeeds.size) receivedPolicyFeeds.size else size
                            for (index in currPosition until currPosition + last) {
                                if (currPosition + 1 < fixedFeedList.size) {
                                    fixedFeedList.removeAt(currPosition + 1)
                                }
                            }
                            fixedFeedList.addAll(currPosition + 1, receivedPolicyFeeds)
                        }
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * An out-of-range index is silently ignored.
     */
    fun removeFeedAt(model: Int, i: Int) {
        if (model == 7) {
            if (i in 0 until fixedFeedList.size) {
                fixedFeedList.removeAt(i)
                return
            }
            if (i - fixedFeedList.size in 0 until secondaryFeedList.size) {
                secondaryFeedList.removeAt(i - fixedFeedList.size)
            }
        } else {
            if (i in 0 until fixedFeedList.size) {
                fixedFeedList.removeAt(i)
            }
        }
    }

    /**
     * Returns the replaced feed, Unit when a model 7 index is out of range, or null when e is
     * null. For other models i must be a valid fixed index, or set throws.
     */
    fun replaceFeedAt(model: Int, i: Int, e: LiveFeed?): Any? = e?.let {
        if (model == 7) {
            if (i in 0 until fixedFeedList.size) {
                return@let fixedFeedList.set(i, e)
            }
            if (i - fixedFeedList.size in 0 until secondaryFeedList.size) {
                return@let secondaryFeedList.set(i - fixedFeedList.size, e)
            }
        } else {
            return@let fixedFeedList.set(i, e)
        }
        Unit
    }

}
