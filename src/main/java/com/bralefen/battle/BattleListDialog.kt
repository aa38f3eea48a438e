package com.bralefen.battle

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.R

/**
 * The battle list of the room's board: one [BattleItemView] a battle, a loading line while the
 * list loads and an error line that retries through onItemClick.
 */
class BattleListDialog(
    context: Context,
    themeResId: Int,
    private val listener: BattleItemViewListener?,
    private val onItemClick: (View) -> Unit
) : Dialog(context, themeResId) {

    private var selectEnabled = true
    private lateinit var listView: LinearLayout
    private lateinit var loadingView: View
    private lateinit var errorView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_battle_list)
        listView = findViewById(R.id.battle_list)
        loadingView = findViewById(R.id.battle_list_loading)
        errorView = findViewById(R.id.battle_list_error)
        errorView.setOnClickListener { onItemClick(it) }
    }

    fun setSelectEnabled(enabled: Boolean) {
        selectEnabled = enabled
    }

    /** Shows the dialog, with the loading line when [loading]. */
    fun showDialog(loading: Boolean) {
        if (!isShowing) show()
        if (loading) showLoading() else hideLoading()
    }

    fun showLoading(show: Boolean = true) {
        if (!isShowing) {
            showDialog(show)
            return
        }
        loadingView.visibility = if (show) View.VISIBLE else View.GONE
        errorView.visibility = View.GONE
    }

    fun hideLoading() {
        if (isShowing) loadingView.visibility = View.GONE
    }

    fun showError() {
        if (!isShowing) return
        loadingView.visibility = View.GONE
        errorView.visibility = View.VISIBLE
    }

    fun setData(items: List<BattleItem>?) {
        if (!isShowing) return
        hideLoading()
        errorView.visibility = View.GONE
        listView.removeAllViews()
        items?.forEach { item ->
            val row = BattleItemView(context)
            row.bind(item, listener, selectEnabled)
            listView.addView(row)
        }
    }

    fun clearSelection() {
        if (!isShowing) return
        for (i in 0 until listView.childCount) updateItemSelected(i, false)
    }

    fun updateItemSelected(index: Int, selected: Boolean) {
        if (!isShowing || index < 0 || index >= listView.childCount) return
        (listView.getChildAt(index) as? BattleItemView)?.updateSelectState(selected)
    }
}
