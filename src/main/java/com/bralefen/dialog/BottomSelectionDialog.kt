/*
 * Bottom sheet that lists string options as tappable rows and ends with a cancel row. Tapping an
 * option reports its index to the click listener and then dismisses the sheet. Rows are inflated
 * into option_container in onCreate, and updateOptions clears the rows and builds them again from
 * a new list. The lifecycle overrides only log.
 */
package com.bralefen.dialog

import android.content.Context
import android.os.Bundle
import android.support.design.widget.BottomSheetDialog
import android.view.LayoutInflater
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import com.bralefen.baseui.R
import com.bralefen.utils.LivingLog

open class BottomSelectionDialog @JvmOverloads constructor(
    var options: List<String>,
    mContext: Context,
    theme: Int = 0,
    private val operationClickListener: OnOperationClickListener? = null
) : BottomSheetDialog(mContext, theme) {

    val dialogContext = mContext
    val themeResId = theme
    private var optionContainer: LinearLayout? = null

    interface OnOperationClickListener {
        fun onOptionClick(position: Int)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_bottom_selection)

        // 获取容器
        optionContainer = findViewById(R.id.option_container)

        // 添加选项视图
        addOptionViews()
        LivingLog.e(TAG, "onCreate")
    }

    override fun onStart() {
        super.onStart()
        LivingLog.e(TAG, "onStart")
    }

    override fun onStop() {
        super.onStop()
        LivingLog.e(TAG, "onStop")
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        LivingLog.e(TAG, "onAttachedToWindow")
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        LivingLog.e(TAG, "onDetachedFromWindow")
    }

    /**
     * The cancel row is always added after the options, and the window is stretched to full width.
     */
    private fun addOptionViews() {
        // 添加选项按钮
        val size = options.size
        for (index in options.indices) {
            val optionView = createOptionView(index, options[index], size)
            optionContainer?.addView(optionView)
        }

        // 添加取消按钮
        val cancelView = createCancelView()
        optionContainer?.addView(cancelView)
        window?.attributes?.width = WindowManager.LayoutParams.MATCH_PARENT
    }

    /**
     * Called before onCreate, the container is still null, so the view calls do nothing; the new
     * list is kept, and onCreate later builds the rows from it.
     */
    fun updateOptions(newOptions: List<String>) {
        // 更新 options 列表
        this.options = newOptions.toMutableList()

        // 清除现有的选项视图
        clearOptionViews()

        // 添加更新后的选项视图
        addOptionViews()
    }


    private fun clearOptionViews() {
        // 清除所有视图
        optionContainer?.removeAllViews()
    }


    /**
     * The background follows the row's position: with size 3, row 0 gets the top style, row 1 the
     * middle and row 2 the bottom, while a single option gets the single style.
     */
    private fun createOptionView(index: Int, optionText: String, size: Int): TextView {
        val optionView = LayoutInflater.from(dialogContext)
            .inflate(R.layout.dialog_bottom_selection_item, optionContainer, false) as TextView
        optionView.text = optionText
        if (size == 1) {
            optionView.setBackgroundResource(R.drawable.btn_selector_single)
        } else if (index == 0) {
            optionView.setBackgroundResource(R.drawable.btn_selector_top)
        } else if (index == size - 1) {
            optionView.setBackgroundResource(R.drawable.btn_selector_bottom)
        } else {
            optionView.setBackgroundResource(R.drawable.btn_selector_middle)
        }

        // 设置点击监听器
        optionView.setOnClickListener {
            // Each row captures its own index, and the listener runs before the dialog dismisses.
            operationClickListener?.onOptionClick(index)
            dismiss()
        }
        return optionView
    }

    private fun createCancelView(): TextView {
        val cancelView = LayoutInflater.from(dialogContext)
            .inflate(R.layout.dialog_bottom_selection_cancel, optionContainer, false) as TextView
        // Cancel only dismisses and never calls the option listener.
        cancelView.setOnClickListener {
            dismiss()
        }
        return cancelView
    }

    companion object {
        const val TAG = "BottomSelectionDialog"
    }
}
