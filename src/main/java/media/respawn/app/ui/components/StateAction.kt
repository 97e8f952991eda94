/*
 * Holds an action's label and click handler; the variant defaults to Tonal and the icon to none.
 */
package media.respawn.app.ui.components

import androidx.compose.ui.graphics.vector.ImageVector

data class StateAction(
    val label: String,
    val onClick: () -> Unit,
    val variant: ButtonVariant = ButtonVariant.Tonal,
    val icon: ImageVector? = null,
)
