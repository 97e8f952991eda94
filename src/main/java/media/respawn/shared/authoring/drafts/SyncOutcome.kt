package media.respawn.shared.authoring.drafts

import media.respawn.shared.net.ApiError
import media.respawn.shared.net.ApiResult

/** Result of one sync step for a draft. */
public sealed interface SyncOutcome {
    /** The draft has settled. */
    public data object Settled : SyncOutcome

    /** The draft was submitted and is known on the server as [serverId]. */
    public data class Submitted(
        public val serverId: String,
    ) : SyncOutcome

    /** The draft was deleted. */
    public data object Deleted : SyncOutcome

    /** The draft was superseded by a newer one. */
    public data object Superseded : SyncOutcome

    /** Waiting until [atMillis] because of [reason]. */
    public data class Wait(
        public val atMillis: Long,
        public val reason: WaitReason,
    ) : SyncOutcome

    /** A needed lock is held elsewhere. */
    public data object Locked : SyncOutcome

    /** Work stopped in [state], optionally with an [error]. */
    public data class Stopped(
        public val state: DraftState,
        public val error: ApiError?,
    ) : SyncOutcome

    /** The request failed with [failure]. */
    public data class Failed(
        public val failure: ApiResult.Failure,
    ) : SyncOutcome

    /** The draft could not be found. */
    public data object Missing : SyncOutcome
}
