/*
 * Holds the summary data for one post card as a single serializable value, including its links,
 * display text, author, category, tags, publication times, stats, viewer state and optional
 * preview and comments.
 */
package media.respawn.shared.api.models

import kotlin.time.Instant
import kotlinx.serialization.Serializable

/**
 * With default Json settings, only preview and topComments may be missing when decoding, and then
 * they become null; the other nullable properties have no default, so they must be present.
 */
@Serializable
data class PostCard(
    val id: String,
    val slug: String,
    val path: String,
    val url: String,
    val title: String,
    val kicker: String?,
    val excerpt: String?,
    val cover: ResolvedMedia?,
    val author: PostCardAuthor,
    val category: ArticleCategory,
    val tags: List<ArticleTag>,
    val publishedAt: Instant,
    val contentUpdatedAt: Instant?,
    val readingTimeMinutes: Int,
    val stats: PostCardStats,
    val communityAuthored: Boolean,
    val viewer: PostViewer?,
    val preview: PostCardPreview? = null,
    val topComments: List<PostCardComment>? = null,
)
