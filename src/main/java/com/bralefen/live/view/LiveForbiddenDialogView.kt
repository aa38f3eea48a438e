/*
 * Fills a panel from a PushLiveForbiddenBean's ext fields and lets the user leave its host.
 * initView finds the child views and registers this view as the click listener for the button and
 * the close icon. bindData then loads the icon and fills or hides each text view. Clicks go to
 * onClick, which can finish the host Activity.
 */
package com.bralefen.live.view

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.compose.runtime.internal.StabilityInferred
import com.engine.glide.GlideImageLoader
import com.bralefen.R
import com.bralefen.base.CustomConstraint
import com.bralefen.main.message.kefu.KefuUtils
import com.bralefen.push.PushLiveForbiddenBean

@StabilityInferred(parameters = 0)
class LiveForbiddenDialogView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CustomConstraint(context, attrs, defStyleAttr),
    View.OnClickListener {

    private var iconView: ImageView? = null
    private var reasonView: TextView? = null
    private var reasonSubView: TextView? = null
    private var expireView: TextView? = null
    private var buttonView: Button? = null
    private var closeView: ImageView? = null

    companion object;

    override fun getLayoutId(): Int {
        return R.layout.ci
    }

    /**
     * Returns without touching any view when the bean or its ext is null, so the views keep
     * whatever they showed before.
     */
    fun bindData(data: PushLiveForbiddenBean?) {
        data ?: return
        data.ext ?: return

        // iconView!! throws if initView has not found the icon view, so bindData must run after
        // initView.
        GlideImageLoader.getInstance().loadImage(data.ext?.icon, iconView!!, R.drawable.j3)

        // TextUtils.isEmpty treats null and an empty string alike. Each text view and the button
        // is hidden in either case and shown otherwise.
        reasonView?.visibility = if(TextUtils.isEmpty(data.ext?.reason)) View.GONE else View.VISIBLE
        reasonView?.text = data.ext?.reason

        reasonSubView?.visibility = if(TextUtils.isEmpty(data.ext?.reason_sub)) View.GONE else View.VISIBLE
        reasonSubView?.text = data.ext?.reason_sub

        expireView?.visibility = if(TextUtils.isEmpty(data.ext?.expire)) View.GONE else View.VISIBLE
        expireView?.text = data.ext?.expire

        buttonView?.visibility = if(TextUtils.isEmpty(data.ext?.btn_txt)) View.GONE else View.VISIBLE
        buttonView?.text = data.ext?.btn_txt
    }

    override fun initView() {
        iconView = findViewById(R.id.Go)
        reasonView = findViewById(R.id.K30)
        reasonSubView = findViewById(R.id.o20)
        expireView = findViewById(R.id.p20)

        buttonView = findViewById(R.id.b5)
        buttonView?.setOnClickListener(this)

        closeView = findViewById(R.id.Qo)
        closeView?.setOnClickListener(this)
    }

    /**
     * Only the ids registered in initView reach here. Either click finishes the host only when the
     * context is an Activity. The button also calls KefuUtils.openKefu() first.
     */
    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.b5 -> {
                KefuUtils.openKefu()
                if (context is Activity) {
                    (context as Activity).finish()
                }
            }
            R.id.Qo -> {
                if (context is Activity) {
                    (context as Activity).finish()
                }
            }
        }
    }

}
