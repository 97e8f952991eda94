package media.respawn.shared.store

/**
 * Told when a sealed session file is there but can no longer be opened, with the [SealedFileLoss]
 * reason and its cause, if any.
 */
fun interface SessionLossListener {
    fun onSessionLost(reason: SealedFileLoss, cause: Throwable?)
}
