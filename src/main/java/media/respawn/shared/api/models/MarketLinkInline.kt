package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Market link inline. `href` and `label` are optional and default to null.
 */
@Serializable
@SerialName("marketLink")
data class MarketLinkInline(
    val query: String,
    val marks: List<Mark>,
    val href: String? = null,
    val label: String? = null,
) : Inline
