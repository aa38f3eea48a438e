/*
 * Holds an immutable candidate list and its selection. The from function sorts candidates by
 * timestamp, keeping the input order for equal timestamps, and preselects the earliest one, or
 * none when the list is empty. The select function returns a new state only for a listed candidate
 * that differs from the current one.
 */
package com.bralefen.dynamicavatar.editor.staticavatar

class StaticAvatarSelectionState private constructor(
    val candidates: List<StaticAvatarCandidate>,
    internal val selectedCandidate: StaticAvatarCandidate?,
) {
    fun select(candidate: StaticAvatarCandidate): StaticAvatarSelectionState {
        return if (candidates.contains(candidate) && candidate != selectedCandidate) {
            StaticAvatarSelectionState(candidates, candidate)
        } else {
            this
        }
    }

    companion object {
        internal fun from(candidates: List<StaticAvatarCandidate>): StaticAvatarSelectionState {
            val sortedCandidates = candidates.sortedBy { it.timestampMs }
            return StaticAvatarSelectionState(
                candidates = sortedCandidates,
                selectedCandidate = sortedCandidates.firstOrNull(),
            )
        }
    }
}
