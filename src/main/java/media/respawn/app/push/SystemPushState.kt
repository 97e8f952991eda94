package media.respawn.app.push

/**
 * Whether the system allows the app's notifications, and whether the user can
 * still be asked for them.
 */
data class SystemPushState(
    val allowed: Boolean,
    val askable: Boolean,
)
