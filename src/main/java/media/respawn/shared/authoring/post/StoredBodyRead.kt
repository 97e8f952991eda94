package media.respawn.shared.authoring.post

/**
 * Sealed, so a `when` over a read result must handle both outcomes.
 */
sealed interface StoredBodyRead {
    data class Read(val document: EditorDocument, val cache: BodyDisplayCache) : StoredBodyRead

    /**
     * The stored format is not supported.
     */
    data class UnsupportedFormat(val format: Int) : StoredBodyRead
}
