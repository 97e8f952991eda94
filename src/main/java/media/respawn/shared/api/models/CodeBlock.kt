/*
 * A serializable code block with serial name "codeBlock", holding text and an optional, nullable
 * language.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("codeBlock")
data class CodeBlock(
    val language: String?,
    val text: String
) : Block
