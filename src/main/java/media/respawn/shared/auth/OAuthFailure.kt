package media.respawn.shared.auth

/**
 * The OAuth failure vocabulary.
 */
public sealed interface OAuthFailure {
    /** The provider is not linked. */
    public data object ProviderNotLinked : OAuthFailure

    /** The OAuth attempt has expired. */
    public data object Expired : OAuthFailure

    /** The provider is unavailable. */
    public data object ProviderUnavailable : OAuthFailure

    /** A failure raised by a request, carrying its [AuthFailure]. */
    public data class Request(val failure: AuthFailure) : OAuthFailure

    /** The provider callback's own categorical failure. */
    public data class Callback(val error: OAuthCallbackError) : OAuthFailure
}
