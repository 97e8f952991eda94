package media.respawn.shared.offline

/**
 * What the device will do next about an article's missing pictures.
 * @property WaitingForUnmetered the network exists but is metered, so
 *   the pictures wait for an unmetered network.
 * @property Downloading bytes are moving now.
 * @property NeedsNetwork no network is available for the pictures.
 */
sealed interface MissingPictures {
    data object WaitingForUnmetered : MissingPictures
    data object Downloading : MissingPictures
    /**
     * Unlike Failed, this state carries no reason.
     */
    data object NeedsNetwork : MissingPictures

    /** Downloading the pictures failed for [reason]. */
    data class Failed(val reason: OfflineFailure) : MissingPictures
}
