/*
 * Holds one viewer's per-article state, serializable with kotlinx.serialization.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/**
 * No field has a default, so decoded JSON must contain all five.
 */
@Serializable
data class ArticleViewer(
    val vote: String?,
    val reaction: String?,
    val bookmarked: Boolean,
    val pollOptionIds: List<String>,
    val canEdit: Boolean,
)
