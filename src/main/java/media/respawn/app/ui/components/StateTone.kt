/*
 * Names the six tones a state can take, from Neutral to Muted.
 */
package media.respawn.app.ui.components

enum class StateTone {
    Neutral,
    Success,
    Warning,
    Danger,
    Info,
    Muted,
}
