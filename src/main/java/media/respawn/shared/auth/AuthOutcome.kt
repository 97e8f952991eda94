package media.respawn.shared.auth

/** A generic success-or-[AuthFailure] result for auth actions. */
public sealed interface AuthOutcome<out T> {
    public data class Success<T>(val value: T) : AuthOutcome<T>
    /**
     * Typed as Nothing so, with covariant T, one Failure fits any AuthOutcome<T>.
     */
    public data class Failure(val failure: AuthFailure) : AuthOutcome<Nothing>
}
