/*
 * Records which way a vote is cast: none, up or down.
 */
package media.respawn.app.ui.components

enum class VoteState {
    None,
    Up,
    Down,
}
