package media.respawn.shared.auth

/**
 * Result of redeeming a verification token: the user is signed in, or was already verified.
 */
sealed interface EmailVerification {
    /**
     * Carries no account; redeeming the token did not sign anyone in.
     */
    data object AlreadyVerified : EmailVerification
    data class SignedIn(val account: Account) : EmailVerification
}
