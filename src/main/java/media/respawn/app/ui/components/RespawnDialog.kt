package media.respawn.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.BasicAlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnElevation
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme

/**
 * The app's confirmation dialog: a [BasicAlertDialog] holding a card
 * [Surface] with a tonal circular icon, a heading title, a body message and
 * a right-aligned row of `RespawnButton`s. The dismiss button comes first
 * and is a neutral text button; the confirm button follows and switches to a
 * danger label for a destructive confirm.
 *
 * @param icon the tonal glyph above the title.
 * @param title heading text, marked as a semantic heading.
 * @param body supporting message under the title.
 * @param confirmLabel confirm button text.
 * @param onConfirm invoked on confirm.
 * @param dismissLabel cancel button text.
 * @param onDismiss invoked on cancel.
 * @param destructive tints the icon with the danger colours and flips the
 *   confirm to a danger label.
 * @param onDismissRequest invoked on scrim tap / Back. Defaults to
 *   [onDismiss].
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
public fun RespawnConfirmDialog(
    icon: ImageVector,
    title: String,
    body: String,
    confirmLabel: String,
    onConfirm: () -> Unit,
    dismissLabel: String,
    onDismiss: () -> Unit,
    destructive: Boolean = false,
    onDismissRequest: () -> Unit = onDismiss,
) {
    val colors = RespawnTheme.colors
    // Container and glyph colours switch together, so each pair stays matched.
    val iconContainer = if (destructive) colors.dangerContainer else colors.tone
    val iconColor = if (destructive) colors.danger else colors.onTone
    BasicAlertDialog(
        onDismissRequest = onDismissRequest,
    ) {
        Surface(
            shape = MaterialTheme.shapes.large,
            color = colors.card,
            contentColor = colors.textPrimary,
            tonalElevation = 0.dp,
            shadowElevation = RespawnElevation.md,
        ) {
            // No bottom padding here: the FlowRow's bottom padding of s2 closes the card, so
            // adding one here would double the gap under the buttons.
            Column(
                modifier = Modifier.padding(
                    start = RespawnSpacing.s6,
                    top = RespawnSpacing.s6,
                    end = RespawnSpacing.s6,
                ),
                verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
            ) {
                Box(
                    modifier = Modifier
                        .size(DialogIconCircle)
                        .background(iconContainer, CircleShape),
                    contentAlignment = Alignment.Center,
                ) {
                    // Null description leaves the glyph out of accessibility; the title and body
                    // carry the meaning.
                    Icon(
                        imageVector = icon,
                        contentDescription = null,
                        modifier = Modifier.size(DialogIconSize),
                        tint = iconColor,
                    )
                }
                Text(
                    text = title,
                    modifier = Modifier.semantics { heading() },
                    style = MaterialTheme.typography.headlineSmall,
                )
                Text(
                    text = body,
                    style = MaterialTheme.typography.bodyMedium,
                    color = colors.textSecondary,
                )
                // FlowRow lets long labels wrap the buttons onto a second line instead of
                // squeezing them. spacedBy with Alignment.End keeps every line right-aligned with
                // an s1 gap. The top padding adds to the Column's s3 spacing.
                FlowRow(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = RespawnSpacing.s1, bottom = RespawnSpacing.s2),
                    horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s1, Alignment.End),
                ) {
                    // Only this button calls onDismiss directly. Scrim taps and Back go through
                    // onDismissRequest, which defaults to the same lambda.
                    RespawnButton(
                        text = dismissLabel,
                        onClick = onDismiss,
                        variant = ButtonVariant.Text,
                    )
                    // Declared after dismiss so confirm sits at the trailing end of the row.
                    RespawnButton(
                        text = confirmLabel,
                        onClick = onConfirm,
                        variant = if (destructive) ButtonVariant.TextDanger else ButtonVariant.Text,
                    )
                }
            }
        }
    }
}

/**
 * A 40 dp circle around a 20 dp glyph leaves a 10 dp ring on each side.
 */
private val DialogIconCircle = 40.dp
private val DialogIconSize = 20.dp

@ScreenPreviews
@Composable
private fun RespawnConfirmDialogPreview() = RespawnTheme {
    RespawnConfirmDialog(
        icon = RespawnIcons.trash,
        title = "Delete recording?",
        body = "The clip is removed from this device too. This can't be undone.",
        confirmLabel = "Delete",
        onConfirm = {},
        dismissLabel = "Keep",
        onDismiss = {},
        destructive = true,
    )
}
