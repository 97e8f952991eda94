/*
 * Models one article as an immutable serializable record combining its identifiers, editorial
 * metadata, related entities, statistics, viewer-specific data and a block-structured body.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable
import kotlin.time.Instant

/**
 * Only html has a default, so it may be absent when decoding, and under default encoder settings a
 * null html is left out of the output.
 */
@Serializable
data class Article(
    val id: String,
    val slug: String,
    val path: String,
    val url: String,
    val title: String,
    val seoTitle: String?,
    val kicker: String?,
    val excerpt: String?,
    val cover: ResolvedMedia?,
    val author: ArticleAuthor,
    val category: ArticleCategory,
    val tags: List<ArticleTag>,
    val games: List<ArticleGame>,
    val publishedAt: Instant,
    val contentUpdatedAt: Instant?,
    val readingTimeMinutes: Int,
    val stats: ArticleStats,
    val communityAuthored: Boolean,
    val sourceUrl: String?,
    val advertising: ArticleAdvertising?,
    val poll: Poll?,
    val viewer: ArticleViewer?,
    val body: BlocksDocument,
    val html: String? = null,
)
