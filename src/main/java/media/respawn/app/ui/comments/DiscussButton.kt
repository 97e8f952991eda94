/*
 * Picks a count-aware or plain label, then draws it as a full-width tonal button with the message
 * icon.
 */
package media.respawn.app.ui.comments

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource

import media.respawn.app.R
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.icons.RespawnIcons

/** Full-width opener into the comment thread, showing the count when known. */
@Composable
fun DiscussButton(comments: Int, onClick: () -> Unit, modifier: Modifier = Modifier) {
  val label =
    if (comments > 0) {
      stringResource(
        R.string.comments_discuss_count,
        pluralStringResource(R.plurals.post_comments, comments, comments),
      )
    } else {
      stringResource(R.string.comments_discuss)
    }
  RespawnButton(
    text = label,
    onClick = onClick,
    modifier = modifier.fillMaxWidth(),
    variant = ButtonVariant.Tonal,
    leadingIcon = RespawnIcons.message,
  )
}
