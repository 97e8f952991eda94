package media.respawn.shared.authoring.post

import media.respawn.shared.api.models.PostVersionBodyError
import media.respawn.shared.net.ApiResult

/**
 * Outcomes of restoring a version; being sealed, a when over them must handle each case, with
 * NotOnServer and Failed kept apart.
 */
sealed interface PostRestore {
    /** The version was put back. */
    data object Restored : PostRestore

    /** The post's role can't restore. */
    data object NotEditable : PostRestore

    /** The post is no longer on the server. */
    data object NotOnServer : PostRestore

    /** The live post is locked. */
    data object Locked : PostRestore

    /** The live post's body is unavailable, with the reason. */
    data class NoBody(val error: PostVersionBodyError) : PostRestore

    /** The live post is read-only, with the reasons. */
    data class ReadOnly(val reasons: List<ReadOnlyReason>) : PostRestore

    /** The request failed. */
    data class Failed(val failure: ApiResult.Failure) : PostRestore
}
