package media.respawn.app.ui.search

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import media.respawn.shared.search.SearchHistoryStore

/**
 * [SearchHistoryStore] backed by Preferences DataStore: one newline-joined string
 * under a single key. An update whose queries contain a line break is rejected,
 * since it could not be split back into the same entries.
 */
class DataStoreSearchHistoryStore(private val dataStore: DataStore<Preferences>) : SearchHistoryStore {

    override val entries: Flow<List<String>> = dataStore.data.map(::queries)

    override suspend fun update(transform: (List<String>) -> List<String>) {
        dataStore.edit { preferences ->
            val updated = transform(queries(preferences))
            // Throwing inside edit discards the whole edit, so nothing is written and the
            // exception reaches the caller of update.
            require(updated.none { SEPARATOR in it }) { "A recent query holds a line break" }
            // An empty list removes the key, because joining it would store a blank string, which
            // splits back into one blank entry rather than none.
            if (updated.isEmpty()) preferences.remove(QUERIES) else preferences[QUERIES] = updated.joinToString(SEPARATOR)
        }
    }

    private fun queries(preferences: Preferences): List<String> =
        preferences[QUERIES]?.split(SEPARATOR).orEmpty()

    private companion object {
        private const val SEPARATOR = "\n"
        val QUERIES: Preferences.Key<String> = stringPreferencesKey("recent_queries")
    }
}
