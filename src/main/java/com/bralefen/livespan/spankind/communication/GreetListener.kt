package com.bralefen.livespan.spankind.communication

import com.bralefen.bean.AuchorBean

/**
 * Told when the user greets a member who joined the room (the greet on a join chat row); the
 * outlay hot-word bar sends the greeting.
 */
interface GreetListener {
    fun onGreet(anchor: AuchorBean?)
}
