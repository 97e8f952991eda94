/*
 * Serializable sealed hierarchy of inline content; a text run carries its string and marks.
 */
package media.respawn.shared.authoring.post

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
public sealed interface InlineNode {

    /** UTF-16 code units. */
    public val length: Int

    @Serializable @SerialName("text")
    public data class Text(
        val text: String,
        val marks: MarkSet = MarkSet.None,
    ) : InlineNode {
        /**
         * String.length already counts UTF-16 units, so a surrogate pair adds 2.
         */
        public override val length: Int get() = text.length

        init { require(text.isNotEmpty()) { "A text node is never empty" } }
    }
}
