package media.respawn.shared.auth

/**
 * The outcome of [OAuthService.start].
 */
public sealed interface OAuthStart {

    /** Open the browser at [authorizationUrl]. */
    public data class Open(public val authorizationUrl: String) : OAuthStart

    /** The hand-off could not start. */
    public data class Failed(public val failure: OAuthFailure) : OAuthStart

    /**
     * A newer [OAuthService.start] took the flow over while this one was
     * suspended. Distinct from [Failed] so callers can tell "the user moved on"
     * from "the hand-off broke".
     */
    public data object Superseded : OAuthStart
}
