package media.respawn.app.ui.comments

import media.respawn.shared.comments.CommentWriter
import media.respawn.shared.comments.CommentsRepository

/** The thread and its writer, held together. */
class CommentThreadHolder(
    val thread: CommentsRepository,
    val writer: CommentWriter,
)
