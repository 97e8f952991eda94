/*
 * Draws a score as bold 16sp text on a rounded, filled plate whose background and text colors come
 * from the caller.
 */
package media.respawn.app.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import media.respawn.app.ui.theme.RespawnSpacing

/**
 * Private at top level, so only code in this file can call it; the caller keeps container and
 * content colors readable together.
 */
@Composable
private fun ScorePlate(text: String, container: Color, content: Color) {
    // Clip precedes background so the fill follows the 8dp corners, and padding after background
    // keeps the spacing inside the colored area.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(container)
            .padding(horizontal = RespawnSpacing.s3, vertical = RespawnSpacing.s2),
    ) { Text(text, color = content, fontSize = 16.sp, fontWeight = FontWeight.W800) }
}
