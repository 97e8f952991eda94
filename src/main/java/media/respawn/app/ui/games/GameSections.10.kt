package media.respawn.app.ui.games

import androidx.compose.foundation.background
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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import media.respawn.app.R
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme

/**
 * A verdict row with a title and its reason. The single suits flag picks the background, icon,
 * tint and spoken label together, so they cannot disagree.
 */
@Composable
private fun SuitRow(title: String, reason: String, suits: Boolean) {
    val colors = RespawnTheme.colors
    // Top alignment keeps the icon level with the title when the reason wraps onto several lines.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(
                if (suits) colors.successContainer else colors.dangerContainer,
                MaterialTheme.shapes.medium,
            )
            .padding(horizontal = RespawnSpacing.s3, vertical = 10.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
    ) {
        // The icon carries the verdict, so its description states it for screen readers. The 2dp
        // top padding nudges it down beside the title's first line.
        Icon(
            imageVector = if (suits) RespawnIcons.Check else RespawnIcons.Close,
            contentDescription = stringResource(
                if (suits) R.string.game_ai_suits else R.string.game_ai_does_not_suit,
            ),
            tint = if (suits) colors.success else colors.danger,
            modifier = Modifier.padding(top = 2.dp).size(18.dp),
        )
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                title,
                fontSize = 14.sp,
                fontWeight = FontWeight.W600,
                color = colors.textPrimary,
            )
            Text(
                reason,
                style = MaterialTheme.typography.bodySmall,
                color = colors.textSecondary,
            )
        }
    }
}
