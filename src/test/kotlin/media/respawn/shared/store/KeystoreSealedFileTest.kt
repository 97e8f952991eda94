/*
 * Checks KeystoreSealedFile against the AndroidKeyStoreStandIn installed before each test. Bytes
 * written by one instance must read back through a new one. A read must instead report a loss
 * reason when the file was sealed under another aad string, when its last byte was changed, or
 * when the keys were forgotten. Dispatchers.Unconfined runs the file work on the calling thread
 * inside runBlocking.
 */
package media.respawn.shared.store

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.keystore.AndroidKeyStoreStandIn

@RunWith(RobolectricTestRunner::class)
// A plain Application: these tests need app storage only.
@Config(application = android.app.Application::class)
class KeystoreSealedFileTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    @Before
    fun installKeystore() {
        AndroidKeyStoreStandIn.install()
    }

    /**
     * Every instance shares the key alias and file name, so only the aad can differ between the
     * writer and the reader.
     */
    private fun sealed(aad: String = "aad.v1") =
        KeystoreSealedFile(context, "test-key", "sealed.bin", aad, Dispatchers.Unconfined)

    @Test
    fun writtenBytesReadBackThroughANewInstance() = runBlocking {
        sealed().write("secret".encodeToByteArray())

        val read = sealed().read()

        assertArrayEquals("secret".encodeToByteArray(), (read as KeystoreSealedFile.Read.Present).bytes)
    }

    @Test
    fun aFileSealedUnderAnotherAadIsLost() = runBlocking {
        sealed(aad = "other.v1").write("secret".encodeToByteArray())

        val read = sealed().read()

        assertEquals(SealedFileLoss.NOT_AUTHENTIC, (read as KeystoreSealedFile.Read.Lost).reason)
    }

    @Test
    fun aChangedFileIsLost() = runBlocking {
        sealed().write("secret".encodeToByteArray())
        // Flips the lowest bit of the file's last byte, so the content changes while the length
        // stays the same.
        val file = File(context.noBackupFilesDir, "sealed.bin")
        val bytes = file.readBytes()
        bytes[bytes.size - 1] = (bytes[bytes.size - 1].toInt() xor 1).toByte()
        file.writeBytes(bytes)

        val read = sealed().read()

        assertEquals(SealedFileLoss.NOT_AUTHENTIC, (read as KeystoreSealedFile.Read.Lost).reason)
    }

    @Test
    fun aFileWhoseKeyIsGoneIsLost() = runBlocking {
        sealed().write("secret".encodeToByteArray())
        // Drops the keys from the keystore while the sealed file stays on disk.
        AndroidKeyStoreStandIn.forgetKeys()

        val read = sealed().read()

        assertEquals(SealedFileLoss.KEY_MISSING, (read as KeystoreSealedFile.Read.Lost).reason)
    }
}
