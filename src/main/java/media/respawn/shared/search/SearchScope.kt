package media.respawn.shared.search

/**
 * Which call [SearchSource.search] should make: [All] is one request answering
 * every section at once, [Section] asks for a single section.
 */
sealed interface SearchScope {

    /** One call, four sections. */
    data object All : SearchScope

    /**
     * One section alone. [cursor] is absent on the first page and comes from a
     * previous answer afterwards.
     */
    data class Section(val section: SearchSection, val cursor: String?) : SearchScope
}
