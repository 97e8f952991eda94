// Local stand-in for the RuStore push client's
// ru.rustore.sdk.pushclient.messaging.exception.RuStorePushClientException, written from its callers:
// onError(List<RuStorePushClientException>) in the first commit's RuStorePushService.kt and the app's
// media/respawn/app/push/RuStorePushService.kt (which logs each as a Throwable). Not the SDK.
package ru.rustore.sdk.pushclient.messaging.exception

/** A failure of the RuStore push client. */
open class RuStorePushClientException(
    message: String? = null,
    cause: Throwable? = null,
) : RuntimeException(message, cause)
