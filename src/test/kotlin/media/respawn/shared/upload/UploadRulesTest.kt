/*
 * Checks the verdicts UploadFile.check gives for picked files and how RawBody streams an accepted
 * file, using the PNG cap of AvatarType as the size limit. Each source lambda builds a new
 * kotlinx.io Buffer holding the given bytes, and bytes(n) fills n bytes with each index truncated
 * to a byte.
 */
package media.respawn.shared.upload

import android.app.Application
import io.ktor.utils.io.ByteChannel
import io.ktor.utils.io.readRemaining
import kotlinx.coroutines.async
import kotlinx.coroutines.test.runTest
import kotlinx.io.Buffer
import kotlinx.io.readByteArray
import media.respawn.shared.profile.AvatarType
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

// Robolectric: kotlinx.coroutines may load android.os.Build, which initialises only inside the sandbox.
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class UploadRulesTest {
    private val max = AvatarType.PNG.maxBytes

    private fun bytes(count: Int) = ByteArray(count) { it.toByte() }

    private fun source(content: ByteArray) = { Buffer().apply { write(content) } }

    @Test
    fun theMimeTypeIsMatchedWithoutCaseOrParametersAndTheCapItselfFits() {
        // The MIME string has upper case and a parameter yet should match PNG, and the declared
        // size equals the cap, which the test expects to pass.
        val check = UploadFile.check(AvatarType.entries, "Image/PNG; charset=binary", max, source(bytes(1)))

        assertEquals(AvatarType.PNG, (check as UploadCheck.Accepted).file.type)
    }

    @Test
    fun aPickIsRefusedForItsTypeUnknownOrEmptySizeOrOverTheCap() {
        assertEquals(UploadCheck.UnsupportedType("image/gif"), UploadFile.check(AvatarType.entries, "image/gif", 10, source(bytes(10))))
        assertEquals(UploadCheck.UnknownSize, UploadFile.check(AvatarType.entries, "image/png", null, source(bytes(10))))
        assertEquals(UploadCheck.Empty, UploadFile.check(AvatarType.entries, "image/png", 0, source(bytes(0))))
        // A declared size one byte over the cap is refused as too large for JPEG and echoed back,
        // even though the source holds a single byte.
        assertEquals(
            UploadCheck.TooLarge(AvatarType.JPEG, max + 1),
            UploadFile.check(AvatarType.entries, "image/jpeg", max + 1, source(bytes(1))),
        )
    }

    @Test
    fun theBodyStreamsTheWholeFileAndReportsFromZeroToTheEnd() = runTest {
        val content = bytes(150_000)
        val file = (UploadFile.check(AvatarType.entries, "image/png", content.size.toLong(), source(content)) as UploadCheck.Accepted).file
        val reports = mutableListOf<Long>()
        val channel = ByteChannel()

        // The reader starts first because writeTo may suspend once the channel buffer is full;
        // flushAndClose then lets readRemaining finish.
        val read = async { channel.readRemaining().readByteArray() }
        RawBody(file) { sent, total -> assertEquals(150_000L, total); reports += sent }.writeTo(channel)
        channel.flushAndClose()

        assertArrayEquals(content, read.await())
        // Progress must start at 0 and end at 150,000, and sorting the reports and dropping
        // repeats must leave them unchanged, so they rise strictly.
        assertEquals(listOf(0L, 150_000L), listOf(reports.first(), reports.last()))
        assertEquals(reports.sorted().distinct(), reports)
    }

    @Test
    fun aFileShorterThanItsDeclaredSizeFailsAsUnreadable() = runTest {
        // The declared size is 100 bytes, but the source yields only 40.
        val file = (UploadFile.check(AvatarType.entries, "image/png", 100, source(bytes(40))) as UploadCheck.Accepted).file
        val body = RawBody(file) { _, _ -> }
        val channel = ByteChannel()

        val thrown = runCatching { body.writeTo(channel) }.exceptionOrNull()

        assertTrue(thrown is UploadSourceException)
        // After writeTo throws, the body also keeps the failure in sourceFailure.
        assertNotNull(body.sourceFailure)
    }
}
