package media.respawn.app.navigation

/** Why an app link to a known path can't be followed. */
enum class LinkDefect {
    /** The fragment isn't form-encoded text. */
    UndecodableFragment,

    /** The fragment has no token. */
    NoToken,
}
