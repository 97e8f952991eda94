/*
 * Input-side counterpart of the authored quote, nesting only BlockInput children under the same
 * "authoredQuote" tag.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("authoredQuote")
data class AuthoredQuoteBlockInput(
    val author: String,
    val blocks: List<BlockInput>,
) : BlockInput
