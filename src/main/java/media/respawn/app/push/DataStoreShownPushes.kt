/*
 * Records the ids of shown pushes as one newline-joined DataStore string, trimmed to the newest
 * capacity ids. claim reads and writes that list inside a single edit transaction, while contains
 * only reads it.
 */
package media.respawn.app.push

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.first
import media.respawn.shared.push.ShownPushes

/**
 * Список id уже показанных push'ей; хранятся только последние [capacity] id.
 */
internal class DataStoreShownPushes(
    private val store: DataStore<Preferences>,
    private val capacity: Int = DEFAULT_CAPACITY,
) : ShownPushes {
    override suspend fun contains(id: String): Boolean {
        val preferences = store.data.first()
        return id in idsOf(preferences)
    }

    override suspend fun claim(id: String): Boolean {
        // An id containing a newline would split into several entries when read back, and an empty
        // id would be filtered out by idsOf.
        require(id.isNotEmpty() && SEPARATOR !in id) { "Not an id of a notification: <${id.length} chars>" }

        var claimed = false
        store.edit { preferences ->
            val shown = idsOf(preferences)
            // An id already present leaves the store unchanged, so claim returns false.
            if (id in shown) return@edit
            claimed = true
            // With capacity 200 and 200 stored ids, adding one drops the oldest.
            preferences[SHOWN] = (shown + id).takeLast(capacity).joinToString(SEPARATOR)
        }
        return claimed
    }

    private fun idsOf(preferences: Preferences): List<String> =
        preferences[SHOWN]?.split(SEPARATOR)?.filter { it.isNotEmpty() } ?: emptyList()

    private companion object {
        const val DEFAULT_CAPACITY = 200
        const val SEPARATOR = "\n"
        val SHOWN = stringPreferencesKey("shown")
    }
}
