/*
 * Checks SettingsStore over a real preferences DataStore file. An empty store reads as System
 * theme and Normal prose size. After the setters run, the values are read back both through
 * `settings` and straight from the stored preferences under the keys `theme_mode` and
 * `prose_size`.
 */
package media.respawn.app.settings

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import media.respawn.app.ui.theme.ProseSize
import media.respawn.app.ui.theme.ThemeMode
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SettingsStoreTest {
    @get:Rule
    val temp = TemporaryFolder()

    /**
     * This scope owns the DataStore and is cancelled after each test, so the DataStore stops using
     * the file.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * Lazy because field initializers run before the TemporaryFolder rule has created its root.
     * The file is only created on first use, inside a test.
     */
    private val dataStore by lazy {
        PreferenceDataStoreFactory.create(scope = scope) { File(temp.root, "settings.preferences_pb") }
    }

    @After
    fun close() = scope.cancel()

    @Test
    fun nothingStoredReadsAsDefaults() = runBlocking {
        // Nothing has been written yet, so both values come from SettingsStore's defaults.
        assertEquals(AppSettings(ThemeMode.System, ProseSize.Normal), SettingsStore(dataStore).settings.first())
    }

    @Test
    fun storedThemeAndProseSizeAreReadBack() = runBlocking {
        val store = SettingsStore(dataStore)
        store.setThemeMode(ThemeMode.Dark)
        store.setProseSize(ProseSize.Large)

        assertEquals(AppSettings(ThemeMode.Dark, ProseSize.Large), store.settings.first())
        val stored = dataStore.data.first()
        // The raw stored form is checked as well: the theme is stored as a string, and the prose
        // size as its integer `step`.
        assertEquals("dark", stored[stringPreferencesKey("theme_mode")])
        assertEquals(ProseSize.Large.step, stored[intPreferencesKey("prose_size")])
    }
}
