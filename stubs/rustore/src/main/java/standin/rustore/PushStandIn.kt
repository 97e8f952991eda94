// Part of the local stand-in for the RuStore push SDK (not the SDK): what the push service and the
// system do on a device, for tests and the start command. It delivers a push, a new token or a
// notice of dropped messages to the app's push service of a provider, the way the system starts a
// service and calls it.
package standin.rustore

import android.app.Application
import android.app.Service
import android.content.Context
import android.content.pm.PackageManager
import com.google.firebase.messaging.FirebaseMessagingService
import ru.rustore.sdk.pushclient.messaging.model.RemoteMessage
import ru.rustore.sdk.pushclient.messaging.service.RuStoreMessagingService
import ru.rustore.sdk.universalpush.RuStoreUniversalPushManager
import java.util.UUID

/**
 * Entry points of the push stand-in. The app's service of a provider is the service in the app's
 * manifest that extends [RuStoreMessagingService] (provider [RUSTORE]) or [FirebaseMessagingService]
 * (provider [FIREBASE]); a caller may name the class instead. Each call creates the service, attaches
 * it to the application, calls onCreate, the callback, then onDestroy, all on the calling thread (the
 * main thread under Robolectric), so the app's code has run when the call returns.
 */
object PushStandIn {
    /** The provider name of RuStore, as the SDK passes it to the app's token listener. */
    const val RUSTORE = "rustore"

    /** The provider name of Firebase, as the SDK passes it to the app's token listener. */
    const val FIREBASE = "firebase"

    /**
     * Sends a push with [data] through [provider] to this app and delivers it to the app's push service.
     * With [universal] (the default) it is sent as a universal push with id [messageId], which the SDK
     * hands to the app's message listener once per id; without, only the service's base class sees it.
     * Returns [messageId].
     */
    @JvmStatic
    @JvmOverloads
    fun deliverMessage(
        context: Context,
        data: Map<String, String>,
        provider: String = RUSTORE,
        messageId: String = UUID.randomUUID().toString(),
        universal: Boolean = true,
        service: Class<out Service>? = null,
    ): String {
        val payload = if (universal) data + (RuStoreUniversalPushManager.MESSAGE_ID_KEY to messageId) else data
        when (provider) {
            RUSTORE -> withService(context, RuStoreMessagingService::class.java, service) {
                it.onMessageReceived(RemoteMessage(messageId, payload))
            }
            FIREBASE -> withService(context, FirebaseMessagingService::class.java, service) {
                val message = com.google.firebase.messaging.RemoteMessage.Builder("standin@fcm")
                    .setMessageId(messageId)
                    .setData(payload)
                    .build()
                it.onMessageReceived(message)
            }
            else -> throw IllegalArgumentException("no push provider $provider")
        }
        return messageId
    }

    /** Issues a new token of [provider] in place of the current one and delivers it to the app's service. */
    @JvmStatic
    @JvmOverloads
    fun deliverNewToken(context: Context, provider: String = RUSTORE, service: Class<out Service>? = null): String {
        val token = StandInPushTokens.issue(context, provider)
        when (provider) {
            RUSTORE -> withService(context, RuStoreMessagingService::class.java, service) { it.onNewToken(token) }
            FIREBASE -> withService(context, FirebaseMessagingService::class.java, service) { it.onNewToken(token) }
            else -> throw IllegalArgumentException("no push provider $provider")
        }
        return token
    }

    /** Tells the app's service of [provider] that messages for it were dropped. */
    @JvmStatic
    @JvmOverloads
    fun deliverDeletedMessages(context: Context, provider: String = RUSTORE, service: Class<out Service>? = null) {
        when (provider) {
            RUSTORE -> withService(context, RuStoreMessagingService::class.java, service) { it.onDeletedMessages() }
            FIREBASE -> withService(context, FirebaseMessagingService::class.java, service) { it.onDeletedMessages() }
            else -> throw IllegalArgumentException("no push provider $provider")
        }
    }

    /** This install's current token of [provider], or null if none is issued (never issued, or deleted). */
    @JvmStatic
    fun currentToken(context: Context, provider: String): String? = StandInPushTokens.current(context, provider)

    /** Creates the app's service of type [base] (or [explicit]), runs [call] on it, and destroys it. */
    private fun <S : Service> withService(
        context: Context,
        base: Class<S>,
        explicit: Class<out Service>?,
        call: (S) -> Unit,
    ) {
        val type = explicit ?: serviceInManifest(context, base)
        require(base.isAssignableFrom(type)) { "${type.name} is not a ${base.name}" }
        val service = base.cast(type.getDeclaredConstructor().newInstance())
        attach(service, context.applicationContext as Application)
        service.onCreate()
        try {
            call(service)
        } finally {
            service.onDestroy()
        }
    }

    /** The service in the app's manifest that extends [base]. */
    private fun serviceInManifest(context: Context, base: Class<*>): Class<out Service> {
        @Suppress("DEPRECATION")
        val services = context.packageManager
            .getPackageInfo(context.packageName, PackageManager.GET_SERVICES)
            .services
            .orEmpty()
        val found = services.asSequence()
            .map { if (it.name.startsWith(".")) context.packageName + it.name else it.name }
            .mapNotNull { runCatching { Class.forName(it, false, context.classLoader) }.getOrNull() }
            .firstOrNull { base.isAssignableFrom(it) && it != base }
            ?: throw IllegalStateException("the manifest declares no service that extends ${base.name}")
        return found.asSubclass(Service::class.java)
    }

    /** What the system does before onCreate: Service.attach(base context, thread, name, token, app, am). */
    private fun attach(service: Service, application: Application) {
        val attach = Service::class.java.declaredMethods.single { it.name == "attach" && it.parameterTypes.size == 6 }
        attach.isAccessible = true
        attach.invoke(service, application.baseContext, null, service.javaClass.name, null, application, null)
    }
}
