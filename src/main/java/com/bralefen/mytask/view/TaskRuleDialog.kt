/*
 * Shows the task rules as a title and body text. init inflates the layout and wires the close
 * image, so bindSettings can be called any time after construction.
 */
package com.bralefen.mytask.view

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.CustomBaseDialog
import com.bralefen.mytask.bean.NewMissionBean

class TaskRuleDialog (context: Context) : CustomBaseDialog(context) {
	private var rootView: View? = null
	private var titleView: TextView? = null
	private var contentView: TextView? = null

	init {
		val inflater: LayoutInflater = LayoutInflater.from(context)
		rootView = inflater.inflate(R.layout.q8, null)
		setContentView(rootView!!)
		titleView = rootView?.findViewById(R.id.eis)
		contentView = rootView?.findViewById(R.id.eir)
		rootView?.findViewById<ImageView>(R.id.dtp)?.setOnClickListener {
			onCloseClick()
		}
	}

	/**
	 * A null settings object or null fields set empty text instead of keeping earlier text.
	 */
	fun bindSettings(settings: NewMissionBean.Settings?) {
		titleView?.text = settings?.rules_title ?: ""
		contentView?.text = settings?.rules_content ?: ""
	}

	private fun onCloseClick() {
		dismiss()
	}
}
