@file:JvmName("ReactionIdKt")

package media.respawn.shared.api

import media.respawn.shared.api.models.ArticleViewer
import media.respawn.shared.api.models.CommentReactionCount
import media.respawn.shared.api.models.CommentViewer
import media.respawn.shared.api.models.PostReactionCount
import media.respawn.shared.api.models.PostViewer
import media.respawn.shared.api.models.TestCardViewer
import media.respawn.shared.api.models.TestViewer

/**
 * Converts the boundary string ([PostReactionCount.type]) into the typed [ReactionId].
 */
val PostReactionCount.reactionId: ReactionId get() = ReactionId.fromRaw(type)

/** The viewer's current reaction, typed; `null` = no reaction right now. */
val PostViewer.reactionId: ReactionId? get() = reaction?.let(ReactionId::fromRaw)

/** An article viewer's current reaction, typed; `null` = none. */
val ArticleViewer.reactionId: ReactionId? get() = reaction?.let(ReactionId::fromRaw)

/** A comment reaction count's type, typed. */
val CommentReactionCount.reactionId: ReactionId get() = ReactionId.fromRaw(type)

/** A comment viewer's current reaction, typed; `null` = none. */
val CommentViewer.reactionId: ReactionId? get() = reaction?.let(ReactionId::fromRaw)

/** A test-card viewer's current reaction, typed; `null` = none. */
val TestCardViewer.reactionId: ReactionId? get() = reaction?.let(ReactionId::fromRaw)

/** A test viewer's current reaction, typed; `null` = none. */
val TestViewer.reactionId: ReactionId? get() = reaction?.let(ReactionId::fromRaw)
