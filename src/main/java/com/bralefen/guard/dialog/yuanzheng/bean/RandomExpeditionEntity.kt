package com.bralefen.guard.dialog.yuanzheng.bean

/**
 * An anchor's random expedition (VirtualPK/RANDOM_EXPEDITION): the banner texts, whether an
 * invasion is running, and the offers a viewer can pay for.
 */
class RandomExpeditionEntity {
    var invade: Boolean = false
    var invadeBannerLeft: String? = null
    var invadeBannerRight: String? = null
    var doubleExpNotice: String? = null
    var invadePayConfigList: List<InvadePayConfig>? = null
}

/** One offer: its price, how many invaders it sends, and the rewards it may bring. */
class InvadePayConfig {
    var id: String? = null
    var name: String? = null
    var icon: String? = null
    var message: String? = null
    var buttonMessage: String? = null
    var topImage: String = ""
    var amount: Int = 0
    var invadeNum: Int = 0
    var showRewardList: List<ShowReward> = emptyList()
}

class ShowReward {
    var icon: String? = null
    var name: String? = null
    var message: String? = null
}
