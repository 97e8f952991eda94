/*
 * Names the nine visual styles a tag can be drawn with.
 */
package media.respawn.app.ui.components

enum class TagStyle {
    Solid,
    Outlined,
    Neutral,
    HeroLime,
    HeroLavender,
    Success,
    Warning,
    Danger,
    Info,
}
