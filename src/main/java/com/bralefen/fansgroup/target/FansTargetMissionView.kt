/*
 * Shows a single rule row by inflating its layout into this RelativeLayout. A tap on the rule text
 * passes the current context and the stored URL to the listener. Callers set the URL and the
 * listener after construction.
 */
package com.bralefen.fansgroup.target

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import com.bralefen.fansgroup.R
import kotlin.jvm.JvmOverloads

class FansTargetMissionView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {
    /**
     * lateinit, so a tap or a getUrl call before setUrl throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var url: String
    private var textView: TextView? = null
    private var listener: FansTargetMissionViewListener? = null

    interface FansTargetMissionViewListener {
        fun onRuleClick(context: Context, url: String)
    }

    init {
        View.inflate(getContext(), R.layout.fans_target_mission_view, this)
        textView = findViewById(R.id.rule_text)
        // While the listener is null a tap does nothing; the URL is read at tap time, so a later
        // setUrl takes effect.
        textView?.setOnClickListener({ view: View? ->
            listener?.onRuleClick(getContext(), url)
        })
    }

    fun setUrl(url: String) {
        this.url = url
    }
    fun getUrl(): String = url

    fun getListener(): FansTargetMissionViewListener? {
        return listener
    }

    fun setListener(listener: FansTargetMissionViewListener?) {
        this.listener = listener
    }
}
