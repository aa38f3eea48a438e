/*
 * A full-screen dialog takes a keyword, posts it to the search endpoint, shows the first user
 * returned, and opens a private chat with that user. Focus and the soft keyboard are given to the
 * search field once the fragment is resumed. The keyboard's search action starts the request,
 * whose success callback binds the user into one shared row holder. Tapping that row or its action
 * button hides the keyboard, opens the chat after a short pause, and dismisses this dialog.
 */
package com.bralefen.search.user

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.TextView

import androidx.fragment.app.DialogFragment
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.withResumed

import com.bralefen.R
import com.bralefen.bean.AuchorBean
import com.bralefen.env.AppEnvLite
import com.bralefen.fansgroup.R.style
import com.bralefen.network.HttpClient
import com.bralefen.network.HttpConstant
import com.bralefen.network.HttpError
import com.bralefen.network.Request.ModelAdapterRequest
import com.bralefen.network.Request.ModelRequestListener
import com.bralefen.imchat.ui.ImChatDialog
import com.bralefen.search.bean.SearchInfo
import com.bralefen.search.fragment.SearchUserViewHolder
import com.bralefen.utils.ToastUtils
import com.bralefen.utils.Utils

import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SearchUserDialogFragment : DialogFragment() {

    /**
     * Result row layout, hidden as soon as the view is created and reused as the root of the row
     * holder.
     */
    private var container: ViewGroup? = null

    private var viewHolder: SearchUserViewHolder? = null

    private var searchInput: EditText? = null

    override fun getTheme(): Int {
        return style.SearchUserDialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        return super.onCreateDialog(savedInstanceState).apply {
            // 输入法弹出时不调整窗口
            window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View? {
        return inflater.inflate(R.layout.layout_search_user, container, false)
    }

    override fun onStart() {
        super.onStart()

        // The window is sized here rather than in onCreateDialog; the soft input mode is applied
        // again after the layout change.
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
        )
        // 输入法弹出时不调整窗口
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        container = view.findViewById(R.id.search_user_layout)
        container?.visibility = View.GONE

        // One holder is created per view and rebound by bindUser for every later result.
        viewHolder = SearchUserViewHolder(container, false)

        searchInput = view.findViewById(R.id.search_input)
        searchInput?.setOnEditorActionListener(this::onSearchAction)

        val close = view.findViewById<View>(R.id.close_button)
        close.setOnClickListener(this::onCloseClicked)

        // withResumed runs its block without suspending, so a nested launch is needed for the
        // delay; this inner coroutine runs in the fragment's own lifecycleScope, not the view's.
        // The 200 ms pause lets the focus request settle before the keyboard is shown.
        viewLifecycleOwner.lifecycleScope.launch {
            lifecycle.withResumed {
                lifecycleScope.launch {
                    searchInput?.requestFocus()
                    delay(200)
                    Utils.showSoftInput(requireContext(), searchInput)
                }
            }
        }
    }

    private fun onCloseClicked(view: View) {
        this.dismiss()
    }

    /**
     * Consumes only the search action by returning true; any other editor action returns false and
     * is left to the default handling.
     */
    private fun onSearchAction(view: TextView, actionId: Int, event: KeyEvent?): Boolean {
        return if (EditorInfo.IME_ACTION_SEARCH == actionId) {
            this.searchUser(searchInput?.text.toString())
            true
        } else {
            false
        }
    }

    private fun searchUser(keyword: String) {
        val listener = object : ModelRequestListener<SearchInfo> {

            override fun onFailure(
                request: HttpError,
                errno: Int,
                error: String?,
                response: SearchInfo?
            ) {
                // Falls back to the generic message when the server error is null or empty.
                ToastUtils.showToast(
                    AppEnvLite.getContext(),
                    if (error?.isNotEmpty() == true) error else "搜索失败,请稍后重试"
                )
            }

            override fun onAsyncResponse(response: SearchInfo?) {
            }

            override fun onResponse(response: SearchInfo?) {
                // takeIf drops a null or empty user list, so first() cannot throw; any users after
                // the first are ignored.
                val res: AuchorBean? = response?.takeIf {
                    !it.users.isNullOrEmpty()
                }?.users?.first()

                if (res != null) {
                    handleFoundUser(res)
                } else {
                    ToastUtils.show(AppEnvLite.getContext(), "没有找到该用户", false)
                }
            }

        }
        val request = ModelAdapterRequest<SearchInfo>(1, HttpConstant.SEARCH.SEARCH_URL, listener)
        // The parser builds the SearchInfo that onResponse or onFailure receives.
        request.setParser(SearchInfo.SearchInfoParser())
        request.addPostParameter("keyword", keyword)
        request.addPostParameter("exactlyUid", "1")
        request.addPostParameter("live", "0")
        HttpClient.executeAsync(request)
    }


    private fun handleFoundUser(user: AuchorBean) {
        bindUser(user)
    }

    private fun bindUser(user: AuchorBean) {
        // Always bound at position 0, since only one result is shown.
        viewHolder?.bind(user, 0, user.uid)

        viewHolder?.showFollowText("私信")
        // The action button and the whole row both lead to openChat with the same user.
        viewHolder?.followLayout?.setOnClickListener { user.onActionViewClicked(it) }
        viewHolder?.itemView?.setOnClickListener { user.onItemViewClicked(it) }
    }


    private fun AuchorBean.onActionViewClicked(view: View) {
        openChat()
    }

    private fun AuchorBean.onItemViewClicked(view: View) {
        openChat()
    }

    private fun AuchorBean.openChat() {
        // 收起键盘
        val manager = AppEnvLite.getContext().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager

        // Uses the search field's window token; if the field was never found the token is null.
        manager.hideSoftInputFromWindow(searchInput?.windowToken, 0)
        
        // After the 200 ms pause, the chat dialog is opened only when uid is non-empty, but this
        // dialog is dismissed in every case, so a user without a uid just closes the search.
        viewLifecycleOwner.lifecycleScope.launch {
            delay(200)
            if (!TextUtils.isEmpty(uid)) {
                val chatDialog = ImChatDialog(requireActivity(), 1, this@openChat, 1, false, false, 0)
                chatDialog.setFromType(3)
                chatDialog.show()
            }

            this@SearchUserDialogFragment.dismiss()
        }
    }

    companion object {

        @JvmStatic
        fun newInstance() : SearchUserDialogFragment = SearchUserDialogFragment().apply {
            arguments = Bundle()
        }

    }

}
