package media.respawn.shared.net

import media.respawn.shared.api.ConflictReasonId

/**
 * Outcome of a guarded write: either the write was applied or a conflict is surfaced to the
 * caller.
 *
 * [C] is the operation's conflict payload, which differs per operation.
 */
public sealed interface Guarded<out T, out C> {
    /** The server applied the write; [value] is the resulting resource. */
    public data class Done<T>(val value: T) : Guarded<T, Nothing>

    /** A revision conflict, carrying the server's current resource if any. */
    public data class RevisionConflict<C>(val error: ApiError, val current: C) : Guarded<Nothing, C>

    /**
     * A conflict of another kind; the [reason] rides along for the integrator's dispatch.
     */
    public data class OtherConflict<C>(
        val error: ApiError,
        val reason: ConflictReasonId,
        val current: ConflictCurrent<C>,
    ) : Guarded<Nothing, C>
}
