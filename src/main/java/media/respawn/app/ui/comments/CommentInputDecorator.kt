/*
 * Draws the comment text field inside a full-width rounded box with a subtle background, and shows
 * a muted one-line placeholder while the field's state holds no text.
 */
package media.respawn.app.ui.comments

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.input.TextFieldDecorator
import androidx.compose.foundation.text.input.TextFieldState
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import media.respawn.app.ui.theme.RespawnColors
import media.respawn.app.ui.theme.RespawnRadius
import media.respawn.app.ui.theme.RespawnSpacing

internal class CommentInputDecorator(private val colors: RespawnColors, private val state: TextFieldState, private val placeholder: String) : TextFieldDecorator {
    @Composable
    override fun Decoration(field: @Composable () -> Unit) {
        // Clip comes before background so the fill takes the rounded shape, and padding comes
        // after it so the inset stays inside the coloured area.
        Box(modifier = Modifier.fillMaxWidth().clip(RoundedCornerShape(RespawnRadius.lg)).background(colors.subtle)
            .padding(horizontal = RespawnSpacing.s3, vertical = 10.dp), contentAlignment = Alignment.CenterStart) {
            // Reads the same state the field edits, so the placeholder vanishes on the first typed
            // character; it is drawn before field(), so the field stacks above it.
            if (state.text.isEmpty()) Text(text = placeholder, color = colors.textMuted, maxLines = 1, style = MaterialTheme.typography.bodyMedium)
            field()
        }
    }
}
