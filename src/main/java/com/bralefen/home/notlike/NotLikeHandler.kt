/*
 * Builds a new list after the item at position is disliked, using the helper's integer keys to
 * find items of the same kind. replaceItem puts the first same-key item from a fresh list into
 * that slot, or drops the slot if none is found. moveToPosition instead pulls a same-key item from
 * beyond the visible area plus gap. Each returns a copy and leaves originList unchanged.
 */
package com.bralefen.home.notlike

class NotLikeHandler<T>(private val originList: List<T>, private val position: Int, private val lastVisiblePosition: Int, private val helper: NotLikeHelper<T>, private val gap: Int) {
    /**
     * Read once in init from helper.getKeyAt(position), so later changes to the helper's data do
     * not affect matching.
     */
    private val positionKey: Int

    // 从列表末尾向前查找与被移除项同类的项，只在可见区域加间隔之后查找
    private val similarIndex: Int
        get() {
            // Example: size 20, lastVisiblePosition 9, gap 2 gives j = 12, so indices 19 down to
            // 12 are checked. The result is -1 if none match or if j is past the end.
            var i: Int = originList.size - 1
            val j: Int = lastVisiblePosition + gap + 1

            if (j <= i) {
                while (helper.getKeyAt(i) != positionKey) {
                    if (i == j) return -1
                    --i
                }
                return i
            } else {
                return -1
            }
        }

    init {
        positionKey = helper.getKeyAt(position)
    }

    /**
     * The matched item is removed from the caller's newList, so repeated calls never reuse it.
     */
    fun replaceItem(newList: MutableList<T>): List<T> {
        val iterator = newList.iterator()
        var i = 0
        while (true) {
            if (iterator.hasNext()) {
                val t = iterator.next()
                if (helper.getKey(t) == positionKey) {
                    break
                } else {
                    i++
                    continue
                }
            } else {
                i = -1
                break
            }
        }
        val mutableList = originList.toMutableList()

        if (i > -1) {
            val t = newList.removeAt(i)
            mutableList[position] = t
        } else {
            // With no match, the returned list is one item shorter.
            mutableList.removeAt(position)
        }
        return mutableList
    }

    fun moveToPosition(): List<T>? {
        val index = similarIndex
        var mutableList: MutableList<T>? = null
        if (index > -1) {
            mutableList = originList.toMutableList()

            // The found item takes the disliked slot and its old slot is then removed, so the list
            // shrinks by one.
            mutableList[position] = mutableList[index]
            mutableList.removeAt(index)
        }
        return mutableList
    }

    interface NotLikeHelper<T> {
        fun getKey(entity: T): Int
        fun getKeyAt(position: Int): Int
    }
}
