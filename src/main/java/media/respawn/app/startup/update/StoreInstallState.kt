package media.respawn.app.startup.update

/**
 * What the store's in-app update library reports about a download or install.
 */
internal data class StoreInstallState(
    val status: StoreInstallStatus,
    val bytesDownloaded: Long,
    val totalBytes: Long?,
    val errorCode: Int,
)
