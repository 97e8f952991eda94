package media.respawn.shared.authoring

import kotlin.time.Instant
import media.respawn.shared.api.models.ResolvedMedia
import media.respawn.shared.authoring.drafts.DraftKind

/**
 * One authored item joined from every source the author can have of it.
 */
data class AuthorWork(
    val kind: DraftKind,
    /** Absent while the work is only on this device. */
    val serverId: String?,
    val localId: String?,
    val title: String,
    val cover: ResolvedMedia?,
    val stage: WorkStage,
    val hasLiveDraft: Boolean,
    val questionCount: Int?,
    val updatedAt: Instant,
    /** What is wrong with this work's local record, if anything. */
    val local: LocalMark?,
) : WorkRow {

    init {
        // Throws IllegalArgumentException when both ids are null, so the local key below always
        // has an id.
        require(serverId != null || localId != null) { "A work is on the server, on the device or both" }
    }

    override val tab: WorkTab get() = stage.tab

    /**
     * A server id wins, so a work on both sides keeps one key. The kind prefix keeps a post and a
     * test with the same server id apart.
     */
    override val key: String = serverId?.let { "${kind.key}/$it" } ?: "$LOCAL_KEY/$localId"

    /**
     * What the overflow's remove means on this work, if anything.
     */
    val removal: WorkRemoval? get() = when (stage) {
        WorkStage.Draft, is WorkStage.Rejected -> WorkRemoval.Work
        WorkStage.OnDevice -> when {
            // With no server copy, or a local record gone or being deleted, removing takes the
            // whole work.
            serverId == null || local == LocalMark.Gone || local == LocalMark.Deleting -> WorkRemoval.Work
            // Only the refused local edits are dropped; the server copy stays.
            localId != null && local == LocalMark.Refused -> WorkRemoval.LocalEdits
            else -> null
        }
        WorkStage.Review, is WorkStage.Published, is WorkStage.Unknown -> when {
            local == LocalMark.Deleting -> WorkRemoval.Work
            localId != null && local == LocalMark.Refused -> WorkRemoval.LocalEdits
            else -> null
        }
    }

    private companion object {
        const val LOCAL_KEY = "local"
    }
}
