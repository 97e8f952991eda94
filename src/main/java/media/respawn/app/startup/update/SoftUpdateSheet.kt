package media.respawn.app.startup.update

/**
 * The soft-update bottom sheet, one state at a time.
 */
sealed interface SoftUpdateSheet {

    /** A pending offer: the version name and the download size, when known. */
    data class Offer(val versionName: String?, val sizeBytes: Long?) : SoftUpdateSheet

    /** The update is ready to install. */
    data object Ready : SoftUpdateSheet

    /** Installing needs the permission to install apps. */
    data object NeedsInstallPermission : SoftUpdateSheet

    /** The update failed with [failure]. */
    data class Failed(val failure: UpdateFailure) : SoftUpdateSheet
}
