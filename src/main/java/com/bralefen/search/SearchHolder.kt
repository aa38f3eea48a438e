package com.bralefen.search

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.inputmethod.EditorInfo
import com.bralefen.search.adapter.SearchKeyAdapter
import com.bralefen.search.bean.SearchKeyItemInfo
import com.bralefen.search.view.SearchSuggestCallback
import com.bralefen.search.view.SearchSuggestView

/**
 * Joins a search box to its suggestion list: typing asks for suggestions, the keyboard's search
 * key or a picked suggestion searches, the clear and cancel buttons end the search; the screen
 * hears each through its CallBack.
 */
class SearchHolder(private val searchBar: SearchTopBar, private val suggestView: SearchSuggestView) {

    private var callBack: CallBack? = null
    /** Where the search is opened from. */
    private var from: String = ""

    init {
        val editText = searchBar.getEditText()
        suggestView.callback = object : SearchSuggestCallback {
            override fun onKeywordEmpty() {
                suggestView.visibility = View.GONE
            }

            override fun onSuggestResponse() {}

            override fun onSuggestShown() {}

            override fun getKeyword(): String = editText.text.toString().trim()
        }
        suggestView.adapter?.setOnItemClickListener(object : SearchKeyAdapter.OnItemClickLitener {
            override fun onKeywordClick(key: String, position: Int, keywork: String?) {
                // The picked word fills the box without asking for suggestions again.
                suggestView.chosen = true
                editText.setText(key)
                editText.setSelection(key.length)
                search(key)
            }

            override fun onItemLongClick(itemInfo: SearchKeyItemInfo?) {}

            override fun onHistoryClick() {}
        })
        editText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) {
                searchBar.getClearView().visibility = if (s.isEmpty()) View.GONE else View.VISIBLE
                if (s.isEmpty()) {
                    suggestView.visibility = View.GONE
                    callBack?.onInputEmpty()
                } else {
                    suggestView.visibility = View.VISIBLE
                    suggestView.onSearchTextChanged(s)
                }
            }
        })
        editText.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                val keyword = editText.text.toString().trim()
                if (keyword.isNotEmpty()) {
                    search(keyword)
                }
                true
            } else {
                false
            }
        }
        searchBar.getClearView().setOnClickListener {
            editText.setText("")
            callBack?.onInputCleared()
        }
        searchBar.getCancelView().setOnClickListener {
            editText.setText("")
            suggestView.visibility = View.GONE
            callBack?.onCancel()
        }
    }

    private fun search(keyword: String) {
        suggestView.visibility = View.GONE
        callBack?.onSearch(keyword)
    }

    fun setFrom(from: String) {
        this.from = from
    }

    fun setCallBack(callBack: CallBack) {
        this.callBack = callBack
    }
}
