package com.bralefen.main.message.chatlist

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity
import com.bralefen.bean.AuchorBean
import com.bralefen.imchat.ui.ImChatDialog
import com.bralefen.manager.PreferenceManagerLite

/**
 * The private-message pop-up over a room: the chat with the room's anchor in an [ImChatDialog],
 * built with the room's orientation. The room is told when it shows and hides, and checks
 * [canShowPopup] before showing its own bubbles. While the pop-up is up, the public room may hear
 * which user was selected in it.
 */
class MessagePopupManager(
    private val activity: FragmentActivity?,
    private val chatType: Int,
    private var authorUid: String?,
    private val landscape: Boolean
) {
    /** Told true when the pop-up shows, false when it hides. */
    fun interface OnShowListener {
        fun onShow(isShow: Boolean)
    }

    fun interface ProomSelectUserListener {
        fun onSelectUser(selected: AuchorBean)
    }

    private var dialog: ImChatDialog? = null
    private var onShowListener: OnShowListener? = null
    private var proomSelectUserListener: ProomSelectUserListener? = null
    private var livingRoomListener: ImChatDialog.LivingRoomListener? = null
    private var author: AuchorBean? = null
    private var screenWidth = 0

    fun setOnShowListener(listener: OnShowListener?) {
        onShowListener = listener
    }

    fun setProomSelectUserListener(listener: ProomSelectUserListener?) {
        proomSelectUserListener = listener
    }

    fun setLivingRoomListener(listener: ImChatDialog.LivingRoomListener?) {
        livingRoomListener = listener
        dialog?.setLivingRoomListener(listener)
    }

    fun setAuthor(author: AuchorBean?) {
        this.author = author
        if (author != null) authorUid = author.uid
    }

    /** The user picked in the pop-up's list (public room). */
    fun selectUser(selected: AuchorBean) {
        proomSelectUserListener?.onSelectUser(selected)
    }

    fun isShowing(): Boolean = dialog?.isShowing == true

    fun show() {
        val host = activity ?: return
        if (host.isFinishing || isShowing()) return
        val chat = ImChatDialog(host, chatType, authorUid, VIEW_MODE_HALF, author, false, landscape, 0, 0L, 0)
        chat.setLivingRoomListener(livingRoomListener)
        chat.setOnDismissListener(DialogInterface.OnDismissListener {
            if (dialog === chat) dialog = null
            showing = maxOf(0, showing - 1)
            onShowListener?.onShow(false)
        })
        dialog = chat
        chat.show()
        showing++
        onShowListener?.onShow(true)
    }

    fun dismiss() {
        dialog?.dismiss()
    }

    /** The room's width changed (rotation, split screen); the pop-up is laid out again on its next show. */
    fun onScreenWidthChanged(width: Int) {
        if (width != screenWidth) {
            screenWidth = width
            dismiss()
        }
    }

    fun release() {
        dismiss()
        dialog = null
        onShowListener = null
        proomSelectUserListener = null
        livingRoomListener = null
    }

    companion object {
        /** The chat dialog's half-screen view mode. */
        const val VIEW_MODE_HALF = 1

        /** Whether the room's private-message pop-up is switched on (off by default). */
        const val KEY_ENABLED = "message_popup_manager_enabled"

        @Volatile
        private var showing = 0

        /** True while no message pop-up covers the room. */
        @JvmStatic
        fun canShowPopup(): Boolean = showing == 0

        @JvmStatic
        fun isEnabled(): Boolean = PreferenceManagerLite.getBooleanPref(KEY_ENABLED, false)
    }

    // ---- The legacy party room's calls (LivePRoomBase) ----

    /** The linked anchors the public room's user may chat with. */
    private val authors = ArrayList<AuchorBean>()
    private var linkMode = false
    private var proom = false

    /** The anchors of the room to chat with, with the one picked now. */
    fun setAuthors(list: List<AuchorBean>?, selected: AuchorBean?) {
        authors.clear()
        list?.let { authors.addAll(it) }
        setAuthor(selected ?: authors.firstOrNull())
    }

    /** The room shows several linked anchors (free seats) rather than one. */
    fun setLinkMode(linkMode: Boolean) {
        this.linkMode = linkMode
    }

    fun setIsProom(proom: Boolean) {
        this.proom = proom
    }
}
