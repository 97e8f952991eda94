package media.respawn.app.startup.update

import java.io.File

/**
 * Reads the signing certificates of the installed app and of a downloaded apk, so that they can be compared.
 */
interface SigningCertificates {

    /** The signing certificates the currently installed app carries. */
    fun installed(): ApkSigners

    /**
     * The signing certificates [apk] carries, or null when it cannot be read.
     */
    fun ofApk(apk: File): ApkSigners?
}
