@file:JvmName("TestEditorFormatKt")

package media.respawn.shared.authoring.test

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject

import media.respawn.shared.api.withMediaVideo

/** Upgrades the media of the stored test's `display`, if it has one. */
internal fun String.withDisplayMediaVideo(): JsonElement {
    // Throws if the stored top-level JSON is not an object.
    val document = Json.parseToJsonElement(this).jsonObject
    // A stored test without a display key comes back unchanged.
    val display = document["display"] ?: return document
    // Only the display entry is replaced; every other key keeps its value.
    return JsonObject(document + ("display" to withMediaVideo(display)))
}
