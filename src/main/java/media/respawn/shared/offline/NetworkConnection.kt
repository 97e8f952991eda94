package media.respawn.shared.offline

/**
 * What the network can carry right now.
 * @property Metered reachable over a metered connection.
 */
enum class NetworkConnection {
    /**
     * No network of either kind is reachable.
     */
    None,
    Metered,
    Unmetered,
    ;

    /** Whether any network is reachable, metered or not. */
    val reachable: Boolean
        get() = this != None
}
