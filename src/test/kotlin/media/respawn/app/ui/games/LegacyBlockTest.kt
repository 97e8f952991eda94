/*
 * Checks legacyBlocks on requirements markup. An h3 becomes a Heading, each child of a wrapping
 * div becomes its own Text block, and trailing bare text becomes a final Text block; blocks are
 * compared by class simple name and html.
 */
package media.respawn.app.ui.games

import org.junit.Assert.assertEquals
import org.junit.Test

class LegacyBlockTest {
    @Test
    fun legacyRequirementsSplitIntoHeadingsAndBlocksWithDivsUnwrapped() {
        val blocks = legacyBlocks("<h3>Минимальные:</h3><div><p>ОС: Windows 10</p><ul><li>8 ГБ</li></ul></div>хвост")

        assertEquals(
            listOf(
                "Heading" to "Минимальные:",
                "Text" to "<p>ОС: Windows 10</p>",
                "Text" to "<ul><li>8 ГБ</li></ul>",
                "Text" to "хвост",
            ),
            blocks.map { it::class.simpleName to it.html },
        )
    }
}
