// Local stand-in for the RuStore universal push SDK's
// ru.rustore.sdk.universalpush.rustore.messaging.toUniversalRemoteMessage, written from its caller: the
// first commit's universalpush/rustore/services/RuStorePushService.kt. Not the SDK.
package ru.rustore.sdk.universalpush.rustore.messaging

import ru.rustore.sdk.pushclient.messaging.model.RemoteMessage
import ru.rustore.sdk.universalpush.domain.model.Transport
import ru.rustore.sdk.universalpush.domain.model.UniversalRemoteMessage
import ru.rustore.sdk.universalpush.domain.model.universalRemoteMessageOf

/** This RuStore message as a universal one. */
fun RemoteMessage.toUniversalRemoteMessage(): UniversalRemoteMessage =
    universalRemoteMessageOf(data, Transport.RUSTORE)
