package media.respawn.app.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import media.respawn.app.R
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme

@Composable
private fun AiMark() {
    val colors = RespawnTheme.colors
    Row(
        modifier = Modifier
            .heightIn(min = 20.dp)
            .background(colors.infoContainer, MaterialTheme.shapes.extraSmall)
            .padding(horizontal = 6.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The icon has no description because the text beside it names the mark.
        Icon(GameIcons.sparkles, contentDescription = null, modifier = Modifier.size(12.dp),
             tint = colors.info)
        Text(stringResource(R.string.game_ai_mark), color = colors.info,
             fontSize = 10.sp, fontWeight = FontWeight.W700)
    }
}

@Composable
private fun FactorRow(name: String, score: Int, negative: Boolean) {
    val colors = RespawnTheme.colors
    // Only the bar fill uses the clamped score, so it stays within 0..1 of the track: 130 draws a
    // full bar and -5 an empty one. The label and the announcement still show the raw score.
    val clamped = score.coerceIn(0, 100)
    val a11y = stringResource(R.string.game_ai_factor, name, score)
    // The whole row is announced as a single label by screen readers.
    Row(
        modifier = Modifier.fillMaxWidth().clearAndSetSemantics { contentDescription = a11y },
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The name takes the leftover width, pushing the bar and score to the row's end.
        Text(name, modifier = Modifier.weight(1f), color = colors.textSecondary, fontSize = 13.sp)
        Box(
            modifier = Modifier
                .width(88.dp).height(6.dp)
                .clip(RoundedCornerShape(3.dp))
                .background(colors.contrast),
        ) {
            // The fill takes clamped/100 of the 88dp track, so 45 gives about 39.6dp. Matching the
            // 3dp clip keeps the fill's end rounded like the track.
            Box(
                modifier = Modifier
                    .fillMaxHeight()
                    .fillMaxWidth(clamped / 100f)
                    .clip(RoundedCornerShape(3.dp))
                    .background(if (negative) colors.danger else colors.success),
            )
        }
        // The fixed width keeps bars aligned across rows whatever the number of digits.
        Text(score.toString(), modifier = Modifier.width(24.dp),
             color = colors.textMuted, fontSize = 12.sp, fontWeight = FontWeight.W600)
    }
}
