package media.respawn.shared.authoring.post

/**
 * The projection a client renders: one post in an editor session, with its save state.
 */
data class PostEditorState(
    val localId: String,
    val serverId: String?,
    val content: PostContent,
    val canUndo: Boolean,
    val canRedo: Boolean,
    val save: SaveState,
    val post: PostMeta?,
    val presence: PresenceView,
    val poll: PollState,
    val savedAt: Long? = null,
) {

    /** True while the body is editable and the save state allows editing. */
    val editable: Boolean get() = when (content.body) {
        is OpenedBody.Editable -> when (save) {
            // With no else branch, a new SaveState case will not compile until it is placed here.
            // Editing stays open through conflict, rejection and Gone, and the states below close
            // it.
            SaveState.Untouched, SaveState.Saved, SaveState.Pending, is SaveState.Waiting, is SaveState.Offline,
            is SaveState.Conflict, is SaveState.Rejected, SaveState.Gone,
            -> true
            is SaveState.StateConflict, SaveState.Submitting, SaveState.Applying, SaveState.Discarding,
            is SaveState.Submitted, SaveState.Deleting, SaveState.Deleted, SaveState.Locked,
            SaveState.Missing,
            -> false
        }
        else -> false
    }
}
