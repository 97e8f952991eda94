package media.respawn.shared.api.models

import kotlinx.serialization.Serializable

/**
 * Input for AI cover generation. Title is the only required field;
 * bodyText and authorHints are optional.
 */
@Serializable
data class PostAiCoverInput(
    val title: String,
    val bodyText: String? = null,
    val authorHints: String? = null,
)
