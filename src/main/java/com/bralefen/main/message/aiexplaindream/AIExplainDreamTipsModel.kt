package com.bralefen.main.message.aiexplaindream

import com.bralefen.R
import com.bralefen.env.AppEnvLite
import com.bralefen.manager.PreferenceManagerLite

/**
 * The dream-explaining chat's model: the uid of the AI account the chat talks to (the preference
 * [KEY_TEMPLATE_ID]) and the tips its tips menu offers (the array ai_explain_dream_tips).
 */
class AIExplainDreamTipsModel {

    val templateId: String
        get() = PreferenceManagerLite.getStringPref(KEY_TEMPLATE_ID)

    /** Up to [count] different tips, in random order. */
    fun randomTips(count: Int): List<String> =
        AppEnvLite.getContext().resources.getStringArray(R.array.ai_explain_dream_tips).toList().shuffled().take(count)

    companion object {
        const val KEY_TEMPLATE_ID = "ai_explain_dream_template_id"

        @JvmField
        val instance = AIExplainDreamTipsModel()

        fun getTemplateId(): String = instance.templateId
    }
}
