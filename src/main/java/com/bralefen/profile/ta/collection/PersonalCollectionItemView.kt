/*
 * Shows one collection's name and, when the view itself is clicked, passes the last bound
 * collection to its Listener.
 */
package com.bralefen.profile.ta.collection

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import com.bralefen.R
import com.bralefen.base.CustomConstraint
import com.bralefen.dynamicpublish.bean.DynamicCollectionBean

class PersonalCollectionItemView @JvmOverloads constructor(
    context: Context,attrs: AttributeSet? = null,defStyleAttr:Int = 0
) : CustomConstraint(context, attrs, defStyleAttr),View.OnClickListener {

    private var nameView:TextView? = null

    var collection:DynamicCollectionBean? = null
        private set

    private var listener:Listener? = null

    fun setListener(l:Listener?) {
        listener = l
    }

    interface Listener {
        fun onCollectionClick(collection: DynamicCollectionBean?)
    }

    override fun getLayoutId(): Int {
        return R.layout.layout_personal_collection_item
    }

    /**
     * The collection is stored even when null, but only a non-null one changes the text. Binding
     * null therefore keeps the old name on screen while clicks report null.
     */
    fun bindCollection(c:DynamicCollectionBean?) {
        collection = c
        c ?: return
        nameView?.text = c.collection_name
    }

    override fun initView() {
        setOnClickListener(this)
        nameView = findViewById(R.id.collection_name)
    }

    override fun onClick(v: View?) {
        if (v == this) {
            listener?.onCollectionClick(collection)
        }
    }
}
