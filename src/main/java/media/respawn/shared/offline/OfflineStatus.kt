package media.respawn.shared.offline

/**
 * The offline state of an article.
 */
sealed interface OfflineStatus {

    /**
     * Saving: the article is being downloaded.
     */
    data object Downloading : OfflineStatus

    /** Saving needs a network connection */
    data object NeedsNetwork : OfflineStatus

    /** Saved: the article and all its pictures can be read without a connection */
    data object Ready : OfflineStatus

    /** Saved: the article can be read, [pictures] are missing */
    data class Partial(val pictures: MissingPictures) : OfflineStatus

    /**
     * The save did not complete.
     *
     * @property reason why the save failed
     */
    data class Failed(val reason: OfflineFailure) : OfflineStatus
}
