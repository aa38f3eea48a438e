package com.bralefen.detail.watch.live.biz.upvote.bean

import com.bralefen.views.VoteSurface

/**
 * A praise event carrying a nullable full-particle callback, the argument setFullParticleCallback
 * takes.
 */
data class LivePlayFullParticleSetCallbackEvent(val callback: VoteSurface.playFullParticleAnimCallBack?) :
    LivePraiseEvent()
