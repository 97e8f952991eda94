// Local stand-in for the RuStore universal push SDK's Firebase provider,
// ru.rustore.sdk.universalpush.firebase.provides.FirebasePushProvider (package spelled as the caller
// imports it), written from its caller: the app's media/respawn/app/push/UniversalPushSdk.kt,
// FirebasePushProvider(application). Not the SDK: the token is made on this machine
// (standin.rustore.StandInPushTokens), not fetched from Firebase.
package ru.rustore.sdk.universalpush.firebase.provides

import android.content.Context
import ru.rustore.sdk.core.tasks.Task
import ru.rustore.sdk.universalpush.providers.PushServiceProvider
import standin.rustore.PushStandIn
import standin.rustore.StandInPushTokens

/** The Firebase provider: one token per install, kept until deleted. */
class FirebasePushProvider(context: Context) : PushServiceProvider {
    private val context = context.applicationContext

    override val token: Task<String>
        get() = Task.run { result ->
            result.setTaskSuccessResult(StandInPushTokens.token(context, PushStandIn.FIREBASE))
        }

    override fun deleteToken(token: String): Task<Unit> = Task.run { result ->
        StandInPushTokens.delete(context, PushStandIn.FIREBASE)
        result.setTaskSuccessResult(Unit)
    }
}
