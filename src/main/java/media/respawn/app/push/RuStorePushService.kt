package media.respawn.app.push

import android.util.Log
import media.respawn.shared.api.models.PushProvider
import ru.rustore.sdk.pushclient.messaging.exception.RuStorePushClientException
import ru.rustore.sdk.pushclient.messaging.model.RemoteMessage

/**
 * The RuStore push service.
 *
 * Once the push SDK is ready, everything goes to it; before that, a new token
 * is passed on without the SDK, messages are dropped and errors are logged.
 */
class RuStorePushService : ru.rustore.sdk.universalpush.rustore.services.RuStorePushService() {

    /**
     * Readiness is checked on every callback, not once per service.
     */
    override fun onNewToken(token: String) {
        // Unlike messages, a token that arrives before the SDK is ready is still passed on.
        if (pushSdkReady()) super.onNewToken(token) else tokenWithoutSdk(this, PushProvider.RUSTORE, token)
    }

    override fun onMessageReceived(message: RemoteMessage) {
        if (pushSdkReady()) super.onMessageReceived(message) else dropWithoutSdk(this, "a RuStore message")
    }

    override fun onDeletedMessages() {
        if (pushSdkReady()) super.onDeletedMessages() else dropWithoutSdk(this, "RuStore's notice of dropped messages")
    }

    override fun onError(errors: List<RuStorePushClientException>) {
        if (pushSdkReady()) {
            super.onError(errors)
        } else {
            // Each exception gets its own line with its stack trace; an empty list logs nothing.
            errors.forEach { Log.w("RespawnPush", "push: the RuStore client failed without the push SDK", it) }
        }
    }
}
