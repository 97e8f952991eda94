package media.respawn.app.ui.theme

/** The user theme setting. System follows the device setting. */
enum class ThemeMode { System, Light, Dark }
