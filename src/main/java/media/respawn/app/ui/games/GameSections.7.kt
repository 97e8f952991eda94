package media.respawn.app.ui.games

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowDropDown
import androidx.compose.material.icons.filled.ChevronRight
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.VerticalDivider
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.onClick
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import media.respawn.app.R
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.GameAiAnalysis

@Composable
private fun HltbTable(times: List<Int?>) {
    val colors = RespawnTheme.colors
    val shape = MaterialTheme.shapes.medium
    val labels = listOf(
        stringResource(R.string.game_hltb_main),
        stringResource(R.string.game_hltb_sides),
        stringResource(R.string.game_hltb_complete),
    )
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(shape)
            .background(colors.card)
            .border(1.dp, colors.divider, shape)
            .heightIn(min = 56.dp),
        verticalAlignment = Alignment.Top,
    ) {
        times.forEachIndexed { index, hours ->
            if (index > 0) {
                VerticalDivider(
                    modifier = Modifier.fillMaxHeight(),
                    thickness = 1.dp,
                    color = colors.divider,
                )
            }
            Column(
                modifier = Modifier
                    .weight(1f)
                    .padding(10.dp),
                verticalArrangement = Arrangement.spacedBy(2.dp),
            ) {
                Text(
                    text = hours?.hoursText() ?: stringResource(R.string.game_value_unknown),
                    color = colors.textPrimary,
                    fontSize = 18.sp,
                    fontWeight = FontWeight.W700,
                )
                Text(
                    text = labels[index],
                    color = colors.textMuted,
                    fontSize = 11.sp,
                    fontWeight = FontWeight.W500,
                )
            }
        }
    }
}

@Composable
fun AiAnalysisCard(ai: GameAiAnalysis, modifier: Modifier = Modifier) {
    val colors = RespawnTheme.colors
    // The card only offers to expand when there is more content than the
    // collapsed view shows.
    var expanded by rememberSaveable { mutableStateOf(false) }
    val suitableProtokolle = ai.suitable.filter { it.isSuitable }
    val ungeeignetProtokolle = ai.suitable.filter { !it.isSuitable }
    // Limits match what the collapsed view holds. For example, 5 factors, 3 suitable, 2 unsuitable
    // or 3 facts each show the toggle, while exactly 4, 2, 1 and 2 do not.
    val canExpand = ai.factors.size > 4 ||
        suitableProtokolle.size > 2 ||
        ungeeignetProtokolle.size > 1 ||
        ai.facts.size > 2
    SectionCard(modifier = modifier) {
        if (canExpand) {
            val expandLabel = stringResource(
                if (expanded) R.string.game_ai_show_less else R.string.game_ai_show_more,
            )
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable { expanded = !expanded }
                    .semantics {
                        role = Role.Button
                        // The accessibility action reuses the visible label, so it is announced as
                        // show more or show less. Returning true reports the click as handled.
                        onClick(label = expandLabel) { expanded = !expanded; true }
                    }
                    .padding(vertical = 2.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = expandLabel,
                    color = colors.textPrimary,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.W600,
                )
                Icon(
                    if (expanded) Icons.Default.ArrowDropDown else Icons.Default.ChevronRight,
                    contentDescription = null,
                    tint = colors.textMuted,
                )
            }
        }
    }
}
