// Local stand-in for the RuStore universal push SDK's
// ru.rustore.sdk.universalpush.providers.PushServiceProvider, written from its callers: the app's
// media/respawn/app/push/UniversalPushSdk.kt (`token`, `deleteToken("")`, each a Task with success and
// failure listeners) and PushSdkProcess.kt (the type). Not the SDK.
package ru.rustore.sdk.universalpush.providers

import ru.rustore.sdk.core.tasks.Task

/** One push provider (RuStore, Firebase) as the universal client drives it. */
interface PushServiceProvider {
    /** This install's push token of the provider; a new one is issued if there is none. */
    val token: Task<String>

    /**
     * Deletes this install's token of the provider; [token] is the token to delete, the empty string
     * meaning the current one. Succeeds also when there was no token.
     */
    fun deleteToken(token: String): Task<Unit>
}
