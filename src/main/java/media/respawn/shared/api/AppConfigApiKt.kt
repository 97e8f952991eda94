@file:JvmName("AppConfigApiKt")

package media.respawn.shared.api

import media.respawn.shared.api.models.LegalInfo
import media.respawn.shared.net.apiJson

/** Encodes a [LegalInfo] as JSON text for storage. */
fun LegalInfo.toStoredText(): String =
    apiJson.encodeToString(LegalInfo.serializer(), this)

/**
 * Reverses toStoredText. Text that is not valid LegalInfo JSON throws instead of returning a
 * default.
 */
fun decodeStoredLegalInfo(text: String): LegalInfo =
    apiJson.decodeFromString(LegalInfo.serializer(), text)
