package media.respawn.shared.authoring.post

/** Which way a move goes. */
enum class MoveDirection {
    /**
     * A move only goes up or down, never sideways.
     */
    UP,
    DOWN,
}
