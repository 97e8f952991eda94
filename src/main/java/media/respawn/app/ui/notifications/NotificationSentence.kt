package media.respawn.app.ui.notifications

import androidx.compose.runtime.Stable

/** The three sentence variants for an item: with a name, with a name and more, and with nobody. */
@Stable
internal data class NotificationSentence(
    val withName: Int,
    val withMore: Int?,
    val nobody: Int,
)
