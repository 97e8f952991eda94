/*
 * Describes one comment write as an immutable value. canSend requires an idle writer and no upload
 * in progress, plus either non-blank text, a ready attachment, or an edit that keeps the comment's
 * existing attachment; blank text with an Uploading attachment cannot send.
 */
package media.respawn.shared.comments

import media.respawn.shared.api.models.UgcRulesStatus

/** Everything about the active write, result routing included. */
data class CommentWriterState(
    val mode: WriteMode,
    val attachment: AttachmentState?,
    val busy: Boolean,
    val unsent: PendingComment?,
    val rules: UgcRulesStatus?,
    val conflict: EditConflict?,
    val failure: WriteFailure?,
    val unsentLost: Boolean,
    val finished: Long,
    val sent: String?,
) {
    /**
     * The send button's truth: writable, and something to say or a
     * retained attachment.
     */
    fun canSend(content: String): Boolean =
        !busy &&
            attachment !is AttachmentState.Uploading &&
            (
                content.isNotBlank() ||
                attachment is AttachmentState.Ready ||
                (mode is WriteMode.Edit && mode.keepAttachment && mode.comment.attachment != null)
            )

    companion object {
        // Starting value: a New mode, not busy, with no attachment, conflict or failure, and
        // finished at 0.
        val initial = CommentWriterState(
            mode = WriteMode.New(null),
            attachment = null,
            busy = false,
            unsent = null,
            rules = null,
            conflict = null,
            failure = null,
            unsentLost = false,
            finished = 0,
            sent = null,
        )
    }
}
