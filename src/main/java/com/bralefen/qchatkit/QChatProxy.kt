package com.bralefen.qchatkit

import android.app.Application
import com.bralefen.env.AppEnvLite
import com.engine.logfile.logMessage
import com.qihoo.qchat.agent.QChatAgent
import com.qihoo.qchat.config.InitConfig
import com.qihoo.qchatkit.agent.QChatKitAgent
import com.qihoo.qchatkit.imcontract.ImGroupChatQChatKitAdapter

/**
 * The app's door to the group-chat kit: sets the chat SDK up once for the application and logs
 * the signed-in user in. The kit's group requests go through the app's network layer (QChatNetActions).
 */
class QChatProxy private constructor() {

    companion object {
        /** The chat SDK's app id is not known to this build; the SDK keeps what it is given. */
        private const val APP_ID = 0

        @JvmStatic
        val instance: QChatProxy by lazy { QChatProxy() }
    }

    fun isInitialized(): Boolean = QChatAgent.getInstance().isInited

    /**
     * Sets the SDK up with this app's package, device id and files folder. When the SDK's
     * long-link core cannot start (its native library is missing), the SDK stays not initialized
     * and login does nothing. The kit's group chats are registered for the app's contact lists.
     */
    fun init(application: Application) {
        QChatNetActions.register()
        ImGroupChatQChatKitAdapter.install()
        try {
            QChatKitAgent.init(
                application,
                InitConfig(APP_ID, application.packageName, AppEnvLite.getDeviceId(), application.filesDir.absolutePath)
            )
        } catch (e: Throwable) {
            logMessage("QChatProxy", "init failed: $e")
        }
    }

    /** Logs the user in to the kit; an empty id is ignored. */
    fun login(uid: String?) {
        if (uid.isNullOrEmpty()) return
        QChatKitAgent.login(uid)
    }
}
