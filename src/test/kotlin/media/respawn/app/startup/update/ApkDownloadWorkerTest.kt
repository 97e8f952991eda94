/*
 * Builds ApkDownloadWorker with TestListenableWorkerBuilder and calls `doWork` directly. The
 * release's file already sits on disk, but with the wrong size and content. The worker must still
 * verify that file and delete it, returning a Failure whose output data decodes to Corrupted.
 */
package media.respawn.app.startup.update

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ApkDownloadWorkerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun aFileAlreadyOnDiskIsStillVerifiedAndDeletedWhenItFails() {
        // The declared size is 1,000 bytes, and the digest does not belong to the file written
        // below.
        val release = SiteRelease(9, "0.2.0", "https://storage.apphost.example/app/android/respawn-9.apk", "ab".repeat(32), 1_000L)
        // Writes 5 bytes at the path the worker uses for release 9, creating the folder first.
        val file = apkFileOf(context, 9).apply { parentFile!!.mkdirs(); writeText("short") }
        val worker = TestListenableWorkerBuilder<ApkDownloadWorker>(context)
            .setInputData(ApkDownloadWorker.inputOf(release))
            .build()

        val result = runBlocking { worker.doWork() }

        // The cast throws if the worker returns anything other than Failure.
        assertEquals(UpdateFailure.Corrupted, ApkDownloadWorker.failureOf((result as ListenableWorker.Result.Failure).outputData))
        assertFalse(file.exists())
    }
}
