/*
 * Checks, under Robolectric, that PackageManagerSigningCertificates.installed reads this app's
 * signing info into ApkSigners. The current signer becomes a set of sha256Of digests and the past
 * certificates become an ordered list.
 */
package media.respawn.app.startup.update

import android.content.Context
import android.content.pm.Signature
import android.content.pm.SigningInfo
import androidx.test.core.app.ApplicationProvider
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PackageManagerSigningCertificatesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun rotatedAppIsSignedByItsLastCertificateWithTheWholeHistory() {
        val old = Signature("0a0b")
        val new = Signature("0c0d")
        val signing = SigningInfo().also {
            shadowOf(it).setSignatures(arrayOf(new))
            // The history lists the old certificate before the new one, and the expected list
            // keeps that order.
            shadowOf(it).setPastSigningCertificates(arrayOf(old, new))
        }
        // Takes this app's own PackageInfo, swaps in the rotated SigningInfo and installs it again
        // in the shadow package manager, so installed() reads the rotated signers back.
        val info = context.packageManager.getPackageInfo(context.packageName, 0).apply { signingInfo = signing }
        shadowOf(context.packageManager).installPackage(info)

        assertEquals(
            ApkSigners(setOf(sha256Of(new.toByteArray())), listOf(sha256Of(old.toByteArray()), sha256Of(new.toByteArray()))),
            PackageManagerSigningCertificates(context).installed(),
        )
    }
}
