package media.respawn.app.ui.editor.publish

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme

// A titled group: a header row with the title and a one-line note, followed by the content.
@Composable
private fun Group(
    title: String,
    note: String,
    modifier: Modifier = Modifier,
    required: Boolean = false,
    content: @Composable () -> Unit,
) {
    val colors = RespawnTheme.colors
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
    ) {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            // The weighted title takes only the width left after the note is measured. A long note
            // therefore narrows the title and pushes it to the left.
            Text(
                title,
                Modifier.weight(1f),
                color = colors.textPrimary,
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.W700,
            )
            // The note stays on one line and ends in an ellipsis only when it alone is wider than
            // the row. A required group shows its note in the danger color.
            Text(
                note,
                color = if (required) colors.danger else colors.textMuted,
                style = MaterialTheme.typography.labelSmall,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The content sits under the header, with the same s2 gap as between the other children.
        content()
    }
}

// A warning line: alert icon followed by the text, both in the danger color.
@Composable
private fun Hint(text: String) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // The icon has no content description, so the text beside it carries the message.
        Icon(RespawnIcons.alert, null, Modifier.size(16.dp), tint = RespawnTheme.colors.danger)
        Text(text, Modifier.padding(start = RespawnSpacing.s2), color = RespawnTheme.colors.danger, style = MaterialTheme.typography.bodySmall)
    }
}
