package com.bralefen.me.anchor.family.entity

import androidx.annotation.Keep

/**
 * Answer of the confirm-agent request; the caller only needs to know that it succeeded.
 */
@Keep
class ConfirmFamilyAgentEntity
