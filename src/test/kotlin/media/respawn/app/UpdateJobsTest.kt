package media.respawn.app

import android.content.pm.PackageInstaller
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.os.Handler
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.performClick
import androidx.work.Configuration
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import host.AppMetricaKeyCheck
import host.ApkFileReads
import java.nio.file.Files
import java.nio.file.Paths
import java.security.KeyStore
import java.security.PrivateKey
import java.security.cert.X509Certificate
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import stubs.api.publishRelease

/** The site channel's self-update from the app's start. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppMetricaKeyCheck::class], instrumentedPackages = [AppMetricaKeyCheck.CHECK])
class UpdateJobsTest {
    @get:Rule val compose = createEmptyComposeRule()

    /** S4: the offer shows at start; accepted, the APK is fetched from the storage host, verified and handed to an install session. */
    @Test
    @Config(shadows = [ApkFileReads.RegularFile::class, ApkFileReads.FileReads::class, ApkFileReads.PlatformSigningInfo::class])
    fun siteUpdate() {
        val app = AppUnderTest.app()
        // This installation is signed with the maker's key, as the published APK is; installs from this source are allowed.
        val pm = shadowOf(app.packageManager)
        pm.getInternalMutablePackageInfo(app.packageName).signingInfo =
            SigningInfo(V2_SCHEME, listOf(Signature(certificate.encoded)), listOf(certificate.publicKey), null)
        pm.setCanRequestPackageInstalls(true)
        // Robolectric runs no startup provider, so WorkManager is initialised here, before the stand-in answers the
        // app-config fetch that the Application's start made (on a phone the provider runs before the Application).
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        answers.countDown()
        AppUnderTest.launch()

        compose.awaitText(app.getString(R.string.update_offer_title_version, "0.1.8"))
        compose.onNode(hasText(AppUnderTest.text(R.string.update_offer_accept)) and hasClickAction()).performClick()
        // Ready only once the worker has downloaded the APK and it passed size, hash and signer checks.
        compose.awaitText(AppUnderTest.text(R.string.update_ready_title))
        // Robolectric's installer finishes a session as soon as it is committed.
        val installer = app.packageManager.packageInstaller
        val committed = mutableListOf<Int>()
        installer.registerSessionCallback(Committed(committed), Handler(Looper.getMainLooper()))
        compose.onNode(hasText(AppUnderTest.text(R.string.update_install)) and hasClickAction()).performClick()

        for (i in 0 until 300) {
            if (committed.isNotEmpty()) break
            Thread.sleep(100)
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS)
        }
        assertEquals(app.packageName, installer.getSessionInfo(committed.single())?.appPackageName)
    }

    private class Committed(val sessions: MutableList<Int>) : PackageInstaller.SessionCallback() {
        override fun onFinished(sessionId: Int, success: Boolean) { sessions += sessionId }
        override fun onCreated(sessionId: Int) = Unit
        override fun onBadgingChanged(sessionId: Int) = Unit
        override fun onActiveChanged(sessionId: Int, active: Boolean) = Unit
        override fun onProgressChanged(sessionId: Int, progress: Float) = Unit
    }

    companion object {
        private const val V2_SCHEME = 2
        private lateinit var certificate: X509Certificate
        private val answers = CountDownLatch(1)

        @BeforeClass @JvmStatic fun serve() {
            // The maker's signing key: the stand-in's own key pair.
            val keys = KeyStore.getInstance("PKCS12").apply {
                Files.newInputStream(Paths.get("target/standin.p12")).use { load(it, "standin".toCharArray()) }
            }
            certificate = keys.getCertificate("standin") as X509Certificate
            val key = keys.getKey("standin", "standin".toCharArray()) as PrivateKey
            AppUnderTest.serve { publishRelease(Files.createTempDirectory("apk-storage"), key, certificate) }
            // The stand-in holds its answers (under its lock) until the test has set up what a phone has before the
            // Application starts.
            val holding = CountDownLatch(1)
            Thread { AppUnderTest.state { holding.countDown(); answers.await(60, TimeUnit.SECONDS) } }.start()
            holding.await()
        }
        @AfterClass @JvmStatic fun stop() = AppUnderTest.stop()
    }
}
