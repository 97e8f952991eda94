/*
 * Input form of a link mark, also named link, with no internal flag.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("link")
data class LinkMarkInput(
    val href: String,
    val dofollow: Boolean
) : MarkInput
