package media.respawn.app.ui.components

/**
 * Color variant of an avatar.
 */
enum class AvatarTone {
    Neutral,
    Own,
    Opponent,
    OnCover,
}
