package media.respawn.app.ui.components

/** The six button variants. */
enum class ButtonVariant { Primary, Tonal, Outlined, Text, Danger, TextDanger }
