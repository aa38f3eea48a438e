/*
 * Delivers live-forbidden pushes for the signed-in user: onPushMessage drops null input, other
 * message types and beans whose uid differs from the current user id, then posts to ThreadUtils.
 * There the bean goes to the registered listener, or LiveForbiddenDialogActivity is launched when
 * no listener is set or it has been collected. setListener keeps only the newest listener, and
 * holds it weakly.
 */
package com.bralefen.live.hard

import android.text.TextUtils
import com.bralefen.env.AppEnvLite
import com.bralefen.push.PushLiveForbiddenBean
import com.bralefen.push.bean.BasePushMessage
import com.bralefen.thread.ThreadUtils
import com.bralefen.user.UserUtilsLite
import java.lang.ref.WeakReference

class LiveForbiddenManager
{

    companion object
    {
        // The SYNCHRONIZED lazy creates one instance on the first getInstance call, even when
        // several threads call it at once.
        private val lazyInstance: Lazy<LiveForbiddenManager> = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            LiveForbiddenManager()
        }

        fun getInstance(): LiveForbiddenManager
        {
            return lazyInstance.value
        }
    }

    private var listenerRef: WeakReference<LiveForbiddenListener>? = null

    public fun onPushMessage(pushMessage: BasePushMessage?)
    {
        if(pushMessage == null){
            return
        }
        if(pushMessage !is PushLiveForbiddenBean){
            return
        }
        if(!TextUtils.equals(UserUtilsLite.getUserId(), pushMessage?.uid)){
            return
        }
        ThreadUtils.post {
            // 没有监听者时直接打开封禁提示页
            val listener = listenerRef?.get()
            if (listener == null) {
                LiveForbiddenDialogActivity.launch(AppEnvLite.getContext(), pushMessage as PushLiveForbiddenBean)
            } else {
                listener.onLiveForbidden(pushMessage as PushLiveForbiddenBean)
            }
        }
    }

    public fun setListener(listener: LiveForbiddenListener?){
        if (listener == null) {
            listenerRef = null
            return
        }

        listenerRef = WeakReference(listener)
    }
}
