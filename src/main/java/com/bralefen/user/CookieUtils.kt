/*
 * Writes login cookies into the WebView CookieManager. syncCookiesForUrl takes the cookie domain
 * from the URL's host through WebViewCookiePolicy and writes userId, token and h5_token there.
 * When no h5_token is passed and the user is logged in, it reuses the h5_token already stored.
 * setCookieMap writes caller-supplied pairs with optional Path, Samesite and Secure attributes,
 * but writes login cookies only when the policy allows the domain. Both methods flush the manager
 * at the end so the writes are persisted.
 */
package com.bralefen.user

import android.content.Context
import android.net.Uri
import android.text.TextUtils
import android.webkit.CookieManager
import com.bralefen.cloudcontrol.WebViewCookiePolicy
import java.util.Locale
import kotlin.jvm.JvmField
import kotlin.jvm.JvmOverloads
import kotlin.jvm.JvmStatic

object CookieUtils {
    /**
     * 默认域名
     */
    @JvmField
    var defaultDomain = ".site.example"
    /**
     * Names are compared in lower case, so "userId" and "TOKEN" also match.
     */
    private val loginCookieNames = hashSetOf("userid", "token", "h5_token")

    @JvmStatic
    @JvmOverloads
    fun syncCookiesForUrl(context: Context?, url: String?, h5Token: String?, domainIn: String? = defaultDomain) {
        // 拼接Cookie
        if (TextUtils.isEmpty(url)) return

        val host = Uri.parse(url).host
        // Nothing is written when the policy gives no cookie domain for the host.
        val cookieDomain = WebViewCookiePolicy.getCookieDomain(host) ?: return
        // The domain plus a slash serves as the URL the cookies are stored under.
        val domain = "$cookieDomain/"
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        var oldH5Token = ""
        if (UserUtilsLite.isLogin()) {
            val oldCookies = cookieManager.getCookie(domain)
            // Keeps the whole trimmed segment: for "a=1; h5_token=xyz" it keeps "h5_token=xyz",
            // which is later reused with a Domain attribute.
            if (!TextUtils.isEmpty(oldCookies) && oldCookies!!.contains("h5_token=")) {
                val targetCookie = oldCookies.split(';')
                    .firstOrNull { it.isNotEmpty() && it.contains("h5_token=") }
                if (targetCookie != null) {
                    oldH5Token = targetCookie.trim()
                }
            }
        }
        // userId is written only when non-empty, but token is written even when empty.
        if (!TextUtils.isEmpty(UserUtilsLite.uploadUserNumInfo())) {
            val value = "userId=" + UserUtilsLite.uploadUserNumInfo() + "; Domain=" + cookieDomain
            cookieManager.setCookie(domain, value)
        }
        var value = "token=" + UserUtilsLite.uploadTokenInfo() + "; Domain=" + cookieDomain
        cookieManager.setCookie(domain, value)
        // Order of choice: the h5Token passed in, then the earlier stored segment, else no
        // h5_token write.
        value = if (!TextUtils.isEmpty(h5Token)) {
            "h5_token=$h5Token; Domain=$cookieDomain"
        } else if (!TextUtils.isEmpty(oldH5Token)) {
            "$oldH5Token; Domain=$cookieDomain"
        } else {
            ""
        }
        if (!TextUtils.isEmpty(value)) {
            cookieManager.setCookie(domain, value)
        }

        // For hosts outside the "site.example" rule, token and h5_token are written a second time
        // with the same values.
        if (!WebViewCookiePolicy.matchesDomainRule(host, "site.example")) {
            value = "token=" + UserUtilsLite.uploadTokenInfo() + "; Domain=" + cookieDomain
            cookieManager.setCookie(domain, value)
            if (!TextUtils.isEmpty(h5Token)) {
                value = "h5_token=$h5Token; Domain=$cookieDomain"
                cookieManager.setCookie(domain, value)
            }
        }

        flushCookies(cookieManager)
    }

    /**
     * Accepts only visible ASCII that is not a separator: a space, a control character, DEL,
     * non-ASCII or any listed character makes the name invalid, so "h5 token" is rejected.
     */
    private fun isValidCookieName(name: String): Boolean {
        if (name.isEmpty()) {
            return false
        }
        for (c in name) {
            if (c < '!' || c >= '\u007F'
                || c == '"'
                || c == ','
                || c == '/'
                || c == '{'
                || c == '}'
                || c == '('
                || c == ')'
                || c == ':'
                || c == ';'
                || c == '<'
                || c == '='
                || c == '>'
                || c == '?'
                || c == '@'
                || c == '['
                || c == '\\'
                || c == ']'
            ) {
                return false
            }
        }
        return true
    }

    private fun flushCookies(cookieManager: CookieManager) {
        cookieManager.flush()
    }

    /**
     * 给WebView设置cookie
     */
    fun setCookieMap(
        params: Map<String, String>?,
        domainIn: String?,
        path: String?,
        samesite: String?,
        secure: String?
    ) {
        // A null or empty domain falls back to defaultDomain.
        val domain = domainIn.orEmpty().ifEmpty { defaultDomain }
        val canWriteLoginCookie = WebViewCookiePolicy.isCookieAllowed(domain)
        val domainUrl = "$domain/"
        val cookieManager = CookieManager.getInstance()
        cookieManager.setAcceptCookie(true)
        // Example: path "/" and samesite "None" give "; Path=/; Samesite=None", added to every
        // cookie written below.
        var tail = ""
        if (!path.isNullOrEmpty()) {
            tail += "; Path=$path"
        }
        if (!samesite.isNullOrEmpty()) {
            tail += "; Samesite=$samesite"
        }
        if (!secure.isNullOrEmpty()) {
            tail += "; Secure=$secure"
        }
        if (canWriteLoginCookie) {
            if (!TextUtils.isEmpty(UserUtilsLite.uploadUserNumInfo())) {
                val value = "userId=" + UserUtilsLite.uploadUserNumInfo() + "; Domain=" + domain + tail
                cookieManager.setCookie(domainUrl, value)
            }
            val value = "token=" + UserUtilsLite.uploadTokenInfo() + "; Domain=" + domain + tail
            cookieManager.setCookie(domainUrl, value)
        }

        if (params != null) {
            for ((key, value) in params) {
                if (shouldWriteCookie(key, canWriteLoginCookie)) {
                    // Values are written as given; only the key is checked.
                    cookieManager.setCookie(domainUrl, "$key=$value; Domain=$domain$tail")
                }
            }
        }
        cookieManager.flush()
    }

    /**
     * Returns false for an invalid name, and for "token", "userid" or "h5_token" in any case when
     * login cookies are not allowed. For example, ("Token", false) gives false and ("Token", true)
     * gives true.
     */
    fun shouldWriteCookie(key: String, canWriteLoginCookie: Boolean): Boolean {
        if (!isValidCookieName(key)) {
            return false
        }
        if (!canWriteLoginCookie && loginCookieNames.contains(key.lowercase(Locale.US))) {
            return false
        }
        return true
    }
}
