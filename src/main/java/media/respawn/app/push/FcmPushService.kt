/*
 * Passes FCM callbacks to the push SDK's Firebase service once pushSdkReady reports true. Until
 * then, messages and deleted-message notices go to dropWithoutSdk, and tokens go to
 * tokenWithoutSdk.
 */
package media.respawn.app.push

import android.app.Service
import com.google.firebase.messaging.RemoteMessage
import media.respawn.shared.api.models.PushProvider
import ru.rustore.sdk.universalpush.firebase.services.FirebasePushService

/** Сервис FCM: пока push SDK не готов, сообщения и токены обрабатываются без него. */
class FcmPushService : FirebasePushService() {
    override fun onMessageReceived(message: RemoteMessage) =
        if (pushSdkReady()) {
            super.onMessageReceived(message)
        } else {
            dropWithoutSdk(this, "an FCM message")
        }

    override fun onNewToken(token: String) =
        if (pushSdkReady()) {
            super.onNewToken(token)
        } else {
            // A token received before the SDK is ready is handed on with the FCM provider rather
            // than dropped.
            tokenWithoutSdk(this, PushProvider.FCM, token)
        }

    override fun onDeletedMessages() =
        if (pushSdkReady()) {
            super.onDeletedMessages()
        } else {
            dropWithoutSdk(this, "FCM's notice of dropped messages")
        }
}
