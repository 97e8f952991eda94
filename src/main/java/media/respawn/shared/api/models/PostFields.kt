/*
 * Carries a post's title, cover, category, tag, game, SEO and source fields as one serializable
 * value.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/**
 * No property has a default, so default decoding requires every key, even nullable ones.
 */
@Serializable
data class PostFields(
    val title: String?,
    val kicker: String?,
    val coverMediaId: String?,
    val categoryId: String?,
    val tagIds: List<String>,
    val gameIds: List<String>,
    val seoTitle: String?,
    val seoDescription: String?,
    val seoKeywords: String?,
    val sourceUrl: String?,
)
