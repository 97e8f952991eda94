package media.respawn.app.ui.components

/** The visual styles of icon buttons. */
enum class IconButtonStyle { Standard, Tonal, Filled, Outlined }
