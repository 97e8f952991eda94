/*
 * Defines the block types that make up an editor document as a sealed, serializable hierarchy,
 * where each concrete block's SerialName tag lets kotlinx.serialization encode and decode a mixed
 * list of blocks. Constructors enforce their rules in init blocks through require, which throws
 * IllegalArgumentException, so a bad block fails when it is built, copied or decoded. Textual and
 * Container blocks return changed copies through withText and withBlocks. Code that walks the tree
 * can therefore swap prose or children without knowing the concrete type.
 */
package media.respawn.shared.authoring.post

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import media.respawn.shared.api.models.VideoPlatformInput

/**
 * A block of the editor's document. Every block carries an [id].
 *
 * Blocks that carry prose implement [Textual]; blocks that hold other blocks implement
 * [Container]. The rest, such as a horizontal rule, a gallery or a table, implement neither.
 */
@Serializable
sealed interface EditorBlock {

    val id: NodeId

    /** A block that carries prose. */
    sealed interface Textual : EditorBlock {
        val text: RichText

        /** A copy of this block with [text]. */
        fun withText(text: RichText): Textual
    }

    /** A block that contains blocks rather than prose. */
    sealed interface Container : EditorBlock {
        /**
         * Children may themselves be Containers, so a walk over the document has to recurse
         * through this list.
         */
        val blocks: List<EditorBlock>

        /** A copy of this block with [blocks]. */
        fun withBlocks(blocks: List<EditorBlock>): Container
    }

    @Serializable
    @SerialName("paragraph")
    data class Paragraph(
        override val id: NodeId,
        override val text: RichText = RichText.Empty,
    ) : Textual {
        /**
         * The data-class copy keeps the same id, so the block stays identifiable after an edit.
         */
        override fun withText(text: RichText) = copy(text = text)
    }

    @Serializable
    @SerialName("heading")
    data class Heading(
        override val id: NodeId,
        val level: Int,
        override val text: RichText = RichText.Empty,
    ) : Textual {
        init {
            // This check also runs on copy and on deserialization, so no Heading with an
            // out-of-range level can exist.
            require(level in BodyBounds.headingLevel) {
                "Heading level $level is outside ${BodyBounds.headingLevel}"
            }
        }

        override fun withText(text: RichText) = copy(text = text)
    }

    @Serializable
    @SerialName("blockquote")
    data class Blockquote(
        override val id: NodeId,
        override val blocks: List<EditorBlock>,
    ) : Container {
        init {
            // Because copy calls the constructor, withBlocks(emptyList()) throws here instead of
            // producing an empty quote.
            require(blocks.isNotEmpty()) { "A quote holds blocks" }
        }

        override fun withBlocks(blocks: List<EditorBlock>) = copy(blocks = blocks)
    }

    /** A quote attributed to an [author]. */
    @Serializable
    @SerialName("authoredQuote")
    data class AuthoredQuote(
        override val id: NodeId,
        val author: String,
        override val blocks: List<EditorBlock>,
    ) : Container {
        init {
            // AuthoredQuote does not check author, so an empty author string is accepted.
            require(blocks.isNotEmpty()) { "A quote holds blocks" }
        }

        override fun withBlocks(blocks: List<EditorBlock>) = copy(blocks = blocks)
    }

    @Serializable
    @SerialName("bulletList")
    data class BulletList(
        override val id: NodeId,
        val items: List<ListItem>,
    ) : EditorBlock {
        init {
            require(items.isNotEmpty()) { "A list has items" }
        }
    }

    @Serializable
    @SerialName("orderedList")
    data class OrderedList(
        override val id: NodeId,
        val start: Int,
        val markerType: String?,
        val items: List<ListItem>,
    ) : EditorBlock {
        init {
            // The start is checked before items, so when both are invalid the reported message is
            // about the start.
            require(start in BodyBounds.orderedListStart) {
                "List start $start is outside ${BodyBounds.orderedListStart}"
            }
            require(items.isNotEmpty()) { "A list has items" }
        }
    }

    @Serializable
    @SerialName("table")
    data class Table(
        override val id: NodeId,
        val rows: List<TableRow>,
    ) : EditorBlock {
        init {
            require(rows.isNotEmpty()) { "A table has rows" }
        }
    }

    /**
     * CodeBlock has no checks, so an empty code string and a null language are both valid.
     */
    @Serializable
    @SerialName("codeBlock")
    data class CodeBlock(
        override val id: NodeId,
        val language: String?,
        val code: String,
    ) : EditorBlock

    /**
     * Unlike Gallery, an Image may have a null mediaId, and nothing is checked at construction.
     */
    @Serializable
    @SerialName("imageBlock")
    data class Image(
        override val id: NodeId,
        val mediaId: String?,
        val alt: String?,
        val caption: String,
        val width: ImageWidth,
    ) : EditorBlock

    @Serializable
    @SerialName("galleryBlock")
    data class Gallery(
        override val id: NodeId,
        val mediaIds: List<String>,
        val caption: String,
    ) : EditorBlock {
        init {
            // An empty mediaIds list passes because all is true on an empty list; only empty id
            // strings are rejected.
            require(mediaIds.all { it.isNotEmpty() }) { "A gallery picture needs a media id" }
        }
    }

    @Serializable
    @SerialName("videoEmbed")
    data class Video(
        override val id: NodeId,
        val platform: VideoPlatformInput,
        val videoId: String,
        val subtype: String?,
        val caption: String,
    ) : EditorBlock {
        init {
            // Only the empty string is rejected, so a videoId made only of spaces still passes.
            require(videoId.isNotEmpty()) { "A video needs an id" }
        }
    }

    @Serializable
    @SerialName("gameCalendar")
    data class GameCalendar(
        override val id: NodeId,
        val year: Int?,
        val month: Int?,
    ) : EditorBlock {
        init {
            // Each part is checked only when present and independently of the other. For example,
            // year set with month null is valid, and so is month 3 with no year.
            year?.let {
                require(it in BodyBounds.calendarYear) { "Calendar year $it is outside ${BodyBounds.calendarYear}" }
            }
            month?.let {
                require(it in BodyBounds.calendarMonth) { "Calendar month $it is outside ${BodyBounds.calendarMonth}" }
            }
        }
    }

    /**
     * No init block here, so a PostLinks block with an empty links list is accepted.
     */
    @Serializable
    @SerialName("postLinkBlock")
    data class PostLinks(
        override val id: NodeId,
        val caption: String,
        val links: List<PostLinkRef>,
    ) : EditorBlock

    @Serializable
    @SerialName("horizontalRule")
    data class HorizontalRule(override val id: NodeId) : EditorBlock

    @Serializable
    @SerialName("highlightBlock")
    data class Highlight(
        override val id: NodeId,
        override val blocks: List<EditorBlock>,
    ) : Container {
        init {
            require(blocks.isNotEmpty()) { "A highlight holds blocks" }
        }

        /**
         * As with Blockquote, copy reruns the non-empty check, so emptying a highlight throws.
         */
        override fun withBlocks(blocks: List<EditorBlock>) = copy(blocks = blocks)
    }
}
