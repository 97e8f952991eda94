package media.respawn.shared.authoring.post

import kotlinx.serialization.json.Json
import media.respawn.shared.authoring.drafts.DraftSnapshot

/**
 * The post draft format.
 *
 * [decode] reads the current format and format `1`.
 */
object PostDraftFormat {
    /** The format [encode] writes. */
    const val CURRENT = 2

    /**
     * This format is only read by decode and never written by encode.
     */
    private const val FORMAT_1 = 1

    /**
     * With encodeDefaults, stored drafts spell out fields left at their default value, so the
     * draft keeps them as they were written.
     */
    private val json = Json {
        encodeDefaults = true
    }

    fun encode(content: PostContent): DraftSnapshot {
        val stored = StoredPost(
            fields = content.fields,
            display = content.display,
            body = when (val body = content.body) {
                is OpenedBody.Editable ->
                    StoredPostBody.Editable(EditorBodyFormat.encode(body.document, body.cache))
                is OpenedBody.ReadOnly -> StoredPostBody.ReadOnly(body.reasons)
            },
        )
        return DraftSnapshot(
            format = CURRENT,
            json = json.encodeToString(StoredPost.serializer(), stored),
        )
    }

    fun decode(snapshot: DraftSnapshot): PostDraftRead {
        // An unknown format, including one above CURRENT, is returned as UnsupportedFormat, and
        // nothing is decoded.
        val stored = when (snapshot.format) {
            // Format 1 goes through a JsonElement so its display videos can be rewritten before
            // the typed decode.
            FORMAT_1 -> json.decodeFromJsonElement(
                StoredPost.serializer(),
                // A format `1` draft has its display media videos upgraded before decoding.
                withDisplayMediaVideo(snapshot.json),
            )
            CURRENT -> json.decodeFromString(StoredPost.serializer(), snapshot.json)
            else -> return PostDraftRead.UnsupportedFormat(snapshot.format)
        }

        /*
         * The body carries its own format, which may not be readable even when the post
         * around it is.
         */
        val body = when (val stored_body = stored.body) {
            is StoredPostBody.ReadOnly -> OpenedBody.ReadOnly(stored_body.reasons)
            is StoredPostBody.Editable -> when (
                val read = EditorBodyFormat.decode(stored_body.text)
            ) {
                is StoredBodyRead.Read -> OpenedBody.Editable(read.document, read.cache)
                is StoredBodyRead.UnsupportedFormat -> return PostDraftRead.UnsupportedFormat(
                    read.format,
                )
            }
        }

        return PostDraftRead.Read(
            PostContent(fields = stored.fields, display = stored.display, body = body),
        )
    }
}
