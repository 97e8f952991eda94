package media.respawn.shared.auth

import media.respawn.shared.api.models.OAuthStartRequestPurpose

/**
 * Why an OAuth hand-off is running, stored alongside the provider on a pending
 * flow.
 */
public enum class OAuthPurpose {
    /** A sign-in / sign-up. */
    SignIn,

    /** Re-authentication of an already-authenticated account. */
    Reauth,
    ;

    /** The wire mapping onto the generated `purpose` field. */
    internal val wire: OAuthStartRequestPurpose
        get() = when (this) {
            SignIn -> OAuthStartRequestPurpose.SIGN_IN
            Reauth -> OAuthStartRequestPurpose.REAUTH
        }
}
