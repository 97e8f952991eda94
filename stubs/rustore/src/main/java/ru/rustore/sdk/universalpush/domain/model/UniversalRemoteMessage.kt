// Local stand-in for the RuStore universal push SDK's message type (ru.rustore.sdk.universalpush.domain.model),
// written from its callers: the app's media/respawn/app/push/UniversalPushSdk.kt reads `data` and
// `transport` in setOnMessageReceiveListener; the first commit's RuStorePushService.kt makes one with
// toUniversalRemoteMessage() and passes it to RuStoreUniversalPushManager.processMessage. Not the SDK.
package ru.rustore.sdk.universalpush.domain.model

import org.json.JSONException
import ru.rustore.sdk.universalpush.RuStoreUniversalPushManager
import ru.rustore.sdk.universalpush.domain.mapper.UniversalNotificationMapper

/** Which provider carried a message. */
enum class Transport { RUSTORE, FIREBASE }

/**
 * A universal push as the app's listener gets it: [messageId] is the universal id (the same whichever
 * provider carried it), [data] the payload without the SDK's own keys, [notification] the notification
 * part if the payload has one.
 */
class UniversalRemoteMessage(
    val messageId: String?,
    val data: Map<String, String>,
    val notification: UniversalNotification?,
    val transport: Transport,
)

/** The universal message in [data], a payload that [transport] delivered. */
internal fun universalRemoteMessageOf(data: Map<String, String>, transport: Transport): UniversalRemoteMessage =
    with(UniversalNotificationMapper) {
        UniversalRemoteMessage(
            messageId = data[RuStoreUniversalPushManager.MESSAGE_ID_KEY],
            data = data.removeNotification() - RuStoreUniversalPushManager.MESSAGE_ID_KEY,
            // A malformed notification part leaves the message without one; the data still arrives.
            notification = try {
                data.toUniversalAndroidNotification() ?: data.toUniversalNotification()
            } catch (_: JSONException) {
                null
            },
            transport = transport,
        )
    }
