package media.respawn.app.push

import media.respawn.shared.api.models.PushProvider

/** The SDK calls [PushSdkGate] makes. */
interface PushSdk {
    /** Starts the SDK. */
    fun start()

    /**
     * Deletes the tokens of [providers], telling [deleted] for each provider
     * whether its deletion succeeded.
     */
    fun stop(
        providers: Set<PushProvider>,
        deleted: (PushProvider, Boolean) -> Unit,
    )
}
