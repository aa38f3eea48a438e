/*
 * Keeps one exported result together with the static candidate it was made for. Each store call
 * replaces the previous entry. findResult returns the result only for an equal candidate, so
 * choosing a different candidate misses until a new result is stored or clear empties the cache.
 */
package com.bralefen.dynamicavatar.editor

import com.bralefen.dynamicavatar.editor.api.DynamicAvatarEditResult
import com.bralefen.dynamicavatar.editor.staticavatar.StaticAvatarCandidate

/**
 * 缓存当前编辑会话已真实导出的最终结果。
 */
internal class DynamicAvatarFinalResultCache {
    private var cachedResult: CachedResult? = null

    /** 清空缓存的结果。 */
    fun clear() {
        cachedResult = null
    }

    fun hasCachedResult(): Boolean = cachedResult != null

    /** 保存当前编辑条件生成的最终结果。 */
    fun store(
        candidate: StaticAvatarCandidate,
        result: DynamicAvatarEditResult
    ) {
        cachedResult = CachedResult(candidate, result)
    }

    /** 仅当候选匹配时返回缓存结果。 */
    fun findResult(candidate: StaticAvatarCandidate): DynamicAvatarEditResult? {
        val cached = cachedResult ?: return null
        return cached.result.takeIf { cached.candidate == candidate }
    }

    private data class CachedResult(
        val candidate: StaticAvatarCandidate,
        val result: DynamicAvatarEditResult
    )
}
