package media.respawn.shared.search

/** What the whole query flow needs, in one value. */
data class SearchState(
    /** Exactly what is in the field. */
    val input: String,
    val phase: SearchPhase,
) {
    /** The query that is running or was answered, null while nothing was sent. */
    val query: String? get() = when (phase) {
        // Neither phase sends a request, so there is no query even when the input is non-empty.
        SearchPhase.Idle, SearchPhase.TooShort -> null
        is SearchPhase.Searching -> phase.query
        is SearchPhase.Found -> phase.overview.query
        is SearchPhase.Failed -> phase.query
    }
}
