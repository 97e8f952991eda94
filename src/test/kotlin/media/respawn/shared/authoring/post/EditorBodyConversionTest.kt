/*
 * Checks the round trip between the editor document and the site body. A document is turned into
 * body input and encoded with apiJson, decoded as the read model and opened again; the output must
 * match. It also checks that openBody refuses to edit a body with another schema version or an
 * invalid list item, and reports why at a dotted path.
 */
package media.respawn.shared.authoring.post

import media.respawn.shared.api.models.BlocksDocument
import media.respawn.shared.api.models.BlocksDocumentInput
import media.respawn.shared.api.models.BulletListBlock
import media.respawn.shared.api.models.UnknownBlock
import media.respawn.shared.net.apiJson
import org.junit.Assert.assertEquals
import org.junit.Test

/** A body written by the editor reads back into the same editable document. */
class EditorBodyConversionTest {

    @Test
    fun aBodySentToTheSiteOpensAsTheSameDocument() {
        val ids = NodeIds()
        // The text mixes a bold run, a dofollow link and a hard break, so marks and inline kinds
        // all take part in the round trip.
        val marked = RichText.of(
            InlineNode.Text("Жирный ", MarkSet(listOf(TextMark.Bold))),
            InlineNode.Text("ссылка", MarkSet(listOf(TextMark.Link("https://example.com", dofollow = true)))),
            HardBreak,
            InlineNode.Text("конец"),
        )
        // The document covers each block kind once, ending in an empty paragraph.
        val document = EditorDocument(
            listOf(
                EditorBlock.Heading(ids.next(), 2, RichText.of(InlineNode.Text("Заголовок"))),
                EditorBlock.Paragraph(ids.next(), marked),
                EditorBlock.BulletList(
                    ids.next(),
                    listOf(ListItem(ids.next(), listOf(EditorBlock.Paragraph(ids.next(), RichText.of(InlineNode.Text("пункт")))))),
                ),
                EditorBlock.Blockquote(ids.next(), listOf(EditorBlock.Paragraph(ids.next(), RichText.of(InlineNode.Text("цитата"))))),
                EditorBlock.CodeBlock(ids.next(), "kotlin", "val a = 1\n"),
                EditorBlock.HorizontalRule(ids.next()),
                EditorBlock.Paragraph(ids.next()),
            ),
        )
        val sent = document.toBodyInput()
        val wire = apiJson.encodeToString(BlocksDocumentInput.serializer(), sent)

        // The body is opened with fresh ids, so the comparison is made on body input, not on the
        // documents.
        val opened = openBody(apiJson.decodeFromString(BlocksDocument.serializer(), wire), NodeIds())

        opened as OpenedBody.Editable
        assertEquals(sent, opened.document.toBodyInput())
    }

    @Test
    fun aBodyOfAnotherSchemaVersionOpensReadOnly() {
        val opened = openBody(BlocksDocument(schemaVersion = 2, blocks = emptyList()), NodeIds())
        assertEquals(OpenedBody.ReadOnly(listOf(ReadOnlyReason.UnsupportedSchemaVersion(2))), opened)
    }

    @Test
    fun aListItemHoldingOnlyAnUnknownBlockOpensReadOnly() {
        // The fully qualified name is needed because this package has its own ListItem.
        val item = media.respawn.shared.api.models.ListItem(listOf(UnknownBlock("poll")))
        val opened = openBody(BlocksDocument(schemaVersion = 1, blocks = listOf(BulletListBlock(listOf(item)))), NodeIds())

        // Both reasons point to the same place: the first block of the first item in the first
        // top-level block.
        val at = "blocks.0.items.0.blocks.0"
        // The unknown block is reported first, followed by the broken rule that a list item starts
        // with a paragraph.
        assertEquals(
            OpenedBody.ReadOnly(listOf(ReadOnlyReason.UnknownBlock(at, "poll"), ReadOnlyReason.InvalidValue(at, "a list item starts with a paragraph"))),
            opened,
        )
    }
}
