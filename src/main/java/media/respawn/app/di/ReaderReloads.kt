package media.respawn.app.di

/**
 * Groups the reload callbacks of every reader-dependent surface, so a change of
 * reader or of the reader's block list reaches all of them at once.
 */
class ReaderReloads(
    private val feedForReader: (signedIn: Boolean) -> Unit,
    private val feedAfterBlocks: () -> Unit,
    private val discoveryForReader: (signedIn: Boolean) -> Unit,
    private val discoveryAfterBlocks: () -> Unit,
    private val gamesForReader: (signedIn: Boolean) -> Unit,
    private val gamesAfterBlocks: () -> Unit,
    private val profilesForReader: () -> Unit,
    private val profilesAfterBlocks: () -> Unit,
    private val quizCatalog: () -> Unit,
    private val notificationsAfterBlocks: () -> Unit,
    private val afterwords: () -> Unit,
    private val commentsForSession: () -> Unit,
    private val commentsAfterBlocks: () -> Unit,
    private val latestComments: () -> Unit,
) {
    /** A different reader, so the reader-dependent surfaces are reloaded. */
    fun onReaderChanged(signedIn: Boolean) {
        // Callbacks run in this order on the caller's thread; if one throws, the rest are not run.
        feedForReader(signedIn)
        discoveryForReader(signedIn)
        gamesForReader(signedIn)
        profilesForReader()
        // quizCatalog, afterwords and latestComments take no argument and serve both events alike.
        quizCatalog()
        afterwords()
        commentsForSession()
        latestComments()
    }

    /** The same reader, but a changed block list, so the surfaces are reloaded without the blocked people. */
    fun onBlocksChanged() {
        feedAfterBlocks()
        discoveryAfterBlocks()
        gamesAfterBlocks()
        profilesAfterBlocks()
        quizCatalog()
        // Notifications reload only on a block change, not on a reader change.
        notificationsAfterBlocks()
        afterwords()
        commentsAfterBlocks()
        latestComments()
    }
}
