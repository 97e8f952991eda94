package media.respawn.shared.push

import kotlin.time.Duration
import media.respawn.shared.api.models.PushProvider
import media.respawn.shared.net.ApiResult

/**
 * Sealed, so a when over these states is exhaustive without an else branch, and every such when
 * must handle any added state.
 */
sealed interface PushRegistrationState {
    /** Registration failed; [retryIn] is the delay before the next attempt, if any. */
    data class Failed(
        val failure: ApiResult.Failure,
        val retryIn: Duration?,
    ) : PushRegistrationState

    /** No push tokens available. */
    data object NoTokens : PushRegistrationState

    /** Registered with the given push [providers]. */
    data class Registered(
        val providers: Set<PushProvider>,
    ) : PushRegistrationState

    /** Registration in progress. */
    data object Registering : PushRegistrationState

    data object SignedOut : PushRegistrationState
}
