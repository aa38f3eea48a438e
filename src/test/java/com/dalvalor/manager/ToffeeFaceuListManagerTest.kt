package com.dalvalor.manager

import android.os.Looper
import com.dalvalor.info.ToffeeFaceItemBean
import com.dalvalor.listener.IToffeeGetListCallBack
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The material panel's My tab: a category's stored list, kept to the materials already downloaded. */
@RunWith(RobolectricTestRunner::class)
class ToffeeFaceuListManagerTest {

    @After
    fun reset() {
        ToffeeFaceuListManager.instance = null
    }

    @Test
    fun myTabGetsOnlyTheDownloadedMaterialsOfTheCategoryOnce() {
        ToffeeMaterialManager.saveString("fu_l_p_s_k15",
            """{"errno":0,"data":[{"id_ct":"a","category":["5"]},{"id_ct":"b","category":["5"]},{"id_ct":"a"}]}""")
        ToffeeResourceCacheManager.getInstance().addCache("a")
        var got: Pair<String, List<ToffeeFaceItemBean>?>? = null
        val callback = object : IToffeeGetListCallBack {
            override fun onListLoaded(cid: String, list: List<ToffeeFaceItemBean>?) { got = cid to list }
            override fun onListUpdated(cid: String, list: List<ToffeeFaceItemBean>?, dataChanged: Boolean) {}
        }
        ToffeeFaceuListManager.getInstance().asyncLoadFromCache(ToffeeCategoryType.faceu, "5", callback, null)
        val until = System.currentTimeMillis() + 10_000
        while (got == null && System.currentTimeMillis() < until) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertEquals("-2", got!!.first)
        assertEquals(listOf("a"), got!!.second!!.map { it.id_ct })
    }
}
