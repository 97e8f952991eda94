package media.respawn.app.startup.update

/** The latest self-update check result. Failed means the check itself failed, not an update. */
sealed interface UpdateCheck {
    data object None : UpdateCheck

    /**
     * immediate decides the hard gate's Update step, and flexible decides whether a soft offer can
     * come due.
     */
    data class Available(
        val versionName: String?,
        val sizeBytes: Long?,
        /** True when an immediate install is offered. */
        val immediate: Boolean,
        /** True when a flexible download is offered. */
        val flexible: Boolean,
        /** True when a store is hosting the app's own update. */
        val offeredByStore: Boolean,
    ) : UpdateCheck

    /**
     * Kept apart from None so that a failed check is never read as no update.
     */
    data class Failed(val cause: Throwable) : UpdateCheck
}
