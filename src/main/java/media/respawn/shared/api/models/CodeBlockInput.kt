/*
 * The input form of a code block, with the same fields as CodeBlock and the same "codeBlock"
 * serial name.
 */
package media.respawn.shared.api.models

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("codeBlock")
data class CodeBlockInput(
    val language: String?,
    val text: String
) : BlockInput
