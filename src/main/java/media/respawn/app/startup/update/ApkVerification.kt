package media.respawn.app.startup.update

import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest

/**
 * Verifies a downloaded installer: size, then SHA-256, then signing certificate. Null means it passed; a
 * [UpdateFailure] names the first check that did not.
 */
fun verifyApk(apk: File, release: SiteRelease, certificates: SigningCertificates): UpdateFailure? {
    // The size check runs first because it is cheap and spares hashing a file of the wrong length.
    if (apk.length() != release.sizeBytes) return UpdateFailure.Corrupted
    // Plain string comparison, so release.sha256 must be lowercase hex to match.
    if (sha256Of(apk) != release.sha256) return UpdateFailure.Corrupted
    return when (signatureVerdict(certificates.installed(), certificates.ofApk(apk))) {
        SignatureVerdict.Match -> null

        SignatureVerdict.Mismatch -> UpdateFailure.SignatureMismatch

        // An APK we could not read is not a tampered one, so it is reported as a damaged download.
        SignatureVerdict.Unreadable -> UpdateFailure.Corrupted
    }
}

/**
 * Compares the installed app's signers against the downloaded installer. Matching rides on the **current**
 * certificate. A rotated installer is still accepted when the single installed certificate sits in its rotation
 * history. [Unreadable][SignatureVerdict.Unreadable] means the downloaded APK reported no signers. An installed app
 * reporting no signers throws.
 */
fun signatureVerdict(installed: ApkSigners, downloaded: ApkSigners?): SignatureVerdict = when {
    installed.current.isEmpty() ->
        throw IllegalStateException("The installed app reports no signing certificate")

    downloaded == null || downloaded.current.isEmpty() ->
        SignatureVerdict.Unreadable

    downloaded.current == installed.current ->
        SignatureVerdict.Match

    // Rotation is trusted only when both sides have exactly one signer; multi-signer sets must
    // match exactly.
    installed.current.size == 1 &&
        downloaded.current.size == 1 &&
        installed.current.single() in downloaded.history ->
        SignatureVerdict.Match

    else ->
        SignatureVerdict.Mismatch
}

/** SHA-256 of a file in lowercase hex. */
fun sha256Of(file: File): String {
    val digest = MessageDigest.getInstance("SHA-256")
    FileInputStream(file).use { input ->
        val buffer = ByteArray(8192)

        while (true) {
            val read = input.read(buffer)
            if (read < 0) break
            digest.update(buffer, 0, read)
        }
    }
    return digest.digest().toHex()
}

/** SHA-256 of an in-memory payload in the lowercase hex form [sha256Of] produces for a file. */
fun sha256Of(bytes: ByteArray): String =
    MessageDigest.getInstance("SHA-256").digest(bytes).toHex()

/**
 * %02x treats a negative byte as unsigned, so -1 gives "ff" and 10 gives "0a", two characters per
 * byte.
 */
private fun ByteArray.toHex(): String = joinToString(separator = "") { "%02x".format(it) }
