/*
 * A serializable Block under the name heading, holding an integer level and a list of inline
 * content.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("heading")
data class HeadingBlock(
    val level: Int,
    val content: List<Inline>,
) : Block
