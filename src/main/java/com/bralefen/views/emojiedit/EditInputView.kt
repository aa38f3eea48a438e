// Written for the build: the live room's comment input (53 files import it, the first commit lacks it).
// A bar at the bottom with an emoji toggle, the text box and a send button, an emoji row under it and
// a hint row above it for a riddle or a greeting. Sending hands the text to the InputTextListener.
package com.bralefen.views.emojiedit

import com.bralefen.detail.view.ScrollController
import android.content.Context
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.R
import com.bralefen.bean.AuchorBean
import com.bralefen.main.liveroomkeybroaddialog.LiveRoomKeyBroadCallBack
import com.bralefen.user.UserUtils
import com.bralefen.views.emojiedit.hotword.Hotword
import com.bralefen.views.emojiedit.hotword.RiddleInfo
import com.prinono.zego.NobleInvisibleHelper

class EditInputView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    interface ShowHideListener {
        fun onShow()
        fun onHide()
        fun onHeightChanged(cellHeight: Int) {}
    }

    /** The room the text is sent in. */
    interface EditInputTextListener {
        fun getRelateId(): String?
        fun getHostUid(): String?
        fun isProom(): Boolean
    }

    interface HotWordsListener {
        fun onHotWordsRefreshed(hotWords: List<Hotword>?) {}
        fun showHotWordSettings() {}
        fun onSendGuess() {}
        // Called by the legacy room (LiveBase) under these names.
        fun requestHotWords() { }
        fun isFollowingAuthor(): Boolean { return false }
        fun onAfterCreate() { }
    }

    interface InputTextListener {
        /** The text the user sends. */
        fun onInputTextChanged(text: String?)

        /** The number of characters in the box after each edit. */
        fun onInputCountChanged(inputCount: Int) {}
    }

    private var inputBox: EditText? = null
    private var sendButton: TextView? = null
    private var emojiButton: TextView? = null
    private var emojiPanel: LinearLayout? = null
    private var hintRow: TextView? = null

    private var handler2: Handler? = null
    private var keyboardCallback: LiveRoomKeyBroadCallBack? = null
    private var showHideListener: ShowHideListener? = null
    private var hotWordsListener: HotWordsListener? = null
    private var inputTextListener: InputTextListener? = null
    private var editInputTextListener: EditInputTextListener? = null
    private var invisibleCallBack: NobleInvisibleHelper.InvisibleCallBack? = null

    var roomId: String? = null
        private set
    var anchorUid: String? = null
        private set
    var userId: String? = null
        private set
    var anchorId: String? = null
        private set
    var isLandscape = false
        private set
    var flyCommentId = 0
        private set
    var isNotClubMember = false
        private set
    private var chatEnabled = true
    private var riddle: RiddleInfo? = null

    /** Set by a caller to swallow the next emoji-button click in its keyboard callback. */
    var skipEmojiClick = false

    /** Whether the soft keyboard is open, as the keyboard callbacks last told the view. */
    var isKeyboardShowing = false
        private set

    /** The @ text that the next comment carries (ext.atPeople), until clearAtPeople. */
    private var atText: String? = null

    /** The fly-screen cards the user holds, as last read by refreshFlyCardCount. */
    var flyCardCount = 0
        private set

    /** Seconds to wait before the next fly comment to anchorUid (waitTimeAnchor); -1 when none. */
    var flyWaitTime = -1
        private set
    var flyWaitTimeAnchor: String? = null
        private set

    /** Builds the bar, the emoji row and the hint row; called once after construction. */
    fun initView() {
        if (inputBox != null) return
        val column = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }
        hintRow = TextView(context).apply {
            visibility = View.GONE
            setPadding(dp(12), dp(6), dp(12), dp(6))
        }
        val bar = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
            setBackgroundColor(0xFFFFFFFF.toInt())
        }
        emojiButton = TextView(context).apply {
            id = R.id.input_emoji_button
            setText(R.string.edit_input_emoji)
            setPadding(dp(10), dp(8), dp(10), dp(8))
            setOnClickListener {
                if (emojiPanel?.visibility == View.VISIBLE) showKeyboardInput() else showEmojiPanel()
                keyboardCallback?.keyBroadOnClick(it)
            }
        }
        inputBox = EditText(context).apply {
            id = R.id.input_edit_text
            setHint(R.string.edit_input_hint)
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
                override fun afterTextChanged(s: Editable?) {
                    val text = s?.toString() ?: ""
                    inputTextListener?.onInputCountChanged(text.length)
                    keyboardCallback?.onContentChanged(text)
                }
            })
        }
        sendButton = TextView(context).apply {
            id = R.id.input_send_button
            setText(R.string.edit_input_send)
            setPadding(dp(12), dp(8), dp(12), dp(8))
            setOnClickListener { send() }
        }
        bar.addView(emojiButton)
        bar.addView(inputBox, LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f))
        bar.addView(sendButton)
        emojiPanel = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            visibility = View.GONE
            for (emoji in EMOJIS) {
                addView(TextView(context).apply {
                    text = emoji
                    setPadding(dp(8), dp(8), dp(8), dp(8))
                    setOnClickListener { insertText(emoji) }
                })
            }
        }
        column.addView(hintRow)
        column.addView(bar)
        column.addView(emojiPanel)
        addView(column, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM))
        setChatEnabled(chatEnabled)
    }

    private fun dp(v: Int) = (v * resources.displayMetrics.density).toInt()

    fun setHandler(handler: Handler?, callback: Handler.Callback?) {
        handler2 = handler ?: callback?.let { Handler(android.os.Looper.getMainLooper(), it) }
    }

    fun setRoomInfo(roomId: String?, anchorUid: String?, userId: String?, anchorId: String?) {
        this.roomId = roomId
        this.anchorUid = anchorUid
        this.userId = userId
        this.anchorId = anchorId
    }

    fun setKeyboardCallback(callback: LiveRoomKeyBroadCallBack?) {
        keyboardCallback = callback
    }

    fun setShowHideListener(listener: ShowHideListener?) {
        showHideListener = listener
    }

    fun setHotWordsListener(listener: HotWordsListener?) {
        hotWordsListener = listener
    }

    fun setInputTextListener(listener: InputTextListener?) {
        inputTextListener = listener
    }

    fun setEditInputTextListener(listener: EditInputTextListener?) {
        editInputTextListener = listener
    }

    fun setInvisibleCallBack(callBack: NobleInvisibleHelper.InvisibleCallBack?) {
        invisibleCallBack = callBack
    }

    /** A forbidden chat keeps the box but takes no text and sends nothing. */
    fun setChatEnabled(enabled: Boolean) {
        chatEnabled = enabled
        inputBox?.isEnabled = enabled
        inputBox?.setHint(if (enabled) R.string.edit_input_hint else R.string.edit_input_forbidden)
        sendButton?.isEnabled = enabled
    }

    fun setSendEnabled(enabled: Boolean) {
        sendButton?.isEnabled = enabled && chatEnabled
    }

    fun setNotClubMember(notMember: Boolean) {
        isNotClubMember = notMember
    }

    fun setFlyCommentId(flyId: Int) {
        flyCommentId = if (isBarrageEnabled) flyId else 0
    }

    fun setLandscape(landscape: Boolean) {
        isLandscape = landscape
    }

    /** Shows the input (without keyboard or emoji row) or hides it. */
    fun setInputVisible(visible: Boolean) {
        if (visible) open() else hideInput()
    }

    fun setInputText(text: String?) {
        inputBox?.setText(text ?: "")
        inputBox?.setSelection(inputBox?.text?.length ?: 0)
    }

    fun getInputText(): String = inputBox?.text?.toString() ?: ""

    /** Inserts [text] at the cursor (replacing a selection). */
    fun insertText(text: String?) {
        val box = inputBox ?: return
        if (text.isNullOrEmpty()) return
        val start = minOf(box.selectionStart, box.selectionEnd).coerceAtLeast(0)
        val end = maxOf(box.selectionStart, box.selectionEnd).coerceAtLeast(0)
        box.text.replace(start, end, text)
    }

    fun requestInputFocus() {
        inputBox?.requestFocus()
    }

    fun isInputShowing(): Boolean = visibility == View.VISIBLE

    /** Opens the input with the keyboard; the emoji button shows only when emoji are allowed. */
    @JvmOverloads
    fun showKeyboardInput(emojiAllowed: Boolean = true) {
        emojiButton?.visibility = if (emojiAllowed) View.VISIBLE else View.GONE
        emojiPanel?.visibility = View.GONE
        open()
        inputBox?.requestFocus()
        imm()?.showSoftInput(inputBox, 0)
        // No keyboard state is told here: the view knows no keyboard height, and its own (0 before
        // its first layout) reads as a closed keyboard, whose slide-down hides the input at once.
    }

    /** Opens the input with the emoji row instead of the keyboard (keyboard input when emoji are not allowed). */
    @JvmOverloads
    fun showEmojiPanel(emojiAllowed: Boolean = true) {
        if (!emojiAllowed) {
            showKeyboardInput(false)
            return
        }
        imm()?.hideSoftInputFromWindow(windowToken, 0)
        emojiPanel?.visibility = View.VISIBLE
        open()
    }

    fun collapseEmojiPanel() {
        emojiPanel?.visibility = View.GONE
    }

    fun hideInput() {
        imm()?.hideSoftInputFromWindow(windowToken, 0)
        emojiPanel?.visibility = View.GONE
        if (visibility == View.VISIBLE) {
            visibility = View.GONE
            scrollController?.setScrollEnabled(true)
            keyboardCallback?.OnSoftKeyboardStateChangedForViewMeasure(false, 0)
            showHideListener?.onHide()
        }
    }

    /** The hint row (riddle or greeting) above the bar is showing. */
    fun isExtraBarShowing(): Boolean = hintRow?.visibility == View.VISIBLE

    /** The keyboard opened or closed; an open keyboard takes the emoji row's place. */
    fun onKeyboardStateChanged(isKeyBoardShow: Boolean, height: Int) {
        isKeyboardShowing = isKeyBoardShow
        if (isKeyBoardShow) {
            emojiPanel?.visibility = View.GONE
        }
    }

    /** The panel slid back down (keyboard closed): the input hides unless the emoji row is open. */
    fun setPanelCollapsed(collapsed: Boolean) {
        if (collapsed && emojiPanel?.visibility != View.VISIBLE) {
            hideInput()
        }
    }

    fun setAtText(text: String?) {
        atText = text
    }

    fun getAtText(): String? = atText

    fun clearAtPeople() {
        atText = null
    }

    fun refreshFlyCardCount() {
        flyCardCount = UserUtils.getFlyCardCount()
    }

    /** The server's wait before the next fly comment to this anchor (-1: none known). */
    fun updateWaitTime(waitTime: Int, anchorUid: String?) {
        flyWaitTime = waitTime
        flyWaitTimeAnchor = anchorUid
    }

    /** Shows the riddle in the hint row; a tap puts it into the box. */
    fun showRiddle(riddle: RiddleInfo?) {
        this.riddle = riddle
        showHint(riddle?.content)
    }

    /** Shows a greeting for the anchor in the hint row; a tap puts it into the box. */
    fun showGreeting(anchor: AuchorBean?, greetText: String?) {
        showHint(greetText)
    }

    /** The room's hot words: the first is offered in the hint row. */
    fun setHotWords(hotWords: List<Hotword>?) = showHint(hotWords?.firstOrNull()?.word)

    private fun showHint(text: String?) {
        val row = hintRow ?: return
        if (text.isNullOrEmpty()) {
            row.visibility = View.GONE
            row.setOnClickListener(null)
            return
        }
        row.text = text
        row.visibility = View.VISIBLE
        row.setOnClickListener { setInputText(text) }
    }

    private fun open() {
        if (visibility != View.VISIBLE) {
            visibility = View.VISIBLE
            scrollController?.setScrollEnabled(false)
            showHideListener?.onShow()
        }
        post { showHideListener?.onHeightChanged(height) }
    }

    /**
     * Sends [text] as a comment without the box (a tapped hot word); a forbidden chat sends nothing.
     */
    fun sendMessage(text: String?) {
        if (!chatEnabled || text.isNullOrBlank()) return
        inputTextListener?.onInputTextChanged(text)
        keyboardCallback?.onSend(text)
        sendSuccessListener?.invoke()
    }

    /** Back closes the input while it shows (true); otherwise it is left to the page. */
    fun onBackPressed(): Boolean {
        if (!isInputShowing()) return false
        hideInput()
        return true
    }

    private var scrollController: ScrollController? = null

    /** The page's room switcher stops while the input shows. */
    fun setScrollController(controller: ScrollController?) {
        scrollController = controller
    }

    /** Whether the input may send fly-screen (barrage) comments; off sets no fly comment. */
    var isBarrageEnabled = true
        private set

    fun setBarrageEnabled(enabled: Boolean) {
        isBarrageEnabled = enabled
        if (!enabled) {
            flyCommentId = 0
        }
    }

    private fun send() {
        if (!chatEnabled) return
        val text = getInputText().trim()
        if (text.isEmpty()) return
        if (riddle != null && text == riddle?.content) {
            hotWordsListener?.onSendGuess()
        }
        setSendEnabled(false)
        inputTextListener?.onInputTextChanged(text)
        keyboardCallback?.onSend(text)
        // The room's handler (setHandler) posts it as its comment: message 101, arg1 the mode (250 a fly comment)
        handler2?.obtainMessage(101, if (flyCommentId != 0) 250 else 0, 0, text)?.sendToTarget()
        inputBox?.setText("")
        setSendEnabled(true)
        sendSuccessListener?.invoke()
    }

    private var sendSuccessListener: (() -> Unit)? = null

    /** Told after each text is sent (the square's world chat refreshes its list). */
    fun setOnSendSuccessListener(listener: (() -> Unit)?) {
        sendSuccessListener = listener
    }

    /** Whether the text, the emoji panel and the gift state are kept for the next opening; a one-off input keeps none. */
    private var keepInputContent = true
    private var keepEmoji = true
    private var keepGift = true
    /** The input's mode as its host sets it (2: the square's world chat). */
    private var mode = 0

    fun setSaveInputContent(save: Boolean) {
        keepInputContent = save
    }

    fun setSaveEmoji(save: Boolean) {
        keepEmoji = save
    }

    fun setSaveGift(save: Boolean) {
        keepGift = save
    }

    fun setInputMode(mode: Int) {
        this.mode = mode
    }

    private fun imm() = context.getSystemService(Context.INPUT_METHOD_SERVICE) as? InputMethodManager

    companion object {
        private val EMOJIS = arrayOf("😀", "😂", "😍", "👍", "👏", "❤️")
    }

    /** The hint the empty input box shows (the party room's comment group gives it). */
    fun setInputHint(hint: String?) {
        initView()
        inputBox?.hint = hint
    }
}
