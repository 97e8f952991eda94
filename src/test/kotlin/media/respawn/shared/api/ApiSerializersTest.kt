package media.respawn.shared.api

import media.respawn.shared.api.models.BlocksDocument
import media.respawn.shared.api.models.ParagraphBlock
import media.respawn.shared.api.models.TextInline
import media.respawn.shared.api.models.UnknownBlock
import media.respawn.shared.api.models.UnknownInline
import media.respawn.shared.api.models.UnknownMark
import media.respawn.shared.net.apiJson
import org.junit.Assert.assertEquals
import org.junit.Test

class ApiSerializersTest {
    @Test
    fun unknownTypesDecodeToTheirFallbacks() {
        val json = """{"schemaVersion":1,"blocks":[
            {"type":"hologram","beams":3},
            {"type":"paragraph","content":[
                {"type":"sticker","id":"s1"},
                {"type":"text","text":"hi","marks":[{"type":"sparkle"}]}]}]}"""
        val document = apiJson.decodeFromString(BlocksDocument.serializer(), json)
        assertEquals(
            listOf(
                UnknownBlock("hologram"),
                ParagraphBlock(listOf(UnknownInline("sticker"), TextInline("hi", listOf(UnknownMark("sparkle"))))),
            ),
            document.blocks,
        )
    }
}
