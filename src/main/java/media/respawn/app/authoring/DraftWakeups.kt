package media.respawn.app.authoring

/**
 * The OS hints behind the outbound queue: keep work alive while a turn runs, and wake
 * the app for the next due retry.
 */
interface DraftWakeups {
    fun keepAlive()
    /**
     * The delay is never negative when it comes from followDraftSending.
     */
    fun wakeIn(delayMillis: Long)
    fun cancelWake()
}
