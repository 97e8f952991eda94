/*
 * Turns an API comment into a CommentBody. A published comment becomes Shown, keeping its
 * attachment only when the kind is known and keeping only reactions with known ids, each with its
 * count. Deleted, hidden and unknown states become Unavailable with that state.
 */
@file:JvmName("CommentBodyKt")

package media.respawn.shared.comments

import media.respawn.shared.api.CommentAttachmentKindId
import media.respawn.shared.api.CommentStateId
import media.respawn.shared.api.ReactionId
import media.respawn.shared.api.kindId
import media.respawn.shared.api.reactionId
import media.respawn.shared.api.stateId
import media.respawn.shared.api.models.Comment
import media.respawn.shared.participation.ReactionTally

/** The flattened body of [this] comment; [CommentBody.Unavailable] for the states that carry none. */
val Comment.body: CommentBody
    get() = when (val state = stateId) {
        is CommentStateId.Published -> CommentBody.Shown(
            author = author,
            content = content,
            // Attachments of an unknown kind are dropped.
            attachment = attachment?.takeIf { it.kindId !is CommentAttachmentKindId.Unknown },
            reactions = stats.reactions.mapNotNull { count ->
                (count.reactionId as? ReactionId.Known)?.let { ReactionTally(it, count.count) }
            },
        )
        // These states are listed with no else branch, so a new CommentStateId variant stops this
        // expression compiling until it is handled.
        CommentStateId.Deleted, CommentStateId.Hidden, is CommentStateId.Unknown ->
            CommentBody.Unavailable(state)
    }
