/*
 * Serializable data class carrying one test card's identifiers, text, cover media, category,
 * question count, publish time, statistics and optional viewer data.
 */
package media.respawn.shared.api.models

import kotlin.time.Instant
import kotlinx.serialization.Serializable

/**
 * No property has a default, so by default each key must be present when decoding; only kicker,
 * description, cover and viewer accept null.
 */
@Serializable
data class TestCard(
    val id: String,
    val slug: String,
    val path: String,
    val url: String,
    val title: String,
    val kicker: String?,
    val description: String?,
    val cover: ResolvedMedia?,
    val category: ArticleCategory,
    val questionCount: Int,
    val publishedAt: Instant,
    val type: String,
    val stats: TestCardStats,
    val viewer: TestCardViewer?,
)
