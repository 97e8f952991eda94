/*
 * Serializable inline text node holding a string and its marks.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("text")
data class TextInline(
    val text: String,
    val marks: List<Mark>,
) : Inline
