/*
 * Forwards RuStore push client callbacks to RuStoreUniversalPushManager, tagging tokens,
 * deleted-message notices and errors with the provider name "rustore". Each override runs the base
 * RuStoreMessagingService handling first, then forwards the event.
 */
package ru.rustore.sdk.universalpush.rustore.services

import ru.rustore.sdk.pushclient.messaging.exception.RuStorePushClientException
import ru.rustore.sdk.pushclient.messaging.model.RemoteMessage
import ru.rustore.sdk.pushclient.messaging.service.RuStoreMessagingService
import ru.rustore.sdk.universalpush.RuStoreUniversalPushManager
import ru.rustore.sdk.universalpush.rustore.messaging.toUniversalRemoteMessage

/**
 * Declared open, so apps can subclass it and add their own handling.
 */
open class RuStorePushService : RuStoreMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        // Messages whose data the manager does not recognize are not forwarded and get only the
        // base handling.
        if (RuStoreUniversalPushManager.isUniversalPushMessage(message.data)) {
            RuStoreUniversalPushManager.processMessage(
                message = message.toUniversalRemoteMessage()
            )
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        RuStoreUniversalPushManager.processToken(
            provider = "rustore",
            token = token,
        )
    }

    override fun onDeletedMessages() {
        super.onDeletedMessages()
        RuStoreUniversalPushManager.processDeletedMessages(
            provider = "rustore",
        )
    }

    override fun onError(
        errors: List<RuStorePushClientException>
    ) {
        super.onError(errors)
        RuStoreUniversalPushManager.processPushClientError(
            provider = "rustore",
            errors = errors,
        )
    }

}
