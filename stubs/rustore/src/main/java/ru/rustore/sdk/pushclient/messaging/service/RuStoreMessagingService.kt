// Local stand-in for the RuStore push client's
// ru.rustore.sdk.pushclient.messaging.service.RuStoreMessagingService, written from its callers: the
// first commit's universalpush/rustore/services/RuStorePushService.kt extends it and calls super for
// onMessageReceived, onNewToken, onDeletedMessages and onError. Not the SDK. The stand-in delivers to
// a subclass of it through standin.rustore.PushStandIn.
package ru.rustore.sdk.pushclient.messaging.service

import android.app.Service
import android.content.Intent
import android.os.IBinder
import ru.rustore.sdk.pushclient.messaging.exception.RuStorePushClientException
import ru.rustore.sdk.pushclient.messaging.model.RemoteMessage

/** The app's RuStore push service: each callback does nothing here, subclasses handle them. */
open class RuStoreMessagingService : Service() {
    /** A new push token of this install. */
    open fun onNewToken(token: String) {}

    /** A push message for this app. */
    open fun onMessageReceived(message: RemoteMessage) {}

    /** Messages for this app were dropped before they could be delivered. */
    open fun onDeletedMessages() {}

    /** The push client failed. */
    open fun onError(errors: List<RuStorePushClientException>) {}

    /** Not bound by the stand-in; callbacks are called directly. */
    override fun onBind(intent: Intent?): IBinder? = null
}
