/*
 * A LinearLayout subclass offering only the two-argument constructor that XML layout inflation
 * calls with attributes.
 */
package com.bralefen.pk.dialog.views

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * 相互PK预览
 */
class PreviewLinkItemView: LinearLayout {

    constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet)

}
