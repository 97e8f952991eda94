/*
 * Pairs a category string with its list of item strings.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/**
 * Neither field has a default, so decoding fails when either is absent.
 */
@Serializable
data class PostAiQualityGroup(
    val category: String,
    val items: List<String>
)
