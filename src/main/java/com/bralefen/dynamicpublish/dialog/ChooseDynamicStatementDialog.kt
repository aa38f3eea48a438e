/*
 * Shows a full-screen bottom dialog that hosts a React Native page for choosing a work statement,
 * and passes it the self declaration and repost URL given to newInstance. The dialog registers on
 * the event bus in onCreate and unregisters in onDestroy. A choose event dismisses the dialog and
 * notifies the nearest Listener, while a close event only dismisses it. The Listener is searched
 * for up the parent fragment chain first, then on the host activity.
 */
package com.bralefen.dynamicpublish.dialog

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bralefen.base.dialog.BottomShowDialogFragment
import com.bralefen.base.rn.HjRNFragment
import com.bralefen.dynamicpublish.R
import com.bralefen.dynamicpublish.dialog.dynamicstatement.ChooseDynamicStatementArg
import com.bralefen.dynamicpublish.dialog.dynamicstatement.ChooseDynamicStatementEvent
import com.bralefen.dynamicpublish.dialog.dynamicstatement.CloseDynamicStatementEvent
import com.bralefen.manager.EventBusManager
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class ChooseDynamicStatementDialog : BottomShowDialogFragment() {
    private var selectedArg: ChooseDynamicStatementArg? = null

    // 收集回调，以及声明、来源地址信息
    private val listenerLazy: Listener? by lazy {
        var listener: Listener? = null
        var parent = parentFragment
        while (parent != null) {
            if (parent is Listener) {
                listener = parent
                break
            }
            parent = parent.parentFragment
        }
        if (listener == null) {
            listener = activity as? Listener
        }
        listener
    }

    /**
     * Missing arguments or a missing key fall back to an empty string.
     */
    private val selfDeclarationLazy: String by lazy {
        arguments?.getString(selfDeclarationKey) ?: ""
    }

    private val repostUrlLazy: String by lazy {
        arguments?.getString(repostUrlKey) ?: ""
    }

    private fun getListener(): Listener? {
        return listenerLazy
    }

    private fun getSelfDeclaration(): String {
        return selfDeclarationLazy
    }

    private fun getRepostUrl(): String {
        return repostUrlLazy
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The check avoids a second registration of the same instance, which greenrobot EventBus
        // rejects with an exception.
        if (!EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().register(this)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.dialog_choose_dynamic_statement, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (EventBusManager.getInstance().getEventBus().isRegistered(this)) {
            EventBusManager.getInstance().getEventBus().unregister(this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: ChooseDynamicStatementEvent?) {
        if (event == null) {
            return
        }
        // dismissAllowingStateLoss does not throw if the host state is already saved, and the
        // listener is still called afterwards with the chosen argument.
        selectedArg = event.arg
        dismissAllowingStateLoss()
        getListener()?.onStatementChosen(event.arg)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Stretches the dialog window to full screen so the RN page can fill it.
        dialog?.window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        val rnArg = Bundle().also {
            it.putString(selfDeclarationKey, getSelfDeclaration())
            it.putString(repostUrlKey, getRepostUrl())
        }
        val rnFragment = HjRNFragment.newInstance(
            "DynamicWorkStatement",
            rnArg,
            null,
            true
        )
        // The tag check stops a second RN fragment being added when the view is recreated and the
        // child manager already holds one. In that case the newly built fragment is simply not
        // used.
        if (childFragmentManager.findFragmentByTag("hjrn_fragment_arg") == null) {
            childFragmentManager.beginTransaction()
                .add(R.id.rn_container, rnFragment, "hjrn_fragment_arg")
                .commit()
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventMainThread(event: CloseDynamicStatementEvent?) {
        if (event == null) {
            return
        }
        // RN点击关闭`x`按钮
        dismissAllowingStateLoss()
    }

    companion object {
        private val selfDeclarationKey = "self_declaration"
        private val repostUrlKey = "repost_url"

        /**
         * Null inputs are stored as empty strings, so the RN page always receives both keys.
         */
        fun newInstance(selfDeclaration: String?, repostUrl: String?): ChooseDynamicStatementDialog {
            val arg = Bundle().also {
                it.putString(selfDeclarationKey, selfDeclaration ?: "")
                it.putString(repostUrlKey, repostUrl ?: "")
            }
            val dialog = ChooseDynamicStatementDialog()
            dialog.arguments = arg
            return dialog
        }
    }

    interface Listener {
        fun onStatementChosen(arg: ChooseDynamicStatementArg?)
    }

}
