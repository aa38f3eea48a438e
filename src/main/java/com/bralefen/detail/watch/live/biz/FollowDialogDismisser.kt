/*
 * After eight seconds, dismisses whatever dialog the shared reference holds and then clears that
 * reference.
 */
package com.bralefen.detail.watch.live.biz

import com.bralefen.detail.view.ProomFollowDialoag
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

internal class FollowDialogDismisser(
    private val dialogRef: Ref.ObjectRef<ProomFollowDialoag?>
) {
    suspend fun dismissAfterDelay() {
        delay(8_000L)
        // If the reference was cleared during the wait, nothing is dismissed.
        dialogRef.element?.let { dialog ->
            dialog.dismiss()
            dialogRef.element = null
        }
    }
}
