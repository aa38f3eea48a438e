package com.bralefen.livespan.spankind.communication

import android.view.View
import com.bralefen.bean.AuchorBean

/**
 * The greet on a member-join chat row. The shared [greetRes] holds the one listener that sends a
 * greeting (set by the outlay hot-word bar while it has a view, cleared on its destroy); a greet
 * tapped on any row goes to it, and to nobody while none is set.
 */
class MemberJoinGreetResHelper {

    private var greetListener: GreetListener? = null

    fun setGreetListener(listener: GreetListener?) {
        greetListener = listener
    }

    /** The greet button's icon at the end of a member's join line. */
    fun getResId(): Int = com.bralefen.R.drawable.member_join_greet

    /** Greets [anchor], the member of the row [view] belongs to. */
    fun showGreet(view: View?, anchor: AuchorBean?) {
        greetRes?.greetListener?.onGreet(anchor)
    }

    companion object {
        @JvmStatic
        val greetRes: MemberJoinGreetResHelper? = MemberJoinGreetResHelper()
    }
}
