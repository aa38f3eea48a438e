package com.bralefen.me.picwall

import com.bralefen.bean.WallDetail
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

/** The picture wall's slots: at most six pictures, plus holders for the free slots, the avatar. */
class PicWallManagerTest {

    private fun pics(n: Int) = (1..n).map { WallDetail("p$it") }

    @Test
    fun wallHoldsSixSlotsAndPlusHoldersFillTheRest() {
        assertEquals(listOf(PicWallPlusHolder), buildPicWallItems(null, false))
        assertEquals(listOf(PicWallPlusHolder), buildPicWallItems(emptyList(), true))

        val four = buildPicWallItems(pics(4), false)
        assertEquals(5, four.size)
        assertSame(PicWallPlusHolder, four.last())

        val random = buildPicWallItems(pics(4), true)
        assertEquals(6, random.size)
        assertEquals(listOf(PicWallPlusHolder, PicWallPlusHolder), random.drop(4))

        val seven = buildPicWallItems(pics(7), false)
        assertEquals(6, seven.size)
        assertTrue(seven.all { it is PicWallPicture })
        assertEquals(listOf("p1", "p2", "p3", "p4", "p5", "p6"), seven.toWallDetails().map { it.img })
    }

    @Test
    fun avatarIsReplacedOnlyInTheFirstSlotKeepingItsCheck() {
        val pictures = buildPicWallItems(pics(2), false)
        assertNull(pictures.findAvatar())
        assertNull(pictures.replaceAvatar(WallDetail("new")))

        val wall = listOf(PicWallAvatar(WallDetail("old"), true)) + pictures
        val replaced = wall.replaceAvatar(WallDetail("new"))!!
        assertEquals("new", replaced.findAvatar()!!.getWallDetail().img)
        assertTrue(replaced[0].isChecked)
        assertEquals(listOf("old", "p1", "p2"), wall.toWallDetails().map { it.img })
        assertEquals(listOf("new", "p1", "p2"), replaced.toWallDetails().map { it.img })
        assertNull(emptyList<PicWallItem>().replaceAvatar(WallDetail("x")))
    }
}
