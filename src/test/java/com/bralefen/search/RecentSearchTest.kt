package com.bralefen.search

import android.app.Activity
import android.app.Application
import android.os.Looper
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.dialog.CustomDialogConfirm
import com.bralefen.search.adapter.SearchKeyAdapter
import com.bralefen.search.bean.SearchKeyItemInfo
import com.bralefen.search.recent.RecentSearchViewManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog

/** The recent search words and the suggestion list under the search box. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RecentSearchTest {

    private class Words(vararg words: String) : RecentSearches {
        val list = words.toMutableList()
        override fun getWords(): List<String> = list.toList()
        override fun remove(word: String) { list.remove(word) }
        override fun clear() = list.clear()
    }

    private fun panel(activity: Activity): LinearLayout = LinearLayout(activity).apply {
        orientation = LinearLayout.VERTICAL
        addView(TextView(activity).apply { id = R.id.clear_search_history })
        addView(RecyclerView(activity).apply { id = R.id.recent_search_list })
        activity.setContentView(this)
    }

    @Test
    fun deletingTheLastWordAfterConfirmingEndsLikeClearAll() {
        com.bralefen.base.BaseApplication.init(org.robolectric.RuntimeEnvironment.getApplication())
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val words = Words("cat", "dog")
        val heard = mutableListOf<String>()
        val manager = RecentSearchViewManager(panel(activity), object : RecentSearchViewManager.Listener {
            override fun onClearAll() { heard += "clearAll" }
            override fun onWordClick(word: String) { heard += word }
        }, words)
        manager.show()
        val list = activity.findViewById<RecyclerView>(R.id.recent_search_list)
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        assertEquals(2, list.childCount)

        list.getChildAt(1).performClick()
        assertEquals(listOf("dog"), heard)

        words.list.remove("cat")
        manager.show()
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        list.getChildAt(0).performLongClick()
        val dialog = ShadowDialog.getLatestDialog() as CustomDialogConfirm
        dialog.confirmButton.performClick()
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(emptyList<String>(), words.list)
        assertEquals(listOf("dog", "clearAll"), heard)
    }

    @Test
    fun suggestionsHighlightTheKeywordAndRecentWordsGetTheHistoryRow() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val adapter = SearchKeyAdapter(activity)
        val clicked = mutableListOf<String>()
        adapter.setOnItemClickListener(object : SearchKeyAdapter.OnItemClickLitener {
            override fun onKeywordClick(key: String, position: Int, keywork: String?) { clicked += "$key@$position/$keywork" }
            override fun onItemLongClick(itemInfo: SearchKeyItemInfo?) {}
            override fun onHistoryClick() { clicked += "history" }
        })
        val list = RecyclerView(activity).apply {
            layoutManager = androidx.recyclerview.widget.LinearLayoutManager(activity)
            this.adapter = adapter
        }
        activity.setContentView(FrameLayout(activity).apply { addView(list) })

        adapter.updateResults("ab", listOf(SearchKeyItemInfo("xaby"), SearchKeyItemInfo("zz")))
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        assertEquals(2, list.childCount)
        val first = list.getChildAt(0).findViewById<TextView>(R.id.tv_search_key)
        val spanned = first.text as android.text.Spanned
        val span = spanned.getSpans(0, spanned.length, android.text.style.ForegroundColorSpan::class.java).single()
        assertEquals(1, spanned.getSpanStart(span))
        assertEquals(3, spanned.getSpanEnd(span))
        list.getChildAt(0).performClick()

        adapter.updateResults("", listOf(SearchKeyItemInfo("old")))
        list.measure(0, 0); list.layout(0, 0, 1000, 1000)
        assertEquals(2, list.childCount)
        list.getChildAt(0).findViewById<TextView>(R.id.tv_search_history).performClick()
        assertTrue(list.getChildAt(1).findViewById<TextView>(R.id.tv_search_key).text.toString() == "old")
        assertEquals(listOf("xaby@0/ab", "history"), clicked)
    }
}
