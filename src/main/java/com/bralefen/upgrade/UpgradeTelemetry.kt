/*
 * Records telemetry for the in-app upgrade flow: the version check, the upgrade dialog, download
 * attempts and installer launch. Each event goes through reportEvent to ReportManager, and only
 * when both HuoshanConfig and ApmManager are enabled. An instance keeps an EventContext with a
 * random check id. reportVersionChecked adds the target version and the forced flag, and
 * createDownloadAttempt copies that context into a DownloadAttempt with its own attempt id.
 * reportInstallReady puts an InstallAttempt in one companion field shared by all instances, and
 * the static install methods match it by APK path. savePendingInstall stores that attempt in
 * preferences so that confirmPendingInstall, on a later launch, can report once the app runs at
 * the target version.
 */
package com.bralefen.upgrade

import android.os.SystemClock
import com.engine.logfile.logMessage
import com.bralefen.apmlibrary.ApmManager
import com.bralefen.apmlibrary.HuoshanConfig
import com.bralefen.apmlibrary.ReportManager
import com.bralefen.env.AppEnvLite
import com.bralefen.manager.PreferenceManagerLite
import com.bralefen.network.HttpError
import java.io.IOException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.UUID
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicBoolean
import javax.net.ssl.SSLException
import org.json.JSONObject

/**
 * When automatic is true the source is AUTOMATIC, whatever entry is passed.
 */
internal class UpgradeTelemetry(
    automatic: Boolean,
    entry: Source,
) {

    /**
     * These values are sent as the "source" field and are matched back by value in
     * confirmPendingInstall. A stored record whose string no longer matches any entry is cleared
     * without being reported.
     */
    internal enum class Source(val value: String) {
        ABOUT_US("about_us"),
        MANUAL("manual"),
        AUTOMATIC("automatic"),
        NOTIFICATION_RETRY("notification_retry"),
    }

    /**
     * Holds the fields sent with every event. targetVersion stays 0 until reportVersionChecked
     * runs, and attemptId stays empty for check and dialog events, which carry only the check id.
     */
    private data class EventContext(
        val source: String,
        val fromVersion: Int,
        val targetVersion: Int = 0,
        val forced: Boolean = false,
        val checkId: String,
        val attemptId: String = "",
    )

    /**
     * Taken at construction, so the check's duration_ms is measured from here and not from
     * reportCheckStarted.
     */
    private val startedAt = SystemClock.elapsedRealtime()
    /**
     * Replaced through copy in reportVersionChecked. Later dialog events and new download attempts
     * read whichever context is current.
     */
    private var context = EventContext(
        source = if (automatic) Source.AUTOMATIC.value else entry.value,
        fromVersion = AppEnvLite.getVersionCode(),
        checkId = UUID.randomUUID().toString(),
    )
    /**
     * Only the first of blocked, failed, version-checked or skipped is sent; later outcomes for
     * the same check are dropped.
     */
    private val checkReported = AtomicBoolean()
    private val dialogConfirmed = AtomicBoolean()
    private val dialogDismissed = AtomicBoolean()

    fun reportBlocked(reason: String) {
        reportCheckResult(result = "blocked", reason = reason)
    }

    fun reportFailed(reason: String, code: Int, error: Throwable?) {
        reportCheckResult(result = "failed", reason = reason, code = code, error = error)
    }

    /**
     * The context is updated even when a result was already reported. Example with fromVersion
     * 120: a target of 118 or 120 gives no_update, 125 without a URL gives failed/missing_url, and
     * 125 with a URL gives available.
     */
    fun reportVersionChecked(targetVersion: Int, forced: Boolean, hasUrl: Boolean) {
        context = context.copy(targetVersion = targetVersion, forced = forced)
        when {
            targetVersion <= context.fromVersion -> reportCheckResult(result = "no_update")
            !hasUrl -> reportCheckResult(result = "failed", reason = "missing_url")
            else -> reportCheckResult(result = "available")
        }
    }

    fun reportSkipped(reason: String) {
        reportCheckResult(result = "skipped", reason = reason)
    }

    fun reportCheckStarted() {
        reportEvent(event = "app_upgrade_check", context = context, result = "start")
    }

    fun reportDialogConfirmed() {
        if (dialogConfirmed.compareAndSet(false, true)) {
            reportEvent(event = "app_upgrade_dialog", context = context, result = "confirm")
        }
    }

    fun reportDialogDismissed() {
        // A dismiss that follows a confirm in the same showing is not sent, and at most one
        // dismiss is sent per showing.
        if (!dialogConfirmed.get() && dialogDismissed.compareAndSet(false, true)) {
            reportEvent(event = "app_upgrade_dialog", context = context, result = "dismiss")
        }
    }

    fun reportDialogShown() {
        // Resetting both flags lets each new showing send one confirm or one dismiss again.
        dialogConfirmed.set(false)
        dialogDismissed.set(false)
        reportEvent(event = "app_upgrade_dialog", context = context, result = "show")
    }

    /**
     * A notification retry overrides the check's source. If reportVersionChecked never ran, the
     * attempt carries target version 0 and forced false.
     */
    fun createDownloadAttempt(notificationRetry: Boolean): DownloadAttempt {
        return DownloadAttempt(
            source = if (notificationRetry) Source.NOTIFICATION_RETRY.value else context.source,
            fromVersion = context.fromVersion,
            targetVersion = context.targetVersion,
            forced = context.forced,
            checkId = context.checkId,
        )
    }

    /**
     * The reason, code and error defaults yield empty, "0" and "none" fields in the event.
     */
    private fun reportCheckResult(
        result: String,
        reason: String = "",
        code: Int = 0,
        error: Throwable? = null,
    ) {
        if (checkReported.compareAndSet(false, true)) {
            reportEvent(
                event = "app_upgrade_check",
                context = context,
                result = result,
                reason = reason,
                code = code,
                error = error,
                metrics = buildDurationMetrics(startedAt),
            )
        }
    }

    /**
     * Building an attempt sends its "start" event at once from init. The init block runs after the
     * context and startedAt initializers above it, so the event sees a complete context.
     */
    class DownloadAttempt internal constructor(
        source: String,
        fromVersion: Int,
        targetVersion: Int,
        forced: Boolean,
        checkId: String,
    ) {
        private val context = EventContext(
            source = source,
            fromVersion = fromVersion,
            targetVersion = targetVersion,
            forced = forced,
            checkId = checkId,
            attemptId = UUID.randomUUID().toString(),
        )
        private val startedAt = SystemClock.elapsedRealtime()
        /**
         * Whichever of reportSuccess or reportFailure comes first ends the attempt; the other is
         * then ignored.
         */
        private val completed = AtomicBoolean()

        init {
            reportEvent(event = "app_upgrade_download", context = context, result = "start")
        }

        /**
         * Not guarded by completed, so it can be sent several times and does not end the attempt.
         */
        fun reportCacheInvalid() {
            reportEvent(
                event = "app_upgrade_download",
                context = context,
                result = "cache_invalid",
                reason = "md5_mismatch",
                cacheHit = true,
            )
        }

        /**
         * The error code is taken only from an HttpError; any other error, or none, gives 0.
         */
        fun reportFailure(reason: String, error: Throwable?) {
            if (completed.compareAndSet(false, true)) {
                reportEvent(
                    event = "app_upgrade_download",
                    context = context,
                    result = "failed",
                    reason = reason,
                    code = (error as? HttpError)?.code ?: 0,
                    error = error,
                    metrics = buildDurationMetrics(startedAt),
                )
            }
        }

        /**
         * Sends no event. It replaces the companion's shared install attempt, so only the latest
         * ready download can be matched by the install reports.
         */
        fun reportInstallReady(path: String) {
            currentInstallAttempt = InstallAttempt(path = path, context = context)
        }

        /**
         * Example: fileSize 52428800 adds file_size_bytes 5.24288E7 to duration_ms.
         */
        fun reportSuccess(cacheHit: Boolean, fileSize: Long) {
            if (completed.compareAndSet(false, true)) {
                reportEvent(
                    event = "app_upgrade_download",
                    context = context,
                    result = "success",
                    metrics = buildDurationMetrics(startedAt) + ("file_size_bytes" to fileSize.toDouble()),
                    cacheHit = cacheHit,
                )
            }
        }
    }

    private class InstallAttempt(
        val path: String,
        val context: EventContext,
    ) {
        /**
         * Makes sure permission_required is reported once per install attempt, however often the
         * installer asks.
         */
        val permissionRequested = AtomicBoolean()
    }

    companion object {
        private const val TAG = "UpgradeTelemetry"
        /**
         * The stored value is either the JSON record written by savePendingInstall or an empty
         * string, which means no pending install.
         */
        private const val PREF_PENDING_INSTALL = "device_app_upgrade_pending_install"

        // Seven days.
        private const val PENDING_INSTALL_MAX_AGE_MS = 604_800_000L

        /**
         * Volatile so that a thread calling the install reports sees the attempt set by another
         * thread.
         */
        @Volatile
        private var currentInstallAttempt: InstallAttempt? = null

        @JvmStatic
        fun reportLaunchSuccess(path: String) {
            // A null attempt or a different path sends nothing. Repeated launches with the same
            // path are each reported.
            currentInstallAttempt
                ?.takeIf { it.path == path }
                ?.let { attempt ->
                    reportEvent(
                        event = "app_upgrade_install",
                        context = attempt.context,
                        result = "launch_success",
                    )
                }
        }

        @JvmStatic
        fun reportPermissionRequired(path: String) {
            val attempt = currentInstallAttempt
                ?.takeIf { it.path == path }
                ?: return
            if (attempt.permissionRequested.compareAndSet(false, true)) {
                reportEvent(
                    event = "app_upgrade_install",
                    context = attempt.context,
                    result = "permission_required",
                    reason = "unknown_sources",
                )
            }
        }

        @JvmStatic
        fun reportLaunchFailure(path: String, error: Throwable) {
            val attempt = currentInstallAttempt
                ?.takeIf { it.path == path }
                ?: return
            reportEvent(
                event = "app_upgrade_install",
                context = attempt.context,
                result = "launch_failed",
                reason = "installer_exception",
                error = error,
            )
            // The stored record is cleared only when its attempt_id belongs to this attempt, so a
            // record saved by another attempt stays.
            runCatching {
                val pending = PreferenceManagerLite.getStringPrefWithDefault(
                    PREF_PENDING_INSTALL,
                    "",
                )
                if (pending.isNotEmpty() && JSONObject(pending).optString("attempt_id") == attempt.context.attemptId) {
                    clearPendingInstall()
                }
            }.onFailure { throwable ->
                if (throwable is CancellationException || throwable !is Exception) throw throwable
                logMessage(TAG, "clear_failed_install failed type=${throwable::class.java.simpleName}")
            }
        }

        @JvmStatic
        fun savePendingInstall(path: String) {
            // No record is written unless the path matches the current install attempt.
            val attempt = currentInstallAttempt
                ?.takeIf { it.path == path }
                ?: return
            runCatching {
                val localContext = attempt.context
                val pending = JSONObject()
                    .put("source", localContext.source)
                    .put("from_version_code", localContext.fromVersion)
                    .put("target_version_code", localContext.targetVersion)
                    .put("forced", localContext.forced)
                    .put("check_id", localContext.checkId)
                    .put("attempt_id", localContext.attemptId)
                    .put("started_at", System.currentTimeMillis())
                PreferenceManagerLite.putStringPrefAsync(PREF_PENDING_INSTALL, pending.toString())
            }.onFailure { throwable ->
                if (throwable is CancellationException || throwable !is Exception) throw throwable
                logMessage(TAG, "save_pending_install failed type=${throwable::class.java.simpleName}")
            }
        }

        @JvmStatic
        @Synchronized
        fun confirmPendingInstall() {
            // When telemetry is off, the record is left as it is for a later launch.
            if (!isTelemetryEnabled()) return
            runCatching {
                val raw = PreferenceManagerLite.getStringPrefWithDefault(PREF_PENDING_INSTALL, "")
                // The return leaves confirmPendingInstall itself, because runCatching's lambda is
                // inlined.
                if (raw.isEmpty()) return
                val pending = try {
                    JSONObject(raw)
                } catch (throwable: Exception) {
                    // An unparseable record is cleared, then rethrown so that onFailure logs it.
                    clearPendingInstall()
                    throw throwable
                }
                val from = pending.optInt("from_version_code")
                val to = pending.optInt("target_version_code")
                val age = System.currentTimeMillis() - pending.optLong("started_at")
                val sourceValue = pending.optString("source")
                val current = AppEnvLite.getVersionCode()
                val source = Source.entries.find { it.value == sourceValue }
                // Example with from 120 and to 125: a current version of 120 keeps the record, 125
                // reports, and 119 or 123 clears it. An age that is negative or over seven days
                // also clears it.
                if (source == null || from <= 0 || to <= from || age !in 0L..PENDING_INSTALL_MAX_AGE_MS ||
                    pending.optString("check_id").isEmpty() || pending.optString("attempt_id").isEmpty() ||
                    current < from || (current > from && current != to)
                ) {
                    clearPendingInstall()
                    return
                }
                // Still on the old version: keep the record for a later launch.
                if (current != to) return
                val confirmedContext = EventContext(
                    source = source.value,
                    fromVersion = from,
                    targetVersion = to,
                    forced = pending.optBoolean("forced"),
                    checkId = pending.getString("check_id"),
                    attemptId = pending.getString("attempt_id"),
                )
                // The reported duration is the wall-clock time since the record was saved.
                val uploaded = reportEvent(
                    event = "app_upgrade_install",
                    context = confirmedContext,
                    result = "version_confirmed",
                    metrics = mapOf("duration_ms" to age.toDouble()),
                )
                // A failed or disabled upload returns false, which keeps the record so a later
                // launch can try again.
                if (uploaded) {
                    clearPendingInstall()
                }
            }.onFailure { throwable ->
                if (throwable is CancellationException || throwable !is Exception) throw throwable
                logMessage(TAG, "confirm_pending_install failed type=${throwable::class.java.simpleName}")
            }
        }

        private fun clearPendingInstall() {
            PreferenceManagerLite.putStringPrefAsync(PREF_PENDING_INSTALL, "")
        }

        /**
         * Returns true only when telemetry is enabled and ReportManager.reportEvent returned
         * without throwing.
         */
        private fun reportEvent(
            event: String,
            context: EventContext,
            result: String,
            reason: String = "",
            code: Int = 0,
            error: Throwable? = null,
            metrics: Map<String, Double> = emptyMap(),
            cacheHit: Boolean? = null,
        ): Boolean {
            if (!isTelemetryEnabled()) {
                return false
            }
            return runCatching {
                // Every field value is a string, with booleans sent as "1" or "0". The check and
                // attempt ids go in the JSON argument instead.
                val fields = hashMapOf(
                    "source" to context.source,
                    "from_version_code" to context.fromVersion.toString(),
                    "target_version_code" to context.targetVersion.toString(),
                    "forced" to if (context.forced) "1" else "0",
                    "result" to result,
                    "reason" to reason,
                    "error_type" to classifyError(error),
                    "error_code" to code.toString(),
                )
                // cache_hit is added only for events that pass it, so check, dialog and install
                // events have no such key.
                cacheHit?.let {
                    fields["cache_hit"] = if (it) "1" else "0"
                }
                ReportManager.reportEvent(
                    event,
                    fields,
                    metrics,
                    JSONObject()
                        .put("check_id", context.checkId)
                        .put("attempt_id", context.attemptId),
                )
                true
            }.onFailure { throwable ->
                if (throwable is CancellationException || throwable !is Exception) throw throwable
                logMessage(TAG, "report failed event=$event type=${throwable::class.java.simpleName}")
            }.getOrDefault(false)
        }

        private fun buildDurationMetrics(startedAt: Long): Map<String, Double> {
            // Clamped at zero so that the duration is never negative.
            return mapOf("duration_ms" to (SystemClock.elapsedRealtime() - startedAt).coerceAtLeast(0L).toDouble())
        }

        private fun classifyError(error: Throwable?): String {
            var current = error
            // Follows the cause chain for up to five links, so a network failure wrapped in other
            // exceptions is still classified. Example: an IOException caused by a
            // SocketTimeoutException gives "timeout".
            repeat(5) {
                when (current) {
                    is CancellationException -> return "cancelled"
                    is SocketTimeoutException -> return "timeout"
                    is UnknownHostException -> return "dns"
                    is SSLException -> return "tls"
                    is SocketException -> return "connection"
                }
                current = current?.cause
            }
            // Only the top-level error is used from here on. An HttpError below 400 that is not an
            // IOException counts as "other", while an IOException at the top or as its direct
            // cause counts as "io".
            return when {
                error == null -> "none"
                error is HttpError && error.code >= 400 -> "http"
                error is IOException || error.cause is IOException -> "io"
                else -> "other"
            }
        }

        private fun isTelemetryEnabled(): Boolean {
            // Both switches must be on; otherwise reportEvent and confirmPendingInstall do
            // nothing.
            return HuoshanConfig.isEnabled() && ApmManager.getInstance().isEnabled()
        }

    }
}
