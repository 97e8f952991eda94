// Local stand-in for the RuStore universal push SDK's Firebase service base,
// ru.rustore.sdk.universalpush.firebase.services.FirebasePushService, written from its caller: the app's
// media/respawn/app/push/FcmPushService.kt extends it and calls super for onMessageReceived (Firebase's
// RemoteMessage), onNewToken and onDeletedMessages. Not the SDK. Firebase messaging itself is the real,
// served library.
package ru.rustore.sdk.universalpush.firebase.services

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import ru.rustore.sdk.universalpush.RuStoreUniversalPushManager
import ru.rustore.sdk.universalpush.domain.model.Transport
import ru.rustore.sdk.universalpush.domain.model.universalRemoteMessageOf
import standin.rustore.PushStandIn

/** Hands Firebase's callbacks to the universal client, as the provider "firebase". */
open class FirebasePushService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)
        val data = message.data
        // Only universal pushes go to the universal client; others stop here.
        if (RuStoreUniversalPushManager.isUniversalPushMessage(data)) {
            RuStoreUniversalPushManager.processMessage(universalRemoteMessageOf(data, Transport.FIREBASE))
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        RuStoreUniversalPushManager.processToken(provider = PushStandIn.FIREBASE, token = token)
    }

    override fun onDeletedMessages() {
        super.onDeletedMessages()
        RuStoreUniversalPushManager.processDeletedMessages(provider = PushStandIn.FIREBASE)
    }
}
