package media.respawn.app.push

import media.respawn.shared.api.models.PushProvider

/** Where [PushSdkGate] hands the tokens of a running SDK, and withdraws them when it stops. */
interface PushTokens {
    /** A token [provider] issued while push runs. */
    fun onNewToken(provider: PushProvider, token: String)

    /** Push stopped: the tokens handed on so far no longer deliver. */
    fun withdraw()
}
