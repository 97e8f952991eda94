/*
 * Describes one test card in a feed, with its cover, question count, stats and optional viewer
 * data.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/**
 * No property has a default, so by default decoding needs every key, even nullable ones.
 */
@Serializable
data class FeedTestCard(
    val id: String,
    val slug: String,
    val path: String,
    val url: String,
    val title: String,
    val description: String?,
    val cover: ResolvedMedia?,
    val questionCount: Int,
    val stats: TestCardStats,
    val viewer: TestCardViewer?,
)
