/*
 * Checks DataStoreShownPushes, which is backed by a preferences DataStore file in a temporary
 * folder. `claim` returns true only the first time an id is seen, and `capacity` limits how many
 * ids are kept.
 */
package media.respawn.app.push

import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DataStoreShownPushesTest {
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * Each call opens a new DataStore on the same file name, so each test calls this only once.
     */
    private fun shown(capacity: Int) = DataStoreShownPushes(
        PreferenceDataStoreFactory.create { File(folder.root, "shown.preferences_pb") },
        capacity,
    )

    @Test
    fun aRepeatedIdIsClaimedOnce() = runBlocking {
        val shown = shown(capacity = 200)

        assertEquals(listOf(true, false), listOf(shown.claim("n-1"), shown.claim("n-1")))
    }

    @Test
    fun onlyTheLatestIdsAreKept() = runBlocking {
        val shown = shown(capacity = 2)
        // With a capacity of 2, claiming three ids leaves n-2 and n-3. The oldest id, n-1, is
        // dropped.
        listOf("n-1", "n-2", "n-3").forEach { shown.claim(it) }

        assertFalse(shown.contains("n-1"))
    }
}
