/*
 * Shows a dialog of six text rows that callers fill in after construction. The constructor
 * inflates the layout, sets it as the dialog content, makes one view close the dialog and caches
 * the six text views. updateTexts then writes the strings into those cached views.
 */
package com.bralefen.mytask.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.CustomBaseDialog

class TaskHowUpdateDialog : CustomBaseDialog {

    private var giftTextView: TextView? = null
    private var sunTextView: TextView? = null
    private var watchTextView: TextView? = null
    private var videoTextView: TextView? = null
    private var shareTextView: TextView? = null
    private var signinTextView: TextView? = null
    private var contentView: View? = null

    constructor(context: Context) : super(context) {
        initViews()
    }

    /**
     * This is public, so calling it again would inflate a fresh layout, replace the content and
     * drop any texts set earlier.
     */
    fun initViews() {
        val inflater = LayoutInflater.from(context)
        // The layout is inflated with no parent, so the root's own layout params are ignored and
        // the dialog window sizes it once it is set as content.
        contentView = inflater.inflate(R.layout.n_, null)
        setContentView(contentView!!)
        contentView?.findViewById<View>(R.id.b4j)?.setOnClickListener { this.dismiss() }
        giftTextView = contentView?.findViewById(R.id.dai)
        sunTextView = contentView?.findViewById(R.id.dhq)
        watchTextView = contentView?.findViewById(R.id.dj5)
        videoTextView = contentView?.findViewById(R.id.diu)
        shareTextView = contentView?.findViewById(R.id.dh5)
        signinTextView = contentView?.findViewById(R.id.dha)

    }

    /**
     * Each argument goes to its own row in order, and a null argument leaves that row empty.
     */
    fun updateTexts(giftText: String?, sunText: String?, watchText: String?, videoText: String?, shareText: String?, signinText: String?) {
        giftTextView?.text = giftText
        sunTextView?.text = sunText
        watchTextView?.text = watchText
        videoTextView?.text = videoText
        shareTextView?.text = shareText
        signinTextView?.text = signinText
    }
}
