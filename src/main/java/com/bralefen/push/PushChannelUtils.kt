/*
 * Supplies the notification channel descriptions used by push code and registers them with
 * Android. Most channels are built lazily on first access, and each one checks
 * AppEnvLite.isNotificationChannelEnabled() once. When that check passes, the channel gets its own
 * id, a localized name and an importance. Otherwise it falls back to a shared "huajiaolive" id,
 * except the upgrade channel, which does the reverse. createAllChannels should be called on API
 * 26+ before notifications are posted on these ids, since it registers the broadcast, IM and
 * action channels in one batch.
 */
package com.bralefen.push

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build

import com.bralefen.R
import com.bralefen.env.AppEnvLite
import com.bralefen.utils.StringUtilsLite

object PushChannelUtils {

    private const val TAG = "PushChannelUtils"

    /**
     * The lazy delegate caches the first result, so a later change in the enabled flag does not
     * affect an already created channel; the public getter just exposes the cached value.
     */
    private val brocastChannelLazy by lazy {
        createBrocastChannel()
    }

    val brocastChannel
        get() = brocastChannelLazy

    private val imChannelLazy by lazy {
        createImChannel()
    }

    val imChannel
        get() = imChannelLazy

    private val actionChannelLazy by lazy {
        createActionChannel()
    }

    val actionChannel
        get() = actionChannelLazy

    private val upgradeChannelLazy by lazy {
        createUpgradeChannel()
    }

    val upgradeChannel
        get() = upgradeChannelLazy

    /**
     * Building this one reads actionChannel, so first access also initializes the action channel
     * if it has not been created yet.
     */
    private val copiedActionChannelLazy by lazy {
        createCopiedActionChannel()
    }

    val copiedActionChannel
        get() = copiedActionChannelLazy

    /**
     * Created eagerly with fixed values and low importance, independent of the enabled flag.
     */
    val playerChannel = PushChannelInfo("bralefenPlayerService", "bralefenPlayerService", NotificationManager.IMPORTANCE_LOW)

    /**
     * subscribeChannelId, subscribeChannelIdAlt and the two private ids all hold the same literal
     * string as subscribeChannel's id.
     */
    val subscribeChannelId = "huajiaolive_subscribe"

    val subscribeChannelIdAlt = "huajiaolive_subscribe"

    val subscribeChannel = PushChannelInfo("huajiaolive_subscribe", "huajiaolive_subscribe", NotificationManager.IMPORTANCE_DEFAULT)

    private val subscribeChannelIdLegacy = "huajiaolive_subscribe"

    private val subscribeChannelIdCompat = "huajiaolive_subscribe"

    /**
     * Both this property and isEnabled() are constant true and do not consult AppEnvLite.
     */
    val isChannelEnabled = true

    fun isEnabled(): Boolean = true

    private fun createActionChannel(): PushChannelInfo {
        return if (AppEnvLite.isNotificationChannelEnabled()) {
            PushChannelInfo("bralefen_actio_notice", "精彩内容", NotificationManager.IMPORTANCE_DEFAULT)
        } else {
            PushChannelInfo("huajiaolive", "huajiaolive", NotificationManager.IMPORTANCE_DEFAULT)
        }
    }

    private fun createImChannel(): PushChannelInfo {
        return if (AppEnvLite.isNotificationChannelEnabled()) {
            PushChannelInfo("bralefen_im_notice", "通知消息", NotificationManager.IMPORTANCE_HIGH)
        } else {
            PushChannelInfo("huajiaolive", "huajiaolive", NotificationManager.IMPORTANCE_DEFAULT)
        }
    }

    private fun createBrocastChannel(): PushChannelInfo {
        return if (AppEnvLite.isNotificationChannelEnabled()) {
            PushChannelInfo("bralefen_brocast_notice", "开播消息", NotificationManager.IMPORTANCE_HIGH)
        } else {
            PushChannelInfo("huajiaolive", "huajiaolive", NotificationManager.IMPORTANCE_DEFAULT)
        }
    }

    /**
     * With channels enabled, this returns a new PushChannelInfo equal to actionChannel field by
     * field. Because it is a data class, it compares equal to actionChannel.
     */
    private fun createCopiedActionChannel(): PushChannelInfo {
        return if (AppEnvLite.isNotificationChannelEnabled()) {
            PushChannelInfo(actionChannel.channelId, actionChannel.channelName, actionChannel.importance)
        } else {
            PushChannelInfo("huajiaolive", "huajiaolive", NotificationManager.IMPORTANCE_DEFAULT)
        }
    }

    /**
     * This inverts the pattern of the other factories. With channels enabled it copies the action
     * channel. Otherwise it uses a dedicated "bralefen_live_upgrade" id whose name comes from a
     * string resource.
     */
    private fun createUpgradeChannel(): PushChannelInfo {
        return if (AppEnvLite.isNotificationChannelEnabled()) {
            PushChannelInfo(actionChannel.channelId, actionChannel.channelName, actionChannel.importance)
        } else {
            PushChannelInfo("bralefen_live_upgrade", StringUtilsLite.getString(R.string.push_channel_upgrade_name), NotificationManager.IMPORTANCE_DEFAULT)
        }
    }

    @Suppress("unused")
    val localChannel = PushChannelInfo("bralefen_live_local", "自定义通知", NotificationManager.IMPORTANCE_DEFAULT)

    /**
     * Registers a single caller-built channel through the application context from AppEnvLite. It
     * ignores the enabled flag. Below API 26, or if the manager is null, it does nothing.
     */
    fun createChannel(channel: NotificationChannel) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = AppEnvLite.getContext().getSystemService(NotificationManager::class.java)
            notificationManager?.createNotificationChannel(channel)
        }
    }

    /**
     * Requires both the enabled flag and API 26+. Only the broadcast, IM and action channels are
     * registered here; the upgrade, copied-action, player, subscribe and local descriptions are
     * not. Reading the three properties forces their lazy creation.
     */
    fun createAllChannels(context: Context) {
        if (AppEnvLite.isNotificationChannelEnabled() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channels = listOf(
                NotificationChannel(brocastChannel.channelId, brocastChannel.channelName, brocastChannel.importance),
                NotificationChannel(imChannel.channelId, imChannel.channelName, imChannel.importance),
                NotificationChannel(actionChannel.channelId, actionChannel.channelName, actionChannel.importance)
            )
            val notificationManager = context.getSystemService(NotificationManager::class.java)
            notificationManager?.createNotificationChannels(channels)
        }
    }
}
