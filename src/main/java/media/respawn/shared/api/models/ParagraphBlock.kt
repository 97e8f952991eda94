/*
 * Serializable paragraph block of inline content, stored under the serial name paragraph.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("paragraph")
data class ParagraphBlock(val content: List<Inline>) : Block
