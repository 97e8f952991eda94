/*
 * Closed set of update states that a when can match exhaustively; only Downloading and Failed
 * carry data.
 */
package media.respawn.app.startup.update

sealed interface UpdateProgress {
    data object Idle : UpdateProgress
    data object Starting : UpdateProgress
    /**
     * totalBytes may be null, so any percentage needs a fallback.
     */
    data class Downloading(val bytes: Long, val totalBytes: Long?) : UpdateProgress
    data object Verifying : UpdateProgress
    data object ReadyToInstall : UpdateProgress
    data object Installing : UpdateProgress
    data object NeedsInstallPermission : UpdateProgress
    data class Failed(val failure: UpdateFailure) : UpdateProgress
}
