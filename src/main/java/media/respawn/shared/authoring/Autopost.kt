package media.respawn.shared.authoring

/**
 * The autopost toggle as the server gave it: whether it is on, and whether the caller may change it.
 */
data class Autopost(
    val on: Boolean,
    val canChange: Boolean,
)
