/*
 * Contract for receiving activity results and exposing them to collectors as a shared stream.
 */
package com.bralefen.detail.watch.activityresult

import android.content.Intent
import kotlinx.coroutines.flow.SharedFlow

interface ActivityResultHolder {
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    fun getResultFlow(): SharedFlow<ActivityResultBean>
}
