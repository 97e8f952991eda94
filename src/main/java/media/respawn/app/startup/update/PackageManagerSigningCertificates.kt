package media.respawn.app.startup.update

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.content.pm.SigningInfo
import android.os.Build
import java.io.File

/**
 * [SigningCertificates] answered by the platform's own certificate reading.
 */
class PackageManagerSigningCertificates(private val context: Context) : SigningCertificates {

    /**
     * Read through the context on each use rather than held from construction.
     */
    private val packageManager: PackageManager get() = context.packageManager

    /**
     * Throws instead of answering null, since the running app is expected to carry a certificate.
     */
    override fun installed(): ApkSigners =
        signersOf(
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.PackageInfoFlags.of(FLAGS.toLong()),
                )
            } else {
                packageManager.getPackageInfo(context.packageName, FLAGS)
            },
        ) ?: error("The installed app has no signing certificate")

    override fun ofApk(apk: File): ApkSigners? {
        // FLAGS requests exactly the signing data signersOf reads; without it the archive info carries none.
        val info = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            packageManager.getPackageArchiveInfo(apk.path, PackageManager.PackageInfoFlags.of(FLAGS.toLong()))
        } else {
            packageManager.getPackageArchiveInfo(apk.path, FLAGS)
        }
        return info?.let(::signersOf)
    }

    /**
     * Null when the platform returned no signing data, which callers treat as unreadable.
     */
    private fun signersOf(info: PackageInfo): ApkSigners? {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            // Legacy signing has no rotation lineage, so the whole signature set is the identity.
            val signatures = info.signatures ?: return null
            val digests = digests(signatures.toList())
            // A set, so repeated signatures collapse and the order in which the platform lists
            // them does not matter.
            return ApkSigners(current = digests.toSet(), history = emptyList())
        }
        val signing = info.signingInfo ?: return null
        if (signing.hasMultipleSigners()) {
            // Rotation lineage exists only for single-signer apks, so for a multi-signer apk the whole
            // signature set is the identity.
            val digests = digests(signing.apkContentsSigners.toList()).toSet()
            return ApkSigners(current = digests, history = emptyList())
        }
        // The full, oldest-first rotation chain; its last element is the current signer.
        val lineage = digests(signing.signingCertificateHistory.toList())
        // An empty history leaves no current signer to compare, so it counts as unreadable.
        if (lineage.isEmpty()) return null
        // Example: history [A, B] gives signers {B} and lineage [A, B], so an apk still signed by
        // B matches.
        return ApkSigners(current = setOf(lineage.last()), history = lineage)
    }

    private fun digests(signatures: List<Signature>): List<String> =
        signatures.map { sha256Of(it.toByteArray()) }

    private companion object {
        // GET_SIGNING_CERTIFICATES from API 28, which brings SigningInfo and its rotation lineage;
        // GET_SIGNATURES before that.
        private val FLAGS: Int = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            PackageManager.GET_SIGNING_CERTIFICATES
        } else {
            @Suppress("DEPRECATION")
            PackageManager.GET_SIGNATURES
        }
    }
}
