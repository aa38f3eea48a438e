package com.bralefen.knightgroup.fragment.anchor.top

import com.bralefen.kotlin.Failure

/** Why a change of the group's top anchors failed. */
sealed class TopAnchorFailure

/** Adding a top anchor failed; msgFailure carries the server's message when it sent one. */
class AddFailure(val msgFailure: Failure) : TopAnchorFailure()
