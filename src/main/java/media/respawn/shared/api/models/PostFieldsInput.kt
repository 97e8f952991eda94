/*
 * Carries a post's editable fields in one serializable value; title is required, and the other
 * single fields may be null.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/**
 * No property has a default, so default Json decoding needs every key present, nullable ones
 * included.
 */
@Serializable
data class PostFieldsInput(
    val title: String,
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
