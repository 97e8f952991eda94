package media.respawn.app.settings

import media.respawn.app.ui.theme.ProseSize
import media.respawn.app.ui.theme.ThemeMode

/**
 * The user's app-wide preferences, read as one value.
 *
 * Defaults are the follow-the-system theme and the normal prose size.
 */
data class AppSettings(
    val themeMode: ThemeMode = ThemeMode.System,
    val proseSize: ProseSize = ProseSize.Normal,
)
