@file:JvmName("SavedMediaUpgradeKt")

package media.respawn.shared.api

import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject

private const val VARIANTS = "variants"
private const val VIDEO = "video"

/**
 * Walks the whole JSON tree and adds `video: null` to every object that has
 * `variants` but no `video`.
 */
fun withMediaVideo(element: JsonElement): JsonElement = when (element) {
    is JsonObject -> {
        // Children are migrated first, so objects nested at any depth also get the key.
        val migrated = JsonObject(element.mapValues { withMediaVideo(it.value) })
        // An existing video, even null, is kept, so running this twice changes nothing.
        if (VARIANTS in migrated && VIDEO !in migrated) {
            JsonObject(migrated + (VIDEO to JsonNull))
        } else {
            migrated
        }
    }
    is JsonArray -> JsonArray(element.map { withMediaVideo(it) })
    else -> element
}
