/*
 * Decides WebView cookie handling per host from a JSON config stored under the
 * "webview_black_white_schema_list" preference. Each public call re-reads that string, and
 * currentSnapshot parses it again only when it differs from the cached copy. isCookieAllowed and
 * getCookieDomain let any black rule veto a host. hasCookieRule checks the cookie rules alone. The
 * built-in bralefen.com rule is in the cookie rules on every parse path.
 */
package com.bralefen.cloudcontrol

import com.bralefen.manager.PreferenceManagerLite
import org.json.JSONArray
import org.json.JSONObject
import java.util.Locale

object WebViewCookiePolicy {
    /**
     * Pairs the raw preference string with the snapshot parsed from it, so a changed string
     * invalidates the cache; a null string is a valid key too.
     */
    private data class CachedConfig(
        val rawConfig: String?,
        val snapshot: Snapshot
    )

    private data class Snapshot(
        val blackRules: List<DomainRule> = emptyList(),
        val cookieRules: List<DomainRule>
    )

    private data class ParseResult(
        val snapshot: Snapshot
    )

    private data class DomainRule(
        val root: String,
        val subdomainsOnly: Boolean
    ) {
        fun matchesHost(host: String): Boolean {
            return if (subdomainsOnly) {
                // With root "bralefen.com", "a.bralefen.com" matches, while "bralefen.com" itself
                // matches only when subdomainsOnly is false. "xhuajiao.com" never matches because
                // of the leading dot.
                host != root && host.endsWith(".$root")
            } else {
                host == root || host.endsWith(".$root")
            }
        }
    }

    /**
     * Placed first in every cookie rule list, so getCookieDomain picks it ahead of config rules
     * that also match.
     */
    private val defaultRules = listOf(DomainRule("bralefen.com", false))

    /**
     * Volatile so the unlocked fast path in currentSnapshot sees a fully built CachedConfig
     * written by another thread.
     */
    @Volatile
    private var cachedConfig: CachedConfig? = null

    private fun currentSnapshot(): Snapshot {
        val rawConfig = PreferenceManagerLite.getStringPref("webview_black_white_schema_list")
        val cached = cachedConfig?.takeIf { it.rawConfig == rawConfig }
        if (cached != null) return cached.snapshot

        // Rechecks under the lock so threads racing on the same new string parse it only once; a
        // different string replaces the cache.
        return synchronized(this) {
            cachedConfig?.takeIf { it.rawConfig == rawConfig }?.snapshot
                ?: parseConfig(rawConfig).snapshot.also {
                    cachedConfig = CachedConfig(rawConfig, it)
                }
        }
    }

    @JvmStatic
    fun hasCookieRule(host: String?): Boolean {
        return matchesCookieRule(currentSnapshot(), host)
    }

    private fun matchesCookieRule(snapshot: Snapshot, host: String?): Boolean {
        val components = normalizeHost(host) ?: return false
        return snapshot.cookieRules.any { it.matchesHost(components) }
    }

    /**
     * Unlike hasCookieRule, this strips one leading dot from a cookie domain and lets any black
     * rule deny.
     */
    @JvmStatic
    fun isCookieAllowed(domain: String?): Boolean {
        return checkCookiePolicy(currentSnapshot(), domain)
    }

    /**
     * Uses only the given rule, not the stored config; rule ".bralefen.com" matches
     * "a.bralefen.com" but not "bralefen.com".
     */
    @JvmStatic
    fun matchesDomainRule(host: String?, rule: String?): Boolean {
        val normalizedHost = normalizeHost(host) ?: return false
        val domainRule = parseRule(rule) ?: return false
        return domainRule.matchesHost(normalizedHost)
    }

    private fun checkCookiePolicy(snapshot: Snapshot, domain: String?): Boolean {
        val components = normalizeDomain(domain) ?: return false
        // Black rules win, so a host that matches both lists is denied.
        if (snapshot.blackRules.any { it.matchesHost(components) }) return false
        return snapshot.cookieRules.any { it.matchesHost(components) }
    }

    private fun normalizeDomain(domain: String?): String? {
        // Cookie domains may carry a leading dot, e.g. ".bralefen.com" becomes "bralefen.com".
        val trimmed = domain?.trim()?.removePrefix(".")
        return normalizeHost(trimmed)
    }

    private fun normalizeHost(host: String?): String? {
        val trimmed = host?.trim()?.trimEnd('.')?.lowercase(Locale.US).orEmpty()
        if (trimmed.isEmpty() || trimmed.startsWith('.')) return null
        if (!trimmed.contains('.')) return null

        val labels = trimmed.split('.')
        // An empty label such as in "a..com", or any character other than a letter, digit, '-' or
        // '_', rejects the whole host.
        val isValid = labels.all { label ->
            label.isNotEmpty() && label.all { it.isLetterOrDigit() || it == '-' || it == '_' }
        }
        return if (isValid) trimmed else null
    }

    private fun parseConfig(rawConfig: String?): ParseResult {
        // A missing or blank preference gives only the default cookie rule and no black rules;
        // malformed JSON falls back the same way.
        if (rawConfig.isNullOrBlank()) {
            return ParseResult(Snapshot(cookieRules = defaultRules))
        }

        return try {
            val json = JSONObject(rawConfig)
            val cookieList = parseRules(json.optJSONArray("cookie_list"))
            val blackList = parseRules(json.optJSONArray("black_list"))
            // distinct drops config entries equal to the default; ".bralefen.com" differs in
            // subdomainsOnly and is kept.
            ParseResult(Snapshot(blackRules = blackList, cookieRules = (defaultRules + cookieList).distinct()))
        } catch (e: Exception) {
            ParseResult(Snapshot(cookieRules = defaultRules))
        }
    }

    private fun parseRule(rawRule: String?): DomainRule? {
        val rule = rawRule?.trim()?.trimEnd('.').orEmpty()
        if (rule.isEmpty()) return null

        // 以 "." 开头的规则只匹配子域名
        val subdomainsOnly = rule.startsWith('.')
        // Only one leading dot is removed, so "..a.com" leaves ".a.com", which normalizeHost
        // rejects.
        val root = normalizeHost(if (subdomainsOnly) rule.removePrefix(".") else rule) ?: return null
        return DomainRule(root, subdomainsOnly)
    }

    private fun parseRules(array: JSONArray?): List<DomainRule> {
        if (array == null) return emptyList()

        return buildList(array.length()) {
            for (index in 0 until array.length()) {
                // Non-string entries and strings that parseRule rejects are skipped silently.
                val rule = (array.opt(index) as? String)?.let(::parseRule)
                if (rule != null) {
                    add(rule)
                }
            }
        }.distinct()
    }

    private fun getMatchedCookieDomain(snapshot: Snapshot, host: String?): String? {
        val components = normalizeHost(host) ?: return null
        if (snapshot.blackRules.any { it.matchesHost(components) }) return null
        // Returns the root with a leading dot, e.g. host "m.bralefen.com" gives ".bralefen.com".
        // Returns null if blacklisted or unmatched.
        return snapshot.cookieRules.firstOrNull { it.matchesHost(components) }?.let { "." + it.root }
    }

    @JvmStatic
    fun getCookieDomain(host: String?): String? {
        return getMatchedCookieDomain(currentSnapshot(), host)
    }
}
