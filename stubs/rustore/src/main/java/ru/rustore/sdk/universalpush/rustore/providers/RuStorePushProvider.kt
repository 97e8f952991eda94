// Local stand-in for the RuStore universal push SDK's
// ru.rustore.sdk.universalpush.rustore.providers.RuStorePushProvider, written from its caller: the app's
// media/respawn/app/push/UniversalPushSdk.kt, RuStorePushProvider(application, projectId, DefaultLogger(...)).
// Not the SDK: the token is made on this machine (standin.rustore.StandInPushTokens).
package ru.rustore.sdk.universalpush.rustore.providers

import android.content.Context
import ru.rustore.sdk.core.tasks.Task
import ru.rustore.sdk.pushclient.common.logger.Logger
import ru.rustore.sdk.universalpush.providers.PushServiceProvider
import standin.rustore.PushStandIn
import standin.rustore.StandInPushTokens

/** The RuStore provider of project [projectId]: one token per install, kept until deleted. */
class RuStorePushProvider(
    context: Context,
    private val projectId: String,
    private val logger: Logger,
) : PushServiceProvider {
    private val context = context.applicationContext

    override val token: Task<String>
        get() = Task.run { result ->
            result.setTaskSuccessResult(StandInPushTokens.token(context, PushStandIn.RUSTORE))
        }

    override fun deleteToken(token: String): Task<Unit> = Task.run { result ->
        val had = StandInPushTokens.delete(context, PushStandIn.RUSTORE)
        logger.debug("RuStore push token of project $projectId deleted (had one: $had)")
        result.setTaskSuccessResult(Unit)
    }
}
