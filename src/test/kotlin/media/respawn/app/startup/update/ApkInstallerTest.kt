/*
 * Checks that ApkInstaller receives install-status broadcasts for its package and turns each
 * PackageInstaller status into an InstallStatus passed to its callback. The test sends three
 * broadcasts and runs the main looper until they are delivered, then compares them in order. A
 * pending user action that carries a confirmation intent becomes WaitingForUser. The same status
 * without an intent becomes Refused, and an aborted failure becomes Cancelled.
 */
package media.respawn.app.startup.update

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInstaller
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ApkInstallerTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun sessionResultsReachTheCallback() {
        val statuses = mutableListOf<InstallStatus>()
        // The instance is not kept. The test relies only on its receiver being registered when it
        // is constructed.
        ApkInstaller(context, statuses::add)
        val confirmation = Intent("android.content.pm.action.CONFIRM_INSTALL")
        fun result(status: Int, extra: Intent? = null) = context.sendBroadcast(
            Intent("${context.packageName}.UPDATE_INSTALL_STATUS")
                .setPackage(context.packageName)
                .putExtra(PackageInstaller.EXTRA_STATUS, status)
                .apply { if (extra != null) putExtra(Intent.EXTRA_INTENT, extra) },
        )

        result(PackageInstaller.STATUS_PENDING_USER_ACTION, confirmation)
        result(PackageInstaller.STATUS_PENDING_USER_ACTION)
        result(PackageInstaller.STATUS_FAILURE_ABORTED)
        // Robolectric delivers the broadcasts on the main looper, and idling it runs them in the
        // order they were sent.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(
            listOf(
                confirmation.action,
                "refused",
                "cancelled",
            ),
            statuses.map {
                when (it) {
                    is InstallStatus.WaitingForUser -> it.confirmation.action
                    is InstallStatus.Refused -> "refused"
                    InstallStatus.Cancelled -> "cancelled"
                    else -> it.toString()
                }
            },
        )
    }
}
