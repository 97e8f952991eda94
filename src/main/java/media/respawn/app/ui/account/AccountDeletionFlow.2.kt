package media.respawn.app.ui.account

import media.respawn.shared.account.DeletionFailure
import media.respawn.shared.api.OAuthProviderId
import media.respawn.shared.api.models.MyProfile
import media.respawn.shared.auth.OAuthFlowState
import media.respawn.shared.auth.OAuthPurpose

/**
 * Raw provider ids that map to Unknown are dropped, so this can be empty even when the profile
 * lists providers.
 */
val MyProfile.reauthProviders: List<OAuthProviderId>
    get() = signIn.oauthProviders
        .map(OAuthProviderId::fromRaw)
        .filter { it !is OAuthProviderId.Unknown }

/**
 * Reauthenticated counts as reauth whatever its origin; Idle and SignedIn never do.
 */
fun OAuthFlowState.isReauth(): Boolean = when (this) {
    OAuthFlowState.Idle, is OAuthFlowState.SignedIn -> false
    is OAuthFlowState.Starting -> purpose == OAuthPurpose.Reauth
    is OAuthFlowState.Authorizing -> purpose == OAuthPurpose.Reauth
    is OAuthFlowState.Completing -> purpose == OAuthPurpose.Reauth
    is OAuthFlowState.Reauthenticated -> true
    is OAuthFlowState.Failed -> purpose == OAuthPurpose.Reauth
}

internal fun DeletionFailure.retryAfterSeconds(): Long? = when (this) {
    is DeletionFailure.RateLimited -> retryAfterSeconds
    is DeletionFailure.CodeAttemptsExhausted -> retryAfterSeconds
    else -> null
}
