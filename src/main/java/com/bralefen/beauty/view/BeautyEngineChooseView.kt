/*
 * Hosts a chooser between the normal and pro beauty versions plus an effect panel, and turns the
 * panel's IEffectCallback events into numbered messages on messageHandler. A tap on an unselected
 * version item switches the selection, the status text and the stored beauty type. A tap on the
 * item that is already selected hides the hint layout and shows the panel instead; onBack reverses
 * that unless useOnlyByte keeps the panel open. Most callbacks branch on isNormalVersion(): the
 * normal path stores slider values through BeautyEffectManager's old-value setters before sending
 * them, while the pro path forwards items, filters and intensity as message objects. While the
 * view is attached, a broadcast receiver can force the selection back to normal.
 */
package com.bralefen.beauty.view

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.bralefen.baseui.R
import com.bralefen.beauty.callback.IEffectCallback
import com.bralefen.beauty.callback.OnBeautyListener
import com.bralefen.beauty.manager.BeautyEffectManager
import com.bralefen.beauty.manager.EffectDataManager
import com.bralefen.beauty.manager.LocalParamDataManager
import com.bralefen.beauty.model.EffectButtonItem
import com.bralefen.live.hd.BeautyProgressBar
import com.bralefen.live.hd.manager.BeautyTaskPointManager
import com.bralefen.manager.PreferenceManagerLite

/**
 * Lets the user pick between the normal and pro beauty versions, then hosts the effect panel and
 * forwards its callbacks to messageHandler. Which messages are sent depends on
 * BeautyEffectManager.isNormalVersion().
 */
open class BeautyEngineChooseView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : RelativeLayout(context, attrs, defStyleAttr), View.OnClickListener, IEffectCallback {

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Read from init during construction, so a subclass override must not depend on its own fields
     * being initialized yet.
     */
    open val layoutResId: Int get() = R.layout.k
    /**
     * Passed to effectView.setupLandscape together with the progress views to pick the panel's
     * layout mode.
     */
    open val isCompact: Boolean get() = false
    private val tag = "BeautyEngineChooseView"
    private var title = ""
    var proItem: BeautyEngineChooseItemView? = null
        private set
    var normalItem: BeautyEngineChooseItemView? = null
        private set
    /**
     * Receiver of every message this view sends; while it is null, callbacks still record tracking
     * points and update BeautyEffectManager, but no message is sent.
     */
    var messageHandler: Handler? = null
    private var badgeIcon: ImageView? = null

    var statusText: TextView? = null
        private set
    private var toggleLayout: RelativeLayout? = null
    private var stateIcon: ImageView? = null
    private var hintLayout: RelativeLayout? = null
    private var panelView: View? = null
    private var effectView: BeautyByteEffectView? = null
    private var progressLayout: RelativeLayout? = null
    private var progressBar: BeautyProgressBar? = null
    private var backLayout: RelativeLayout? = null
    private var footerLayout: LinearLayout? = null

    var beautyListener: OnBeautyListener? = null

    /**
     * Created anew on each attach and unregistered on detach.
     */
    private var changeReceiver: BroadcastReceiver? = null

    /**
     * Unlike enterNormalMode, this also clears every item in EffectDataManager before the panel's
     * tabs and panels are rebuilt.
     */
    fun enterProMode() {
        LocalParamDataManager.setProfessional(true)
        EffectDataManager.getInstance().resetAllItems()
        hintLayout?.visibility = View.GONE
        panelView?.visibility = View.VISIBLE
        effectView?.refreshTabs()
        effectView?.resetPanels()
    }

    /**
     * Returns from the effect panel to the version chooser by swapping the two layouts'
     * visibility.
     */
    fun showMainPanel() {
        hintLayout?.visibility = View.VISIBLE
        panelView?.visibility = View.GONE
    }

    fun enterNormalMode() {
        LocalParamDataManager.setProfessional(false)
        hintLayout?.visibility = View.GONE
        panelView?.visibility = View.VISIBLE
        effectView?.refreshTabs()
        effectView?.resetPanels()
    }

    /**
     * The initial selection and status text mirror isNormalVersion(), and the protect icons mirror
     * isBeautyProtect(), so the view reflects stored state before any tap.
     */
    init {
        val view = LayoutInflater.from(context).inflate(layoutResId, this, true) as View
        BeautyTaskPointManager.tracker().start()

        badgeIcon = view.findViewById(R.id.i1)
        toggleLayout = view.findViewById(R.id.H3)
        stateIcon = view.findViewById(R.id.h1)

        proItem = view.findViewById(R.id.I1)
        proItem?.bind("专业版", R.drawable.e2)
        proItem?.setOnClickListener(this)

        normalItem = view.findViewById(R.id.H1)
        normalItem?.bind("普通版", R.drawable.d2)
        normalItem?.setOnClickListener(this)

        statusText = view.findViewById(R.id.G4)
        hintLayout = view.findViewById(R.id.W0)

        // Consume clicks on these areas without doing anything
        hintLayout?.setOnClickListener { }
        panelView = view.findViewById(R.id.K)
        panelView?.setOnClickListener { }

        effectView = view.findViewById(R.id.k)
        effectView?.setCallback(this)

        progressBar = view.findViewById(R.id.s)
        progressLayout = view.findViewById(R.id.I3)

        // Layout setup has to come before refreshTabs so the tabs are built for the chosen mode.
        effectView?.setupLandscape(isCompact, progressBar, progressLayout)
        effectView?.refreshTabs()

        if (BeautyEffectManager.instance.isNormalVersion()) {
            normalItem?.setChosen(true)
            proItem?.setChosen(false)
            statusText?.text = "您当前正在使用：普通版"
        } else {
            statusText?.text = "您当前正在使用：专业版"
            normalItem?.setChosen(false)
            proItem?.setChosen(true)
        }

        // Flips the beauty-protect flag and reports the new state as arg1 of message 701: 1 after
        // turning it on, 0 after turning it off.
        toggleLayout?.setOnClickListener({ v: View ->
            if (BeautyEffectManager.instance.isBeautyProtect()) {
                BeautyEffectManager.instance.setBeautyProtect(false)
                messageHandler?.let {
                    it.sendMessage(it.obtainMessage(701, 0, 0, ""))
                }
            } else {
                BeautyEffectManager.instance.setBeautyProtect(true)
                messageHandler?.let {
                    it.sendMessage(it.obtainMessage(701, 1, 0, ""))
                }
            }
            refreshIcons()
            BeautyTaskPointManager.tracker().report(BeautyTaskPointManager.pointToggle())
        })

        // Closing runs onBack first, so with useOnlyByte set only the listener's onClose fires and
        // the panel stays visible.
        backLayout = findViewById(R.id.J3)
        backLayout?.setOnClickListener({ v: View ->
            onBack()
            beautyListener?.onClose()
        })

        // The empty listener makes the footer clickable, so its touches are consumed instead of
        // reaching views behind it.
        footerLayout = findViewById(R.id.q2)
        footerLayout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
            }
        })

        refreshIcons()

        // In this mode the chooser is skipped and the panel opens right away in pro mode.
        if (BeautyEffectManager.useOnlyByte) {
            enterProMode()
        }
    }

    /**
     * Shows the badge and the "I" state image while protect is on; hides the badge and shows "H"
     * while it is off.
     */
    private fun refreshIcons() {
        if (BeautyEffectManager.instance.isBeautyProtect()) {
            badgeIcon?.visibility = View.VISIBLE
            stateIcon?.setImageResource(R.drawable.I)
        } else {
            badgeIcon?.visibility = View.GONE
            stateIcon?.setImageResource(R.drawable.H)
        }
    }

    /**
     * Failures during creation or registration are only printed, leaving the view without the
     * receiver.
     */
    private fun registerChangeReceiver() {
        try {
            changeReceiver = object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // Any broadcast matching the filter switches the view to normal. It also
                    // clears useOnlyByte and sets beauty type 0, but sends 800 only if normal was
                    // not already chosen.
                    if (normalItem != null && !normalItem!!.isChosen) {
                        normalItem!!.setChosen(true)
                        BeautyEffectManager.instance.setUseOnlyByte(false)
                        BeautyEffectManager.instance.setBeautyType(0)
                        statusText?.text = "您当前正在使用：普通版"
                        messageHandler?.sendEmptyMessage(800)
                    }
                    if (proItem != null && proItem!!.isChosen) {
                        proItem!!.setChosen(false)
                    }
                }
            }
            val filter = IntentFilter()
            filter.addAction("com.bralefen.byteeffect.changeoldtab")
            if (context != null) {
                context.registerReceiver(changeReceiver, filter)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * If the receiver was never registered, the platform throws here; the exception is caught and
     * printed.
     */
    private fun unregisterChangeReceiver() {
        try {
            if (context != null) {
                context.unregisterReceiver(changeReceiver)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Selection is kept one-hot by hand: each branch selects its own item and then unselects the
     * other.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.I1) {
            // 专业版
            if (!BeautyEffectManager.effectEnabled) {
                (v?.context as? Activity)?.let { activity ->
                    BeautyEffectManager.instance.showDialog(activity, BeautyEffectManager.instance.typeUpgrade, null)
                }
                // Without effectEnabled, the tap only shows the upgrade dialog (when the context
                // is an Activity) and leaves both selections unchanged.
                return
            }
            // First tap while normal is chosen: select pro, set type 1, send 668 then 800. Second
            // tap on the selected pro item: open the panel via enterProMode.
            if (proItem != null) {
                if (!proItem!!.isChosen) {
                    proItem!!.setChosen(true)

                    BeautyEffectManager.instance.setBeautyType(1)

                    statusText?.text = "您当前正在使用：专业版"
                    messageHandler?.sendEmptyMessage(668)
                    messageHandler?.sendEmptyMessage(800)
                    BeautyTaskPointManager.tracker().report(BeautyTaskPointManager.pointMode())

                } else {
                    enterProMode()
                }
            }
            if (normalItem != null && normalItem!!.isChosen) {
                normalItem!!.setChosen(false)
            }
        } else if (v?.id == R.id.H1) {
            // 普通版
            if (normalItem != null && !normalItem!!.isChosen) {
                normalItem!!.setChosen(true)
                BeautyEffectManager.instance.setBeautyType(0)
                statusText?.text = "您当前正在使用：普通版"
                messageHandler?.sendEmptyMessage(800)
                BeautyTaskPointManager.tracker().report(BeautyTaskPointManager.pointMode())
            }
            // The opening call is decided by proItem's previous state. If normal was already
            // chosen and pro was not, this tap opens the panel. If pro was chosen, it is only
            // unselected, and the panel opens on the next tap.
            if (proItem != null) {
                if (proItem!!.isChosen) {
                    proItem!!.setChosen(false)
                } else {
                    enterNormalMode()
                }
            }
        }
    }

    /**
     * Stores 1 under "beauty_adjust" each time the view is attached, then starts listening for the
     * change broadcast.
     */
    override fun onAttachedToWindow() {
        PreferenceManagerLite.putIntPref("beauty_adjust", 1)
        registerChangeReceiver()
        super.onAttachedToWindow()
    }

    override fun onDetachedFromWindow() {
        unregisterChangeReceiver()
        super.onDetachedFromWindow()
    }

    /**
     * Normal version: remember the filter, then send 666 with getFilterType(filter) as arg1 and
     * the filter name as obj. Pro version: send 561 with just the name.
     */
    override fun onFilterChanged(filter: String) {
        BeautyTaskPointManager.tracker().report(BeautyTaskPointManager.pointFilter())
        val manager = BeautyEffectManager.instance
        if (manager.isNormalVersion()) {
            manager.setOldSelectFilter(filter)
            messageHandler?.let {
                it.sendMessage(it.obtainMessage(666, manager.getFilterType(filter), 0, filter))
            }
        } else {
            messageHandler?.let {
                it.sendMessage(it.obtainMessage(561, filter))
            }
        }
    }

    override fun onItemSelected(effectButtonItem: EffectButtonItem) {
        val item = effectButtonItem
        BeautyTaskPointManager.tracker().report(BeautyTaskPointManager.pointItem())
        if (BeautyEffectManager.instance.isNormalVersion()) {
            // The tracking point is reported before this return, so it is recorded even without a
            // handler.
            val handler = messageHandler ?: return
            dispatchEffectValue(handler, item)
        } else {
            messageHandler?.let {
                // Passes item.clone() rather than the panel's own item object.
                it.sendMessage(it.obtainMessage(560, item.clone()))
            }
        }
    }

    /**
     * Only the first value counts, and an empty values list becomes 0.0f. Each of the four known
     * types updates its stored value and sends its own message with the value as obj; for example,
     * type 66048 with values [0.4] calls setOldWhiten(0.4) and sends 556 with 0.4. Any other type
     * is ignored.
     */
    fun dispatchEffectValue(handler: Handler, item: EffectButtonItem) {
        val value = if (item.values.size > 0) item.values[0] else 0.0f
        val type = item.type

        when (type) {
            65792 -> {
                BeautyEffectManager.instance.setOldSmooth(value)
                handler.sendMessage(handler.obtainMessage(555, value))
            }
            66048 -> {
                BeautyEffectManager.instance.setOldWhiten(value)
                handler.sendMessage(handler.obtainMessage(556, value))
            }
            66816 -> {
                BeautyEffectManager.instance.setOldBigEyes(value)
                handler.sendMessage(handler.obtainMessage(557, value))
            }
            67072 -> {
                BeautyEffectManager.instance.setOldThinFace(value)
                handler.sendMessage(handler.obtainMessage(558, value))
            }
        }
    }

    override fun showTip(title: String?, desc: String?) {
    }

    /**
     * Normal version: each item goes through dispatchEffectValue in the set's iteration order. Pro
     * version: the whole set is sent as one 559 message.
     */
    override fun onItemsUpdated(effectButtonItems: Set<EffectButtonItem>) {
        val items = effectButtonItems
        BeautyTaskPointManager.tracker().report(BeautyTaskPointManager.pointItem())
        if (BeautyEffectManager.instance.isNormalVersion()) {
            val handler = messageHandler ?: return
            for (it in items) {
                dispatchEffectValue(handler, it)
            }
        } else {
            messageHandler?.let {
                it.sendMessage(it.obtainMessage(559, items))
            }
        }
    }

    /**
     * Repeats dispatchEffectValue's type-to-message mapping inline and does not check
     * isNormalVersion().
     */
    override fun onItemDownloadRequested(item: EffectButtonItem) {
        val value = if (item.values.size > 0) item.values[0] else 0.0f

        BeautyTaskPointManager.tracker().report(BeautyTaskPointManager.pointItem())
        val handler = messageHandler ?: return
        when (item.type) {
            65792 -> {
                BeautyEffectManager.instance.setOldSmooth(value)
                handler.sendMessage(handler.obtainMessage(555, value))
            }
            66048 -> {
                BeautyEffectManager.instance.setOldWhiten(value)
                handler.sendMessage(handler.obtainMessage(556, value))
            }
            66816 -> {
                BeautyEffectManager.instance.setOldBigEyes(value)
                handler.sendMessage(handler.obtainMessage(557, value))
            }
            67072 -> {
                BeautyEffectManager.instance.setOldThinFace(value)
                handler.sendMessage(handler.obtainMessage(558, value))
            }
        }
    }

    /**
     * Sends the removed item's current first value through the same mapping, whatever the version.
     */
    override fun onItemRemoved(effectButtonItem: EffectButtonItem) {
        val item = effectButtonItem
        BeautyTaskPointManager.tracker().report(BeautyTaskPointManager.pointItem())
        val handler = messageHandler ?: return
        dispatchEffectValue(handler, item)
    }

    /**
     * Only the pro version reacts; in normal mode the change is dropped without a tracking point.
     */
    override fun onIntensityChanged(cur: Float) {
        if (!BeautyEffectManager.instance.isNormalVersion()) {
            BeautyTaskPointManager.tracker().report(BeautyTaskPointManager.pointIntensity())
            messageHandler?.let {
                it.sendMessage(it.obtainMessage(562, cur))
            }
        }
    }

    /**
     * Pro version: one 801 message. Normal version: all four stored values are set to 0 and each
     * is announced with 0f, in order 555 to 558.
     */
    override fun onReset() {
        val manager = BeautyEffectManager.instance
        if (!manager.isNormalVersion()) {
            messageHandler?.let {
                it.sendMessage(it.obtainMessage(801))
            }
        } else {
            manager.setOldSmooth(0f)
            manager.setOldWhiten(0f)
            manager.setOldBigEyes(0f)
            manager.setOldThinFace(0f)
            messageHandler?.let {
                it.sendMessage(it.obtainMessage(555, 0f))
                it.sendMessage(it.obtainMessage(556, 0f))
                it.sendMessage(it.obtainMessage(557, 0f))
                it.sendMessage(it.obtainMessage(558, 0f))
            }
        }
    }

    /**
     * With useOnlyByte there is no chooser to return to, so back leaves the panel shown.
     */
    override fun onBack() {
        if (!BeautyEffectManager.useOnlyByte) {
            showMainPanel()
        }
    }
}
