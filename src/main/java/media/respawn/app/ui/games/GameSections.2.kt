package media.respawn.app.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.FlowRowScope
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import media.respawn.app.ui.theme.RespawnSpacing

@Composable
internal fun FlowRowScope.GameScoreItems(
    items: List<@Composable () -> Unit>,
    width: Dp,
) {
    for (item in items) {
        // The minimum width sets how many items fit per row before wrapping; weight(1f) then
        // shares the leftover row width equally, so items on one row match in width.
        Box(
            modifier = Modifier
                .widthIn(min = width)
                .weight(1f),
            contentAlignment = Alignment.TopStart,
        ) { item() }
    }
}

@Composable
private fun ScorePlate(text: String, background: Color, content: Color) {
    // Padding follows background, so the tinted shape also covers the horizontal padding.
    Box(
        modifier = Modifier
            .heightIn(min = 40.dp)
            .background(background, MaterialTheme.shapes.small)
            .padding(horizontal = RespawnSpacing.s2),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = text,
            color = content,
            fontSize = 18.sp,
            fontWeight = FontWeight.W800,
        )
    }
}
