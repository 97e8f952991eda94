/*
 * Lays out one private score row: a non-tonal card whose text column, with a title over a smaller
 * subtitle, fills the width left beside a badge slot supplied by the caller and centered
 * vertically.
 */
package media.respawn.app.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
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
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.GameDetail
import media.respawn.shared.games.RussianLocalization
import media.respawn.shared.games.getEsrbRating
import media.respawn.shared.games.getRussianLocalization

/**
 * The badge is a composable slot, so each caller decides what score visual sits at the right
 * without the tile knowing its type.
 */
@Composable
private fun ScoreTile(title: String, subtitle: String, badge: @Composable () -> Unit) {
    RespawnCard(tonal = false) {
        Row(
            modifier = Modifier.fillMaxWidth().padding(RespawnSpacing.s4),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // weight(1f) gives the text column only the width left after the badge is measured, so
            // long text cannot push the badge off the card.
            Column(modifier = Modifier.weight(1f)) {
                Text(title, color = RespawnTheme.colors.textSecondary, fontSize = 12.sp)
                // The smaller size and muted color keep the subtitle visually below the title.
                Text(subtitle, color = RespawnTheme.colors.textMutedStrong, fontSize = 9.5.sp)
            }
            // Called after the column inside the Row, so the badge keeps its own size at the right
            // end.
            badge()
        }
    }
}
