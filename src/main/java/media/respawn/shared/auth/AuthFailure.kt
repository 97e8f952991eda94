package media.respawn.shared.auth

import media.respawn.shared.api.models.ErrorIssue

/** A semantic failure of an auth action. */
public sealed interface AuthFailure {
    /** Field-level issues keyed by [AuthField]; [other] carries non-field errors. */
    public data class Validation(val fields: Map<AuthField, String>, val other: List<ErrorIssue>) : AuthFailure

    /** Wrong email or password. */
    public data object InvalidCredentials : AuthFailure

    /** An account-level block (ban etc.). */
    public data object Banned : AuthFailure

    /** The requested resource isn't accessible. */
    public data object Unauthorized : AuthFailure

    /** The account's email isn't verified. */
    public data object EmailNotVerified : AuthFailure

    /** The action was rate-limited; [retryAfterSeconds] is the suggested wait, when known. */
    public data class RateLimited(val retryAfterSeconds: Long?) : AuthFailure

    /** The token is bad or expired. */
    public data object TokenInvalid : AuthFailure

    /**
     * A data object has one instance and carries no detail, so a when branch can match it with is
     * or ==.
     */
    public data object SessionNotFound : AuthFailure

    /**
     * Listed as a failure despite its name; like the other objects, it gives callers no status or
     * code.
     */
    public data object SignedIn : AuthFailure

    /** A response that couldn't be interpreted; [reason] says why. */
    public data class Protocol(val status: Int, val reason: String) : AuthFailure

    /** Network-level failure (offline / timeout / DNS) — no HTTP response. */
    public data object Network : AuthFailure

    /** Any other non-success response, with its HTTP [status] and the wire [code]. */
    public data class Server(val status: Int, val code: String) : AuthFailure
}
