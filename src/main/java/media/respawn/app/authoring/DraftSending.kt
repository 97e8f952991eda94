package media.respawn.app.authoring

/** A snapshot of the outbound queue's state. */
data class DraftSending(val busy: Boolean, val wakeAt: Long?) {
    companion object {
        /**
         * Not busy and no wake armed, which is the collector's starting assumption.
         */
        val Idle = DraftSending(busy = false, wakeAt = null)
    }
}
