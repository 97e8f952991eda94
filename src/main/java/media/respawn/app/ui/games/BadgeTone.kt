/*
 * Three visual tones a badge can take: neutral, warning or success.
 */
package media.respawn.app.ui.games

enum class BadgeTone { Neutral, Warning, Success }
