package media.respawn.app.startup

/**
 * The startup gate's output.
 */
sealed interface StartupState {

    /** Nothing to act on yet. */
    data object Loading : StartupState

    /** Awaiting the cache read. */
    data object ReadingCache : StartupState

    /**
     * The installed client is below the floor config declares, or no usable floor was given
     * ([required] is null).
     */
    data class UpdateRequired(
        val installed: AppVersion,
        val required: AppVersion?,
        val fromCache: Boolean,
    ) : StartupState

    /**
     * The session is admitted with [config]. [fromCache] records whether it came from the cache;
     * [refreshFailure] carries why a live refresh did not replace it, when that is the cause.
     */
    data class Ready(
        val config: StartupConfig,
        val fromCache: Boolean,
        val refreshFailure: StartupFailure?,
    ) : StartupState

    /** No config could be used. */
    data class Failed(val failure: StartupFailure) : StartupState
}
