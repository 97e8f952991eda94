/*
 * Models the stages of an OAuth flow as a closed set of states, so a `when` over them can cover
 * every case without an else branch. Every state except Idle names the provider. The in-progress
 * states and Failed carry the purpose, while the two success states carry their result instead.
 */
package media.respawn.shared.auth

import media.respawn.shared.api.OAuthProviderId

/** State of an OAuth sign-in or reauthentication flow. */
public sealed interface OAuthFlowState {
    public data object Idle : OAuthFlowState
    public data class Starting(val provider: OAuthProviderId, val purpose: OAuthPurpose) :
        OAuthFlowState
    public data class Authorizing(val provider: OAuthProviderId, val purpose: OAuthPurpose) :
        OAuthFlowState
    public data class Completing(val provider: OAuthProviderId, val purpose: OAuthPurpose) :
        OAuthFlowState
    public data class SignedIn(val provider: OAuthProviderId, val account: Account) :
        OAuthFlowState
    public data class Reauthenticated(val provider: OAuthProviderId, val token: ReauthToken) :
        OAuthFlowState
    /**
     * Failed keeps the purpose alongside the failure.
     */
    public data class Failed(
        val provider: OAuthProviderId,
        val purpose: OAuthPurpose,
        val failure: OAuthFailure
    ) : OAuthFlowState
}
