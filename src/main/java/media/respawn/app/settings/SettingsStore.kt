package media.respawn.app.settings

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

import media.respawn.app.ui.theme.ProseSize
import media.respawn.app.ui.theme.ThemeMode

/**
 * The reactive settings repository over [DataStore].
 */
class SettingsStore(private val dataStore: DataStore<Preferences>) {
    /** The current preferences; emits whenever any of them change. */
    val settings: Flow<AppSettings> = dataStore.data.map { it.toAppSettings() }

    /** Persist the app-wide theme mode. */
    suspend fun setThemeMode(mode: ThemeMode) {
        dataStore.edit { it[THEME_MODE] = mode.storageId }
    }

    /** Persist the prose text-size tier (stored as its step). */
    suspend fun setProseSize(size: ProseSize) {
        // Steps must stay unique and unchanged for proseSizeOf to read this back.
        dataStore.edit { it[PROSE_SIZE] = size.step }
    }

    /**
     * An absent key falls back to the default; a stored value that no entry matches throws, which
     * fails the settings flow.
     */
    private fun Preferences.toAppSettings(): AppSettings {
        val defaults = AppSettings()
        return AppSettings(
            themeMode = this[THEME_MODE]?.let(::themeModeOf) ?: defaults.themeMode,
            proseSize = this[PROSE_SIZE]?.let(::proseSizeOf) ?: defaults.proseSize,
        )
    }

    private companion object {
        /**
         * Key names are persisted; renaming one makes existing values read as absent.
         */
        val THEME_MODE = stringPreferencesKey("theme_mode")
        val PROSE_SIZE = intPreferencesKey("prose_size")
    }
}
