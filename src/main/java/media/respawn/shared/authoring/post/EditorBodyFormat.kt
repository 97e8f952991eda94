package media.respawn.shared.authoring.post

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.int
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import media.respawn.shared.api.withMediaVideo

/**
 * The read/write boundary for a stored post body in the editor: only the
 * current format is written, but every earlier format stays readable.
 *
 * # Version log
 *
 * - **1** — a `StoredBodyV1`; reading it migrates its cache to the current one.
 * - **2** — `{format, document, cache}` with a cache whose media video still
 *   needs upgrading.
 * - **3** — `{format, document, cache}` as written by [encode].
 */
public object EditorBodyFormat {

    /**
     * When this is raised, the old value needs its own branch in decode, or bodies stored under it
     * come back as UnsupportedFormat.
     */
    public const val CURRENT: Int = 3

    private const val FORMAT_PREDRAFT = 1
    private const val FORMAT_CACHED = 2

    // Defaults are written out, so a stored body always carries every field.
    private val json = Json {
        // Lets maps whose keys are not primitives be written and read back, as arrays of
        // alternating keys and values.
        allowStructuredMapKeys = true
        encodeDefaults = true
    }

    /** Encodes [document] and [cache] as a body of format [CURRENT]. */
    public fun encode(document: EditorDocument, cache: BodyDisplayCache): String =
        json.encodeToString(
            StoredBody.serializer(),
            StoredBody(format = CURRENT, document = document, cache = cache),
        )

    /**
     * Reads a stored body of any known format into the editor's shape.
     *
     * @throws IllegalArgumentException when the body has no format.
     */
    public fun decode(text: String): StoredBodyRead {
        val element = json.parseToJsonElement(text)
        // The root must be a JSON object with an integer `format`; a missing key fails here, and a
        // non-integer `format` also throws.
        val format = requireNotNull(element.jsonObject["format"]) { "A stored body has no format" }.jsonPrimitive.int
        return when (format) {
            FORMAT_PREDRAFT -> {
                // The v1 layout; its cache is brought to the current one.
                val stored = json.decodeFromJsonElement(
                    StoredBodyV1.serializer(), element.withCacheMediaVideo(),
                )
                // The document is taken as stored; only the cache needs converting.
                StoredBodyRead.Read(stored.document, stored.cache.current())
            }
            FORMAT_CACHED -> {
                // Same layout as the current format once the cache's media video is upgraded.
                val stored = json.decodeFromJsonElement(
                    StoredBody.serializer(), element.withCacheMediaVideo(),
                )
                StoredBodyRead.Read(stored.document, stored.cache)
            }
            // Current bodies are decoded as written, with no upgrade step.
            CURRENT -> {
                val current = json.decodeFromJsonElement(StoredBody.serializer(), element)
                StoredBodyRead.Read(current.document, current.cache)
            }
            else -> StoredBodyRead.UnsupportedFormat(format)
        }
    }

    /** Runs the body's `cache` entry, if there is one, through the media video upgrade. */
    private fun JsonElement.withCacheMediaVideo(): JsonElement {
        val root = jsonObject
        // With no cache entry the body is passed on unchanged, and the serializer decides whether
        // that is acceptable.
        val cache = root["cache"] ?: return this
        // The new `cache` pair replaces the old one; every other key is kept.
        return JsonObject(root + ("cache" to withMediaVideo(cache)))
    }
}
