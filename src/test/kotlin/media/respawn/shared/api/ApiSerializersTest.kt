/*
 * Checks the shared apiJson configuration in both directions. Decoding must turn block, inline and
 * mark types it does not know into fallback objects that keep only the type name, while known
 * siblings still decode. Encoding must send an OAuth provider enum by its wire value.
 */
package media.respawn.shared.api

import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import media.respawn.shared.api.models.BlocksDocument
import media.respawn.shared.api.models.OAuthHandoffProvider
import media.respawn.shared.api.models.OAuthStartRequest
import media.respawn.shared.api.models.OAuthStartRequestCodeChallengeMethod
import media.respawn.shared.api.models.OAuthStartRequestPurpose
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
        // Unknown types sit at all three levels: a block, an inline inside a known paragraph, and
        // a mark on a known text inline.
        val json = """{"schemaVersion":1,"blocks":[
            {"type":"hologram","beams":3},
            {"type":"paragraph","content":[
                {"type":"sticker","id":"s1"},
                {"type":"text","text":"hi","marks":[{"type":"sparkle"}]}]}]}"""
        val document = apiJson.decodeFromString(BlocksDocument.serializer(), json)
        // The fallbacks keep the type string only: the extra fields beams and id are dropped, and
        // the surrounding paragraph and text still decode normally.
        assertEquals(
            listOf(
                UnknownBlock("hologram"),
                ParagraphBlock(listOf(UnknownInline("sticker"), TextInline("hi", listOf(UnknownMark("sparkle"))))),
            ),
            document.blocks,
        )
    }

    @Test
    fun anOAuthStartSendsTheProviderByItsValue() {
        val request = OAuthStartRequest(
            provider = OAuthHandoffProvider.YANDEX,
            purpose = OAuthStartRequestPurpose.SIGN_IN,
            codeChallenge = "c",
            codeChallengeMethod = OAuthStartRequestCodeChallengeMethod.S256,
            state = "s",
        )
        // The request is encoded to a JSON tree rather than a string so that one field can be read
        // back.
        val sent = apiJson.encodeToJsonElement(OAuthStartRequest.serializer(), request).jsonObject
        // The enum goes out as its lowercase value, yandex, not as the constant name YANDEX.
        assertEquals("yandex", sent.getValue("provider").jsonPrimitive.content)
    }
}
