/*
 * Exposes the raw state string of comments and threads as a CommentStateId, recomputed through
 * fromRaw on every read.
 */
@file:JvmName("CommentStateIdKt")

package media.respawn.shared.api

import media.respawn.shared.api.models.Comment
import media.respawn.shared.api.models.CommentThread

val Comment.stateId: CommentStateId
    get() = CommentStateId.fromRaw(state)

val CommentThread.stateId: CommentStateId
    get() = CommentStateId.fromRaw(state)
