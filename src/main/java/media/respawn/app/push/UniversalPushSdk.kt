/*
 * Wraps RuStore's universal push client, with a RuStore and a Firebase provider, behind PushSdk.
 * start turns Firebase auto-init on and asks each provider for its token. stop turns auto-init off
 * and deletes the tokens of the chosen providers only. Both get their providers from providers(),
 * which builds them once per process and keeps them in PushSdkProcess. setUp registers the
 * client's listeners before it marks the SDK ready, and incoming messages reach onMessage on the
 * listener's thread, not through the main handler.
 */
package media.respawn.app.push

import android.app.Application
import android.os.Handler
import android.os.Looper
import com.google.firebase.FirebaseApp
import com.google.firebase.messaging.FirebaseMessaging
import media.respawn.shared.api.models.PushProvider
import ru.rustore.sdk.pushclient.common.logger.DefaultLogger
import ru.rustore.sdk.universalpush.RuStoreUniversalPushClient
import ru.rustore.sdk.universalpush.firebase.provides.FirebasePushProvider
import ru.rustore.sdk.universalpush.providers.PushServiceProvider
import ru.rustore.sdk.universalpush.rustore.providers.RuStorePushProvider

/**
 * The push SDK: RuStore's universal push client with the RuStore and Firebase
 * providers. Tokens and deletions are handed back on the main thread.
 */
class UniversalPushSdk(
    private val application: Application,
    private val project: PushProject,
    private val onToken: (PushProvider, String) -> Unit,
    private val onMessage: (Map<String, String>, String) -> Unit,
    private val report: (String, Throwable?) -> Unit,
) : PushSdk {

    private val main = Handler(Looper.getMainLooper())

    override fun start() {
        // Getting the providers first means setUp has initialized FirebaseApp before
        // FirebaseMessaging is touched.
        val providers = providers()
        FirebaseMessaging.getInstance().isAutoInitEnabled = true
        providers.forEach { (type, provider) ->
            provider.token
                .addOnSuccessListener { token -> main.post { onToken(type, token) } }
                .addOnFailureListener { report("push: no $type token", it) }
        }
    }

    override fun stop(providers: Set<PushProvider>, deleted: (PushProvider, Boolean) -> Unit) {
        val active = providers()
        FirebaseMessaging.getInstance().isAutoInitEnabled = false
        // getValue throws for a type missing from the map; only RUSTORE and FCM are keys. For
        // example, stop(setOf(FCM)) deletes only the Firebase token and leaves RuStore's in place.
        providers.forEach { type ->
            active.getValue(type).deleteToken("")
                .addOnSuccessListener { main.post { deleted(type, true) } }
                .addOnFailureListener { e ->
                    val never = noTokenToDelete(e)
                    // Only unexpected failures are reported, but deleted is still posted for each
                    // type.
                    if (!never) report("push: the $type token was not deleted", e)
                    // A provider that had no token to delete counts as deleted.
                    main.post { deleted(type, never) }
                }
        }
    }

    /** The providers of this process, set up once. */
    private fun providers(): Map<PushProvider, PushServiceProvider> =
        PushSdkProcess.providers ?: setUp().also { PushSdkProcess.providers = it }

    private fun setUp(): Map<PushProvider, PushServiceProvider> {
        FirebaseApp.initializeApp(application, firebaseOptions)
        val rustore = RuStorePushProvider(
            application,
            project.rustoreProjectId,
            DefaultLogger("RespawnPush"),
        )
        val firebase = FirebasePushProvider(application)
        RuStoreUniversalPushClient.init(application, rustore, firebase, null)
        // A token from a provider that pushProviderOf cannot map is reported and never reaches
        // onToken.
        RuStoreUniversalPushClient.setOnNewTokenListener { provider, token ->
            pushProviderOf(provider)
                ?.let { main.post { onToken(it, token) } }
                ?: report("push: a token of the provider $provider, which the app does not use", null)
        }
        RuStoreUniversalPushClient.setOnMessageReceiveListener { message ->
            onMessage(message.data, message.transport.toString())
        }
        RuStoreUniversalPushClient.setOnDeletedMessagesListener { provider ->
            report("push: $provider dropped messages it could not deliver", null)
        }
        RuStoreUniversalPushClient.setOnPushClientErrorListener { provider, errors ->
            errors.forEach { report("push: the $provider client failed", it) }
        }
        // Marked ready only once the listeners are set.
        PushSdkProcess.ready = true
        // These keys are the only types that stop can delete.
        return mapOf(PushProvider.RUSTORE to rustore, PushProvider.FCM to firebase)
    }
}
