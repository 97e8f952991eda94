package media.respawn.app.startup.update

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.longPreferencesKey
import kotlinx.coroutines.flow.first
import kotlin.time.Instant

/**
 * [SoftOfferStore] that keeps the time of the last soft update offer under its own key in a preferences DataStore.
 */
class DataStoreSoftOfferStore(private val dataStore: DataStore<Preferences>) : SoftOfferStore {

    /**
     * Null when no offer was ever recorded. The value is stored as epoch milliseconds, so anything
     * finer is lost.
     */
    override suspend fun lastOfferedAt(): Instant? =
        dataStore.data.first()[LAST_OFFERED_AT]?.let { Instant.fromEpochMilliseconds(it) }

    override suspend fun offered(at: Instant) {
        // Overwrites the previous time; only the latest offer is kept.
        dataStore.edit { it[LAST_OFFERED_AT] = at.toEpochMilliseconds() }
    }

    private companion object {
        val LAST_OFFERED_AT = longPreferencesKey("last_offered_at")
    }
}
