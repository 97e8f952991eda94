package media.respawn.shared.authoring.post

import media.respawn.shared.net.ApiError
import media.respawn.shared.net.ApiResult

/**
 * The editable document's save lifecycle: exactly one state at a time, and the
 * source of the save indicator.
 */
sealed interface SaveState {
    /** The loaded article, no edits yet. */
    data object Untouched : SaveState

    /** Work is queued but not yet sent; [atMillis] is the wall-clock instant it becomes due. */
    data class Waiting(val atMillis: Long) : SaveState

    /** The journal is being sent to the server. */
    data object Submitting : SaveState

    /** Everything queued is on the server. */
    data object Saved : SaveState

    /**
     * Carries no detail. As a data object it is a single instance, so matching by identity and by
     * equality give the same result.
     */
    data object Pending : SaveState

    /** The save failed; [failure] is the detail behind it. */
    data class Offline(val failure: ApiResult.Failure) : SaveState

    /** The article was deleted. */
    data object Deleted : SaveState

    /** The site's content changed upstream; [site] is its current revision and content. */
    data class Conflict(val site: SiteVersion) : SaveState

    /** A post-state update was refused; [site] is the site's version, if known. */
    data class StateConflict(val site: SiteVersion?) : SaveState

    /** The server rejected the save; [error] is its message, [code] its key. */
    data class Rejected(val error: ApiError?, val code: String?) : SaveState

    data object Locked : SaveState

    /** The save landed under [serverId]. */
    data class Submitted(val serverId: String) : SaveState

    /**
     * Deleting, Discarding and Applying carry no payload. SaveState is sealed, so an exhaustive
     * `when` must give each its own branch.
     */
    data object Deleting : SaveState

    data object Discarding : SaveState

    data object Applying : SaveState

    data object Missing : SaveState

    data object Gone : SaveState
}
