// Local stand-in for the RuStore universal push SDK's
// ru.rustore.sdk.universalpush.RuStoreUniversalPushManager, written from its caller: the first commit's
// universalpush/rustore/services/RuStorePushService.kt (isUniversalPushMessage, processMessage,
// processToken, processDeletedMessages, processPushClientError). Not the SDK.
package ru.rustore.sdk.universalpush

import android.util.Log
import kotlinx.coroutines.runBlocking
import ru.rustore.sdk.pushclient.messaging.exception.RuStorePushClientException
import ru.rustore.sdk.universalpush.domain.model.UniversalRemoteMessage

/** Takes the providers' service callbacks to the listeners of [RuStoreUniversalPushClient]. */
object RuStoreUniversalPushManager {
    /** The payload key of a universal push's id; a payload without it is no universal push. */
    internal const val MESSAGE_ID_KEY = "message-id-b8f2af3a-905e-4918-b6f3-5082ba7b3e8f"

    private const val TAG = "RuStoreUniversalPush"

    fun isUniversalPushMessage(data: Map<String, String>): Boolean = !data[MESSAGE_ID_KEY].isNullOrEmpty()

    /**
     * Hands [message] to the message listener, on this thread, the first time its universal id is
     * seen; a repeat (the same push through the other provider, or again) is dropped.
     */
    fun processMessage(message: UniversalRemoteMessage) {
        val firstly = RuStoreUniversalPushClient.checkIsPushReceivedFirstly
        if (firstly == null) {
            Log.w(TAG, "a message arrived before the client was initialised; dropped")
            return
        }
        if (!runBlocking { firstly(message.messageId) }) {
            Log.i(TAG, "message ${message.messageId} via ${message.transport} was already received; dropped")
            return
        }
        RuStoreUniversalPushClient.onMessageReceiveListener?.onMessageReceived(message)
    }

    fun processToken(provider: String, token: String) {
        RuStoreUniversalPushClient.onNewTokenListener?.onNewToken(provider, token)
    }

    fun processDeletedMessages(provider: String) {
        RuStoreUniversalPushClient.onDeletedMessagesListener?.onDeletedMessages(provider)
    }

    fun processPushClientError(provider: String, errors: List<RuStorePushClientException>) {
        RuStoreUniversalPushClient.onPushClientErrorListener?.onPushClientError(provider, errors)
    }
}
