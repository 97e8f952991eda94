/*
 * Builds a Material 3 SnackbarData whose message, label and short duration are fixed at
 * construction, for showing a notice in a snackbar.
 */
package media.respawn.app.ui.blocks

import androidx.compose.material3.SnackbarData
import androidx.compose.material3.SnackbarDuration
import androidx.compose.material3.SnackbarVisuals

/** Short snackbar for notices; action and dismiss do nothing. */
internal class NoticeSnackbarData(
    message: String,
    actionLabel: String?,
) : SnackbarData {
    override val visuals: SnackbarVisuals = object : SnackbarVisuals {
        override val message = message
        override val actionLabel = actionLabel
        // A dismiss button is shown only when there is no action: a null label gives true, "Undo"
        // gives false.
        override val withDismissAction = actionLabel == null
        override val duration = SnackbarDuration.Short
    }

    /**
     * Taps on the action or dismiss button are ignored and report no result.
     */
    override fun performAction() = Unit
    override fun dismiss() = Unit
}
