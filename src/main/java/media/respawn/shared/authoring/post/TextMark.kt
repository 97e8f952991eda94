/*
 * Represents inline text formatting marks as a closed set that kotlinx.serialization encodes
 * polymorphically. Five variants are stateless objects, and Link carries an href and a dofollow
 * flag; each variant reports its MarkType.
 */
package media.respawn.shared.authoring.post

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
sealed interface TextMark {

    val type: MarkType

    /**
     * These SerialName strings are the type discriminators in serialized data, so renaming one
     * breaks reading existing marks.
     */
    @SerialName("bold")
    @Serializable
    data object Bold : TextMark {
        override val type = MarkType.BOLD
    }

    @SerialName("italic")
    @Serializable
    data object Italic : TextMark {
        override val type = MarkType.ITALIC
    }

    @SerialName("underline")
    @Serializable
    data object Underline : TextMark {
        override val type = MarkType.UNDERLINE
    }

    @SerialName("strike")
    @Serializable
    data object Strike : TextMark {
        override val type = MarkType.STRIKE
    }

    @SerialName("code")
    @Serializable
    data object Code : TextMark {
        override val type = MarkType.CODE
    }

    @SerialName("link")
    @Serializable
    data class Link(
        val href: String,
        val dofollow: Boolean,
    ) : TextMark {
        /**
         * A getter has no backing field, so type is not serialized next to href and dofollow.
         */
        override val type: MarkType
            get() = MarkType.LINK

        init {
            // An empty href throws IllegalArgumentException at construction.
            require(href.isNotEmpty()) { "A link needs an href" }
        }
    }
}
