package media.respawn.shared.comments

/** The intended change to the surface's attachment. */
sealed interface AttachmentEdit {
    /** Keep the current attachment. */
    data object Keep : AttachmentEdit

    /** Replace the current attachment with [attachment]. */
    data class Replace(val attachment: DraftAttachment) : AttachmentEdit

    /** Remove the current attachment. */
    data object Remove : AttachmentEdit
}
