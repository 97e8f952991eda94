package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Input form of a market link inline: the raw query and its marks.
 */
@Serializable
@SerialName("marketLink")
data class MarketLinkInlineInput(
    val query: String,
    val marks: List<MarkInput>,
) : InlineInput
