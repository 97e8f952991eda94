package media.respawn.app.startup.update

/** Why an update failed. */
enum class UpdateFailure {
    /** Couldn't reach the server or the download dropped. */
    Network,

    /** The download finished but its checksum didn't match. */
    Corrupted,

    /** The downloaded file wasn't signed by us. */
    SignatureMismatch,

    /** Not enough storage to keep the download. */
    Storage,

    /** The system refused the install. */
    Install,

    /** The store's own flow ended badly. */
    Store,

    /** Anything else. */
    Unexpected,
}
