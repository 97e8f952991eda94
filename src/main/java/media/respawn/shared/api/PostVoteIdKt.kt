@file:JvmName("PostVoteIdKt")

package media.respawn.shared.api

import media.respawn.shared.api.models.ArticleViewer
import media.respawn.shared.api.models.CommentViewer
import media.respawn.shared.api.models.PostViewer
import media.respawn.shared.api.models.TestCardViewer
import media.respawn.shared.api.models.TestViewer

/**
 * Typed view of the `vote` field on [PostViewer]. Returns `null`
 * when the viewer has not voted. Forward-compat preserves unknown
 * server strings as [PostVoteId.Unknown].
 */
val PostViewer.voteId: PostVoteId? get() = vote?.let { PostVoteId.fromRaw(it) }

/**
 * Typed view of the `vote` field on [ArticleViewer]. Returns
 * `null` when the viewer has not voted.
 */
val ArticleViewer.voteId: PostVoteId? get() = vote?.let { PostVoteId.fromRaw(it) }

/**
 * Typed view of the `vote` field on [CommentViewer]. Returns
 * `null` when the viewer has not voted.
 */
val CommentViewer.voteId: PostVoteId? get() = vote?.let { PostVoteId.fromRaw(it) }

/**
 * Typed view of the `vote` field on [TestCardViewer]. Returns
 * `null` when the viewer has not voted.
 */
val TestCardViewer.voteId: PostVoteId? get() = vote?.let { PostVoteId.fromRaw(it) }

/**
 * Typed view of the `vote` field on [TestViewer]. Returns
 * `null` when the viewer has not voted.
 */
val TestViewer.voteId: PostVoteId? get() = vote?.let { PostVoteId.fromRaw(it) }
