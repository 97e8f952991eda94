package media.respawn.shared.comments

import kotlin.uuid.ExperimentalUuidApi
import kotlin.uuid.Uuid

import media.respawn.shared.api.models.CommentAuthor

/**
 * Each call returns a fresh random UUID.
 */
@OptIn(ExperimentalUuidApi::class)
public fun newIdempotencyKey(): String = Uuid.random().toString()

/**
 * A null or blank name falls back to [username].
 */
public val CommentAuthor.shownName: String
    get() = name?.takeIf(String::isNotBlank) ?: username
