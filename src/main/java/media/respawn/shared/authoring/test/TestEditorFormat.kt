package media.respawn.shared.authoring.test

import kotlinx.serialization.json.Json

import media.respawn.shared.authoring.drafts.DraftSnapshot

/**
 * Interprets stored draft snapshots and produces snapshots to store.
 *
 * The test payload is the whole [StoredTest] as kotlinx-serialization JSON.
 */
object TestEditorFormat {
    /** The format this build's code writes and interprets. */
    const val CURRENT = 2

    /** The older format whose display still needs its media upgraded before decoding. */
    private const val FORMAT_1 = 1

    /** Encodes default values too, so stored snapshots are complete. */
    private val json = Json { encodeDefaults = true }

    /** Snapshots [document] and [display] together. */
    fun snapshot(document: TestDocument, display: TestDisplay): DraftSnapshot =
        DraftSnapshot(CURRENT, json.encodeToString(StoredTest.serializer(), StoredTest(document, display)))

    /**
     * Reads [snapshot]; format 1 snapshots have their display media upgraded first, and unknown
     * formats are reported as unsupported.
     */
    fun read(snapshot: DraftSnapshot): StoredTestRead =
        when (snapshot.format) {
            // The format 1 upgrade yields a JSON tree, not a string, so decoding goes through
            // decodeFromJsonElement; the upgraded tree must fit the current StoredTest shape.
            FORMAT_1 -> snapshot.json
                .withDisplayMediaVideo()
                .let { json.decodeFromJsonElement(StoredTest.serializer(), it) }
                .let { StoredTestRead.Read(it.document, it.display) }
            // A malformed current payload throws during decoding rather than becoming
            // UnsupportedFormat, which is chosen only from the format number.
            CURRENT -> json.decodeFromString(StoredTest.serializer(), snapshot.json)
                .let { StoredTestRead.Read(it.document, it.display) }
            else -> StoredTestRead.UnsupportedFormat(snapshot.format)
        }

    /** Reads only the document of [snapshot], failing on a format this build cannot read. */
    internal fun document(snapshot: DraftSnapshot): TestDocument =
        when (val read = read(snapshot)) {
            is StoredTestRead.Read -> read.document
            is StoredTestRead.UnsupportedFormat -> error(
                "A test snapshot of format ${read.format} is not this build's",
            )
        }
}
