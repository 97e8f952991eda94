package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/**
 * Per-field list of AI-generated alternatives.
 */
@Serializable
data class PostAiFieldVariants(
    val title: List<String>,
    val seoTitle: List<String>,
    val description: List<String>,
    val kicker: List<String>,
)
