package media.respawn.app.ui.blocks

import media.respawn.shared.blocks.BlockFailure

/** What a snackbar is announcing. */
sealed interface BlockNotice {
    /** The change took. [blocked] echoes the server's verdict, not the request's. */
    data class Changed(val subject: BlockSubject, val blocked: Boolean) : BlockNotice

    /**
     * [wanted] is true when a block was requested and false for an unblock.
     */
    data class Failed(
        val subject: BlockSubject,
        /** The direction that was asked for. */
        val wanted: Boolean,
        val failure: BlockFailure,
    ) : BlockNotice
}
