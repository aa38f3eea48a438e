package com.bralefen.privacy.bean

import com.lidroid.xutils.BaseBean

/**
 * The profile item one_protection: whether "do not disturb" is on for people the user does not
 * follow ("Y"/"1" on, "N"/"0" off, as the profile answers it).
 */
class OneProtectionBean : BaseBean() {
    var one_protection: String? = null
}
