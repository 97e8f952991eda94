/*
 * Calls SiteAppUpdater.install while the package manager reports that this app may not request
 * package installs. It checks the progress the updater exposes and the settings screen it starts
 * from the given activity.
 */
package media.respawn.app.startup.update

import android.app.Activity
import android.content.Context
import android.provider.Settings
import androidx.test.core.app.ApplicationProvider
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import media.respawn.shared.net.ApiEnvironment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SiteAppUpdaterTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun installWithoutTheGrantOpensThisAppsUnknownSourcesScreen() {
        // With the grant reported off, install is expected to stop at NeedsInstallPermission.
        shadowOf(context.packageManager).setCanRequestPackageInstalls(false)
        val updater = SiteAppUpdater(
            context, 8, 35, siteApkPrefixFor(ApiEnvironment.PRODUCTION), "https://app.example/app",
            CoroutineScope(Dispatchers.Unconfined), Dispatchers.Unconfined,
            object : SigningCertificates {
                override fun installed() = ApkSigners(setOf("a"), listOf("a"))
                override fun ofApk(apk: File) = installed()
            },
            { onStatus -> ApkInstaller(context, onStatus) },
            { true },
            { _, _ -> },
        )
        // A set-up activity is needed because the settings intent is started from it and read back
        // through its shadow.
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()

        updater.install(activity)

        assertEquals(UpdateProgress.NeedsInstallPermission, updater.progress.value)
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, opened.action)
        // The package: data URI names this app, so the system shows this app's own unknown-sources
        // toggle.
        assertEquals("package:${context.packageName}", opened.dataString)
    }
}
