package media.respawn.shared.search

import kotlinx.coroutines.flow.Flow
import media.respawn.shared.auth.PrivateAccountState

/**
 * Remembers recent queries, newest first.
 *
 * Entries are backed by a [SearchHistoryStore]; the store emits the current
 * list whenever it changes, and this class only trims and de-duplicates on the
 * way down.
 */
class SearchHistory(private val store: SearchHistoryStore) : PrivateAccountState {
    /** Recent searches, newest first. */
    val entries: Flow<List<String>> = store.entries

    /** Remember [input], floating it to the top and dropping any earlier copy. */
    suspend fun record(input: String) {
        val cleaned = searchQueryOf(input)
        // Length is checked after normalization, so "  a  " counts as one character and is not
        // recorded.
        if (cleaned.length < SEARCH_QUERY_MIN_LENGTH) return
        store.update { current ->
            (listOf(cleaned) + current.filterNot { it.sameAs(cleaned) }).take(MAX_ENTRIES)
        }
    }

    /** Forget a single [query], ignoring case. */
    suspend fun remove(query: String) {
        // The query is not normalized here, so it must match a stored entry apart from case.
        store.update { current -> current.filterNot { it.sameAs(query) } }
    }

    /** Forget everything. */
    override suspend fun clear() {
        store.update { emptyList() }
    }

    private fun String.sameAs(other: String): Boolean = equals(other, ignoreCase = true)

    companion object {
        /** The most recent searches kept. */
        const val MAX_ENTRIES: Int = 10
    }
}
