package media.respawn.shared.auth

import kotlinx.coroutines.flow.StateFlow
import media.respawn.shared.api.OAuthProviderId

/**
 * The hand-off's state machine, client-side: it starts a hand-off, resumes or
 * cancels it, and decides whether a callback that reached the client is a result
 * it accepts.
 */
public interface OAuthService {

    /** The live flow this service starts and answers. */
    public val state: StateFlow<OAuthFlowState>

    /**
     * Start an OAuth hand-off for [provider] and [purpose] and return what the
     * caller should do next.
     */
    public suspend fun start(provider: OAuthProviderId, purpose: OAuthPurpose): OAuthStart

    /** Resume the pending flow. */
    public suspend fun resume()

    /** Cancel the in-flight flow. */
    public suspend fun cancel()

    /** Handle the callback [fragment] that reached this client. */
    public suspend fun onCallback(fragment: String): CallbackHandling
}
