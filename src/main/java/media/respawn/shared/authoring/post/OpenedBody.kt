package media.respawn.shared.authoring.post

/** The editor state of the opened version, or the reasons it can't be edited. */
sealed interface OpenedBody {
    /**
     * Editable pairs the document with its display cache; ReadOnly carries its reasons.
     */
    data class Editable(val document: EditorDocument, val cache: BodyDisplayCache) : OpenedBody
    data class ReadOnly(val reasons: List<ReadOnlyReason>) : OpenedBody
}
