/*
 * Quote block holding an author and nested Block children, serialized under the "authoredQuote"
 * discriminator.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("authoredQuote")
data class AuthoredQuoteBlock(
    val author: String,
    val blocks: List<Block>,
) : Block
