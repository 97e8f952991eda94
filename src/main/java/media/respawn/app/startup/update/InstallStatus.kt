package media.respawn.app.startup.update

import android.content.Intent

/**
 * Each outcome of handing an apk to the PackageInstaller; only WaitingForUser needs further
 * action.
 */
sealed interface InstallStatus {
    data object Installed : InstallStatus
    data object Cancelled : InstallStatus
    data class Refused(val code: Int, val message: String?) : InstallStatus

    /**
     * [confirmation] is the intent the PackageInstaller hands us to show the OS install dialog.
     */
    data class WaitingForUser(val confirmation: Intent) : InstallStatus
    data object NoStorage : InstallStatus
}
