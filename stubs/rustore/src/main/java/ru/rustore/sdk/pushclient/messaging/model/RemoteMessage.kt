// Local stand-in for the RuStore push client's ru.rustore.sdk.pushclient.messaging.model.RemoteMessage,
// written from its callers: the first commit's universalpush/rustore/services/RuStorePushService.kt and
// the app's media/respawn/app/push/RuStorePushService.kt (they read `data` and pass the message on).
// Not the SDK.
package ru.rustore.sdk.pushclient.messaging.model

/** A push message as RuStore delivers it to the app's push service: its id and its data. */
class RemoteMessage(
    val messageId: String?,
    val data: Map<String, String>,
)
