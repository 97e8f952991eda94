/*
 * Checks `verifyApk`, which returns null when the file passes and an UpdateFailure when it does
 * not. It compares the file against the release's size and SHA-256 digest, then compares signers
 * through a fake SigningCertificates. It also calls `signatureVerdict` directly for a case with
 * more than one signer. Each ApkSigners is built from a set of current signers and a list of past
 * signers.
 */
package media.respawn.app.startup.update

import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder

class ApkVerificationTest {
    @get:Rule
    val temp = TemporaryFolder()

    private val bytes = "not really an apk".toByteArray()

    private fun apk(): File = temp.newFile("respawn-9.apk").apply { writeBytes(bytes) }

    private fun release(size: Long = bytes.size.toLong(), sha256: String = sha256Of(bytes)) =
        SiteRelease(9, "0.2.0", "https://storage.apphost.example/app/android/respawn-9.apk", sha256, size)

    /**
     * `installed()` and `ofApk()` return fixed values. A null for the downloaded APK means its
     * signers could not be read.
     */
    private fun certificates(installed: ApkSigners, downloaded: ApkSigners?) = object : SigningCertificates {
        override fun installed() = installed
        override fun ofApk(apk: File) = downloaded
    }

    /**
     * One signer "a", whose history holds only itself.
     */
    private val a = ApkSigners(setOf("a"), listOf("a"))

    @Test
    fun wrongSizeIsCorrupted() {
        // One byte more than the file holds.
        assertEquals(UpdateFailure.Corrupted, verifyApk(apk(), release(size = bytes.size + 1L), certificates(a, a)))
    }

    @Test
    fun wrongSha256IsCorrupted() {
        // The digest does not match the file's bytes.
        assertEquals(UpdateFailure.Corrupted, verifyApk(apk(), release(sha256 = "0".repeat(64)), certificates(a, a)))
    }

    @Test
    fun sameSignerPasses() {
        assertNull(verifyApk(apk(), release(), certificates(a, a)))
    }

    @Test
    fun rotatedSignerWhoseHistoryHoldsTheInstalledOnePasses() {
        // The downloaded APK is signed by "b", and its history "a" then "b" contains the installed
        // "a", so the rotation is accepted.
        assertNull(verifyApk(apk(), release(), certificates(a, ApkSigners(setOf("b"), listOf("a", "b")))))
    }

    @Test
    fun otherSignerIsSignatureMismatch() {
        // The history of "b" does not include "a".
        assertEquals(
            UpdateFailure.SignatureMismatch,
            verifyApk(apk(), release(), certificates(a, ApkSigners(setOf("b"), listOf("b")))),
        )
    }

    @Test
    fun multiSignerSetsGetNoRotation() {
        // The installed APK has two signers, and the download's history contains both of them. The
        // result is still Mismatch.
        val installed = ApkSigners(setOf("a", "c"), emptyList())
        val downloaded = ApkSigners(setOf("b"), listOf("a", "c", "b"))
        assertEquals(SignatureVerdict.Mismatch, signatureVerdict(installed, downloaded))
    }

    @Test
    fun unreadableApkIsCorrupted() {
        // Unreadable signers count as Corrupted, not as SignatureMismatch.
        assertEquals(UpdateFailure.Corrupted, verifyApk(apk(), release(), certificates(a, null)))
    }
}
