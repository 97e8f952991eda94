/*
 * Describes one stored version of a post as a serializable record holding its fields, optional
 * body or body error, cover and taxonomy lists.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable
import kotlin.time.Instant

/**
 * No property has a default, so under default decoding settings every key, including nullable
 * ones, must be present.
 */
@Serializable
data class PostVersion(
    val id: String,
    val postId: String,
    val createdAt: Instant,
    val createdBy: PostVersionAuthor?,
    val fields: PostFields,
    val body: BlocksDocument?,
    val bodyError: PostVersionBodyError?,
    val cover: ResolvedMedia?,
    val category: ArticleCategory?,
    val tags: List<ArticleTag>,
    val games: List<ArticleGame>,
)
