package media.respawn.shared.auth

/**
 * The failure codes a failed OAuth callback can carry in its `error` value. `Unknown`
 * preserves a code this build has no case for, so it stays a data value rather than
 * being hidden behind another case.
 */
public sealed interface OAuthCallbackError {
    /** The account is not linked. */
    public data object AccountNotLinked : OAuthCallbackError

    /** The account does not match the expected one. */
    public data object AccountMismatch : OAuthCallbackError

    /** The account is banned. */
    public data object Banned : OAuthCallbackError

    /** Access was denied. */
    public data object AccessDenied : OAuthCallbackError

    /** An unexpected server failure. */
    public data object ServerError : OAuthCallbackError

    /** A code this build doesn't have a case for, carried through as its raw value. */
    public data class Unknown(val raw: String) : OAuthCallbackError

    /**
     * Matching is exact and case-sensitive. "Banned", " banned" or an empty string become Unknown
     * holding that raw text, never a known case, and adding a case here turns a former Unknown
     * value into that case.
     */
    public companion object {
        /**
         * Maps a raw `error` value to its case; an unrecognised code becomes [Unknown]
         * rather than a parse failure.
         */
        public fun fromRaw(raw: String): OAuthCallbackError = when (raw) {
            "account_not_linked" -> AccountNotLinked
            "account_mismatch" -> AccountMismatch
            "banned" -> Banned
            "access_denied" -> AccessDenied
            "server_error" -> ServerError
            else -> Unknown(raw)
        }
    }
}
