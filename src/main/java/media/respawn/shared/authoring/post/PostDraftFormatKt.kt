package media.respawn.shared.authoring.post

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import media.respawn.shared.api.withMediaVideo

/**
 * Upgrades the media videos under `display` in a draft's JSON; a draft without `display` is
 * returned as it is.
 */
internal fun withDisplayMediaVideo(text: String): JsonElement {
    // This throws if the text is not valid JSON or its root is not an object.
    val root = Json.parseToJsonElement(text).jsonObject
    val display = root["display"] ?: return root
    // Only display is replaced. Every other root key is kept exactly as read.
    return JsonObject(root + ("display" to withMediaVideo(display)))
}
