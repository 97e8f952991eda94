// Local stand-in for the RuStore universal push SDK's entry point,
// ru.rustore.sdk.universalpush.RuStoreUniversalPushClient, written from its caller: the app's
// media/respawn/app/push/UniversalPushSdk.kt (init(application, rustore, firebase, null) and the four
// set...Listener calls with Kotlin lambdas). Not the SDK.
package ru.rustore.sdk.universalpush

import android.content.Context
import ru.rustore.sdk.universalpush.data.datasource.NotificationIdDataSource
import ru.rustore.sdk.universalpush.data.repository.UniversalPushRepository
import ru.rustore.sdk.universalpush.domain.mapper.UniversalRemoteMessageIdMapper
import ru.rustore.sdk.universalpush.domain.model.UniversalRemoteMessage
import ru.rustore.sdk.universalpush.domain.usecase.CheckIsPushReceivedFirstlyUseCase
import ru.rustore.sdk.universalpush.providers.PushServiceProvider

/**
 * The universal push client of this process. After [init], the providers' services hand their
 * callbacks to it (through [RuStoreUniversalPushManager]) and it calls the listeners set here, on the
 * thread of the callback. Before [init], callbacks are dropped.
 */
object RuStoreUniversalPushClient {
    @Volatile
    internal var providers: Map<String, PushServiceProvider> = emptyMap()
        private set

    /** Null until [init]: tells whether a universal message id is seen for the first time. */
    @Volatile
    internal var checkIsPushReceivedFirstly: CheckIsPushReceivedFirstlyUseCase? = null
        private set

    @Volatile
    internal var onNewTokenListener: OnNewTokenListener? = null
        private set

    @Volatile
    internal var onMessageReceiveListener: OnMessageReceiveListener? = null
        private set

    @Volatile
    internal var onDeletedMessagesListener: OnDeletedMessagesListener? = null
        private set

    @Volatile
    internal var onPushClientErrorListener: OnPushClientErrorListener? = null
        private set

    /** Starts the client with the providers this app uses; a null provider is not used. */
    fun init(
        context: Context,
        rustore: PushServiceProvider?,
        firebase: PushServiceProvider?,
        huawei: PushServiceProvider?,
    ) {
        providers = buildMap {
            rustore?.let { put("rustore", it) }
            firebase?.let { put("firebase", it) }
            huawei?.let { put("huawei", it) }
        }
        checkIsPushReceivedFirstly = CheckIsPushReceivedFirstlyUseCase(
            UniversalPushRepository(
                NotificationIdDataSource(context.applicationContext),
                UniversalRemoteMessageIdMapper(),
            )
        )
    }

    fun setOnNewTokenListener(listener: OnNewTokenListener) {
        onNewTokenListener = listener
    }

    fun setOnMessageReceiveListener(listener: OnMessageReceiveListener) {
        onMessageReceiveListener = listener
    }

    fun setOnDeletedMessagesListener(listener: OnDeletedMessagesListener) {
        onDeletedMessagesListener = listener
    }

    fun setOnPushClientErrorListener(listener: OnPushClientErrorListener) {
        onPushClientErrorListener = listener
    }
}

/** A provider ("rustore", "firebase") issued a new token. */
fun interface OnNewTokenListener {
    fun onNewToken(provider: String, token: String)
}

/** A universal push arrived, once per universal message id. */
fun interface OnMessageReceiveListener {
    fun onMessageReceived(message: UniversalRemoteMessage)
}

/** A provider dropped messages it could not deliver. */
fun interface OnDeletedMessagesListener {
    fun onDeletedMessages(provider: String)
}

/** A provider's client failed. */
fun interface OnPushClientErrorListener {
    fun onPushClientError(provider: String, errors: List<Throwable>)
}
