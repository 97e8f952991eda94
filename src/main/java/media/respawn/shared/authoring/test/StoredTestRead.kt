package media.respawn.shared.authoring.test

/** What reading hands back: the decoded test, or the format that could not be read. */
sealed interface StoredTestRead {
    /**
     * Carries StoredTest's fields, since that class is private to its file.
     */
    data class Read(val document: TestDocument, val display: TestDisplay) : StoredTestRead
    data class UnsupportedFormat(val format: Int) : StoredTestRead
}
