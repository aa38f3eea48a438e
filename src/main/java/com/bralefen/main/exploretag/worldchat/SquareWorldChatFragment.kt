/*
 * Shows a full-screen, bottom-anchored dialog with a world chat list and hosts a child input
 * fragment for sending messages. onCreate requests the list right away, before any view exists.
 * onViewCreated binds the views, attaches the input child and subscribes, so each list the view
 * model emits replaces the adapter contents and scrolls to the last item. Tapping the prompt hides
 * it and opens the child's keyboard input, and a successful send shows a toast and requests the
 * list again. The child calls back through the Listener members, most of which here return fixed
 * values or do nothing, while the hide and height callbacks move the chat area.
 */
package com.bralefen.main.exploretag.worldchat

import android.animation.Animator
import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bralefen.R
import com.bralefen.bean.AuchorBean
import com.bralefen.detail.WatchEventHelper
import com.bralefen.detail.poptips.WatchRoomPopupManager
import com.bralefen.detail.watch.live.biz.editinput.EditInputFragment
import com.bralefen.main.exploretag.worldchat.adapter.SquareWorldChatAdapter
import com.bralefen.main.exploretag.worldchat.viewmodel.SquareWorldChatViewModel
import com.bralefen.profile.ta.PersonalActivity
import com.bralefen.resources.utils.Resource
import com.bralefen.utils.ToastUtils
import com.prinono.zego.uitl.PlayViewUtil

/**
 * 广场世界聊天框Fragment
 */
class SquareWorldChatFragment : DialogFragment(), EditInputFragment.Listener {

    private var closeLayout: RelativeLayout? = null
    private var openInputView: TextView? = null
    private var contentLayout: ConstraintLayout? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: SquareWorldChatAdapter? = null
    private var popupManager: WatchRoomPopupManager? = null

    /**
     * The tag lookup reuses a child that the child fragment manager restored after recreation
     * instead of building a second one; the tag must match the one used in
     * attachEditInputFragment.
     */
    private val editInputFragment by lazy {
        childFragmentManager.findFragmentByTag("EditInputFragment") as? EditInputFragment
            ?: EditInputFragment.newInstance()
    }

    private val viewModel: SquareWorldChatViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_TITLE, R.style.WorldChatDialog)
        // The result is delivered later to the collector registered in onViewCreated; the argument
        // here is 0, while 500 is passed after a send.
        viewModel.getList(0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_square_world_chat, container, false)
    }

    override fun onStart() {
        super.onStart()
        // 全屏显示并贴底
        dialog?.window?.apply {
            // Together with MATCH_PARENT and bottom gravity, this flag lets the dialog window lay
            // out past the usual screen limits and fill the screen.
            setFlags(
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
            )
            attributes.gravity = Gravity.BOTTOM
            setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        attachEditInputFragment()
        viewModel.collectList {
            adapter?.replaceChats(it)
            // Scrolls to the final index, so with 20 chats the list shows position 19.
            recyclerView?.scrollToPosition(it.size - 1)
        }
    }

    override fun isProom(): Boolean = false

    override fun onInputFocused() {
    }

    override fun isLandscape(): Boolean = false

    override fun isEmojiAllowed(): Boolean = false

    override val watchEventHelper: WatchEventHelper? = null

    override fun onLoginRequired() {
    }

    override fun getAnchorId(): String? = null

    override val relateId: String? = null

    override fun getHostUid(): String? = null

    override fun getAnchor(): AuchorBean? = null

    override fun onNotAllowed() {
    }

    override fun onInputStateChanged(finalEnd: Boolean) {
    }

    override fun onSendStatusChanged(sendChatStatus: Boolean) {
    }

    override fun reportMessageEvent(messageType: String?, messageValue: String?) {
    }

    override fun animateTranslation(
        translationY: Float, animatorListener: Animator.AnimatorListener
    ) {
    }

    override fun getPopupManager(): WatchRoomPopupManager? = popupManager

    override fun isLinking(): Boolean = false

    override fun reconnectPush() {
    }

    override fun isPageInactive(): Boolean = false

    override fun isFullScreenMode(): Boolean = false

    override fun onKeyboardChanged(keyBoardShow: Boolean, width: Int, height: Int) {
    }

    override fun onInputPanelOpened() {
    }

    override fun getLinkMode(): Int = 0

    override val bottomBar: View? = null

    /**
     * requireContext throws IllegalStateException if the fragment is not attached to a context.
     */
    override val activityContext: Context
        get() = requireContext()

    override fun getHandler(): Handler? = null

    override fun getRequestId(): String? = null

    override fun isChatForbidden(): Boolean = false

    /**
     * Shows the prompt again and sets the bottom margin back to 0, so the chat area returns to the
     * bottom of the screen after the input closes.
     */
    override fun onInputHide() {
        openInputView?.isVisible = true
        contentLayout?.apply {
            // The cast requires the content layout's params to be MarginLayoutParams; any other
            // type throws ClassCastException.
            layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply {
                bottomMargin = Resource.dpToPx(0)
            }
        }
    }

    override fun onInputHeightChanged(height: Int) {
        // 聊天内容区域随输入框高度上移
        contentLayout?.apply {
            layoutParams = (layoutParams as ViewGroup.MarginLayoutParams).apply {
                // Converts the panel height to dp and back to px, then subtracts 70 dp so the chat
                // sits above the panel. If both helpers scale by a density of 3, a 900 px height
                // gives 900 − 210 = 690 px. A height under 70 dp makes the margin negative.
                bottomMargin = Resource.dpToPx(
                    PlayViewUtil.px2dip(height)
                ) - Resource.dpToPx(70)
            }
        }
    }

    override fun onInputShow() {
    }

    private fun initView(view: View) {
        openInputView = view.findViewById(R.id.open_input_view)
        openInputView?.setOnClickListener(onInputButtonClick)

        closeLayout = view.findViewById(R.id.close_layout)
        closeLayout?.setOnClickListener(onCloseClick)

        contentLayout = view.findViewById(R.id.content_layout)
        recyclerView = view.findViewById(R.id.recycler_view)
        // The click callback passes the tapped item's value to PersonalActivity.start with an
        // empty string and 0.
        adapter = SquareWorldChatAdapter {
            PersonalActivity.start(requireContext(), it, "", 0)
        }
        recyclerView?.layoutManager = LinearLayoutManager(requireContext())
        recyclerView?.adapter = adapter

    }

    private val onInputButtonClick: View.OnClickListener? = View.OnClickListener {
        openInputView?.isVisible = false
        editInputFragment.getInputView()?.apply {
            setSaveInputContent(false)
            setSaveEmoji(false)
            setSaveGift(false)
            setInputMode(2)
            showKeyboardInput(false)
            // After a successful send, onSendSuccess runs.
            setOnSendSuccessListener {
                onSendSuccess()
            }
        }
    }

    private val onCloseClick = View.OnClickListener {
        // Dismisses the dialog even if its state has already been saved, so the state change may
        // be lost.
        dismissAllowingStateLoss()
    }

    private fun onSendSuccess() {
        ToastUtils.showToast("发送成功")
        // Requests the list again with 500; the collector from onViewCreated swaps in the new
        // list.
        viewModel.getList(500)
    }

    private fun attachEditInputFragment() {
        // FragmentManager throws IllegalStateException when the same fragment is added twice, so a
        // child that is already attached is skipped. commitNow adds it synchronously, so it exists
        // before the prompt can be tapped.
        if (editInputFragment.isAdded) return
        childFragmentManager.beginTransaction().add(
            R.id.edit_input_container, editInputFragment, "EditInputFragment"
        ).commitNowAllowingStateLoss()
    }

    companion object {
        fun newInstance(): SquareWorldChatFragment {
            return SquareWorldChatFragment()
        }
    }

}
