package media.respawn.app

import android.content.pm.PackageInstaller
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.os.Handler
import android.os.Looper
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.v2.createEmptyComposeRule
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
import org.junit.After
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubs.api.publishRelease

/** The site channel's self-update from the app's start. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [AppMetricaKeyCheck::class], instrumentedPackages = [AppMetricaKeyCheck.CHECK])
class UpdateJobsTest {
    @get:Rule val compose = createEmptyComposeRule()

    /** The offer shows at start; accepted, the APK is fetched from the storage host, verified and handed to an install session. */
    @Test
    @Config(shadows = [ApkFileReads.RegularFile::class, ApkFileReads.FileReads::class, ApkFileReads.PlatformSigningInfo::class])
    fun siteUpdate() {
        val app = AppUnderTest.app()
        start(certificate)

        compose.awaitText(app.getString(R.string.update_offer_title_version, "0.1.8"))
        compose.tap(R.string.update_offer_accept)
        // Ready only once the worker has downloaded the APK and it passed size, hash and signer checks.
        compose.awaitText(AppUnderTest.text(R.string.update_ready_title))
        // Robolectric's installer finishes a session as soon as it is committed.
        val installer = app.packageManager.packageInstaller
        val committed = mutableListOf<Int>()
        installer.registerSessionCallback(Committed(committed), Handler(Looper.getMainLooper()))
        compose.tap(R.string.update_install)

        compose.awaitValue(what = "a committed install session") { committed.isNotEmpty() }
        assertEquals(app.packageName, installer.getSessionInfo(committed.single())?.appPackageName)
    }

    /** The update's signer check: an APK signed by another key than this installation is refused, and the site's page is offered. */
    @Test
    @Config(shadows = [ApkFileReads.RegularFile::class, ApkFileReads.FileReads::class, ApkFileReads.PlatformSigningInfo::class])
    fun siteUpdateSignedByAnotherKeyIsRefused() {
        // This installation carries another certificate (one of the JDK's CA certificates).
        val cacerts = Paths.get(System.getProperty("java.home"), "lib", "security", "cacerts")
        val keys = KeyStore.getInstance(cacerts.toFile(), null as CharArray?)
        start(keys.getCertificate(keys.aliases().nextElement()) as X509Certificate)

        compose.awaitText(AppUnderTest.app().getString(R.string.update_offer_title_version, "0.1.8"))
        compose.tap(R.string.update_offer_accept)
        compose.awaitText(AppUnderTest.text(R.string.update_failed_signature))
        compose.awaitNode(hasText(AppUnderTest.text(R.string.update_from_site)) and hasClickAction())
    }

    /** Starts the app with this installation signed by [signer] and installs from this source allowed. */
    private fun start(signer: X509Certificate) {
        val app = AppUnderTest.app()
        val pm = shadowOf(app.packageManager)
        pm.getInternalMutablePackageInfo(app.packageName).signingInfo =
            SigningInfo(V2_SCHEME, listOf(Signature(signer.encoded)), listOf(signer.publicKey), null)
        pm.setCanRequestPackageInstalls(true)
        // Robolectric runs no startup provider, so WorkManager is initialised here, before the stand-in answers the
        // app-config fetch that the Application's start made (on a phone the provider runs before the Application).
        WorkManagerTestInitHelper.initializeTestWorkManager(app, Configuration.Builder().setExecutor(SynchronousExecutor()).build())
        answers.countDown()
        AppUnderTest.launch()
    }

    /** The next test's Application starts before its body: the stand-in holds its answers again. */
    @After
    fun holdForTheNext() = hold()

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
        private var answers = CountDownLatch(1)

        @BeforeClass @JvmStatic fun serve() {
            // The maker's signing key: the stand-in's own key pair.
            val keys = KeyStore.getInstance("PKCS12").apply {
                Files.newInputStream(Paths.get("target/standin.p12")).use { load(it, "standin".toCharArray()) }
            }
            certificate = keys.getCertificate("standin") as X509Certificate
            val key = keys.getKey("standin", "standin".toCharArray()) as PrivateKey
            AppUnderTest.serve { publishRelease(Files.createTempDirectory("apk-storage"), key, certificate) }
            hold()
        }

        /** The stand-in holds its answers (under its lock) until the test has set up what a phone has before the Application starts. */
        private fun hold() {
            val holding = CountDownLatch(1)
            val until = CountDownLatch(1).also { answers = it }
            Thread { AppUnderTest.state { holding.countDown(); until.await(60, TimeUnit.SECONDS) } }.apply { isDaemon = true }.start()
            holding.await()
        }

        @AfterClass @JvmStatic fun stop() {
            answers.countDown()
            AppUnderTest.stop()
        }
    }
}
