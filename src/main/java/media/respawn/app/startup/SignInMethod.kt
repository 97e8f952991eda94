package media.respawn.app.startup

import media.respawn.shared.api.OAuthProviderId

/**
 * A way the user can sign in.
 */
sealed interface SignInMethod {

    /** Sign-in with email. */
    data object Email : SignInMethod

    /** OAuth with a concrete provider. */
    data class OAuth(val provider: OAuthProviderId) : SignInMethod
}
