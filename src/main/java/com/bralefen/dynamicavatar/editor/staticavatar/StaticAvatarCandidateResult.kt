/*
 * Outcome of candidate extraction: the captured candidates, which the extractor returns sorted by
 * timestamp, or an editor error.
 */
package com.bralefen.dynamicavatar.editor.staticavatar

import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditorError

public sealed interface StaticAvatarCandidateResult {
    public data class Success(
        public val candidates: List<StaticAvatarCandidate>
    ) : StaticAvatarCandidateResult

    public data class Failure(
        public val error: DynamicAvatarEditorError
    ) : StaticAvatarCandidateResult
}
