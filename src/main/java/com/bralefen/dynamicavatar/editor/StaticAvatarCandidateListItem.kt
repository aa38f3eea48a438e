/*
 * Renders the static-avatar candidate at a list index. It is marked selected when it equals the
 * passed-in selected candidate, and taps are forwarded to onSelect.
 */
package com.bralefen.dynamicavatar.editor

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.bralefen.dynamicavatar.editor.staticavatar.StaticAvatarCandidate
import com.bralefen.dynamicavatar.editor.staticavatar.StaticAvatarSelectionState

private class StaticAvatarCandidateListItem(
    private val selectionState: StaticAvatarSelectionState,
    private val selectedCandidate: StaticAvatarCandidate?,
    private val onSelect: (StaticAvatarCandidate) -> Unit,
) {
    @Composable
    fun renderItem(scope: LazyItemScope, index: Int) {
        // The index must lie within the candidate list. An index past its end throws.
        val candidate = selectionState.candidates[index]
        StaticAvatarCandidateItem(
            candidate = candidate,
            selected = candidate == selectedCandidate,
            onSelect = onSelect,
        )
    }
}
