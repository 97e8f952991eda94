/*
 * Models one category's full record so kotlinx.serialization can encode and decode it.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/**
 * The nullable fields accept JSON null, while postsCount must be an integer.
 */
@Serializable
data class CategoryDetail(
    val id: String,
    val slug: String,
    val name: String,
    val path: String,
    val url: String,
    val description: String?,
    val icon: String?,
    val color: String?,
    val postsCount: Int,
    val seoTitle: String?,
    val seoDescription: String?
)
