package media.respawn.app.startup.update

/**
 * How a candidate apk's signing certificates compare with the installed app's.
 */
sealed interface SignatureVerdict {
    data object Match : SignatureVerdict
    /**
     * Both sides were read, but their certificates differ.
     */
    data object Mismatch : SignatureVerdict

    /** The candidate's certificates could not be read. */
    data object Unreadable : SignatureVerdict
}
