/*
 * Checks KeystoreSessionTokenStore over the AndroidKeyStoreStandIn. A token that has been read is
 * cached per file name across store instances, and forgetTokensRead empties that cache, so setUp
 * clears it before each test. Each call to store() makes a fresh instance running on
 * Dispatchers.Unconfined, and only the token's loss listener records anything.
 */
package media.respawn.shared.store

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.keystore.AndroidKeyStoreStandIn

@RunWith(RobolectricTestRunner::class)
// A plain Application: these tests need app storage only.
@Config(application = android.app.Application::class)
class KeystoreSessionTokenStoreTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val losses = mutableListOf<SealedFileLoss>()

    @Before
    fun setUp() = runBlocking {
        AndroidKeyStoreStandIn.install()
        // Without this, a token cached by an earlier test could be returned here even though no
        // file holds it.
        KeystoreSessionTokenStore.forgetTokensRead()
    }

    private fun store() = KeystoreSessionTokenStore(
        context,
        lossListener = { reason, _ -> losses += reason },
        pushTagLossListener = { _, _ -> },
        userIdLossListener = { _, _ -> },
        ioDispatcher = Dispatchers.Unconfined,
    )

    @Test
    fun theTokenIsCachedPerFile() = runBlocking {
        store().write(token = "t1", pushTag = "p1", userId = "u1")
        // The sealed file goes, but the token read stays cached for that file name.
        File(context.noBackupFilesDir, KeystoreSessionTokenStore.DEFAULT_FILE_NAME).delete()

        assertEquals("t1", store().token())
        // The token is served from the cache without reading the deleted file, so no loss is
        // expected to be reported.
        assertEquals(emptyList<SealedFileLoss>(), losses)
    }

    @Test
    fun aClearedVaultReadsNoToken() = runBlocking {
        store().write(token = "t1", pushTag = "p1", userId = "u1")
        store().clear()
        // Empties the read cache, so the reads below have to go to the cleared vault.
        KeystoreSessionTokenStore.forgetTokensRead()

        assertNull(store().token())
        assertNull(store().userId())
    }
}
