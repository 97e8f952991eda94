package media.respawn.app.ui.editor.test

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import media.respawn.app.ui.theme.RespawnTheme

// Title row for a group of fields, with an optional one-line note on the right.
@Composable
fun GroupHeader(
    title: String,
    note: String? = null,
    noteColor: Color = RespawnTheme.colors.textMuted,
) {
    // Centering vertically lines up the smaller note text with the taller title style.
    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
        // The weight makes the Row measure the unweighted note first, so the title gets only the
        // width left after the note.
        Text(
            title,
            Modifier.weight(1f),
            style = MaterialTheme.typography.titleSmall,
            fontWeight = FontWeight.W700,
            color = RespawnTheme.colors.textPrimary,
        )
        // With a null note the weighted title takes the full row width.
        if (note != null) {
            // The note never wraps; overlong text is cut with an ellipsis.
            Text(
                note,
                style = MaterialTheme.typography.labelSmall,
                color = noteColor,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
    }
}

// Tags an editor tab's content for UI tests.
fun Modifier.tabList(tab: TestEditorTab): Modifier = testTag("test-tab-${tab.name}")
