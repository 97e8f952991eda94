package media.respawn.app.ui.games

import androidx.annotation.StringRes
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlin.collections.joinToString
import media.respawn.app.R
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.GameSysReqSpecs

/**
 * System requirements as a label / value table. Only the fields that are present are shown.
 */
@Composable
private fun SpecsTable(specs: GameSysReqSpecs) {
    val colors = RespawnTheme.colors
    // Null fields are dropped here, and this list's order is the order the rows appear. If every
    // field is null, the card still draws with its border but has no rows.
    val rows = listOfNotNull(
        specs.os?.let { R.string.game_spec_os to it },
        specs.processor?.let { R.string.game_spec_processor to it },
        specs.memory?.let { R.string.game_spec_memory to it },
        specs.videoCard?.let { R.string.game_spec_video to it },
        specs.diskSpace?.let { R.string.game_spec_disk to it },
        specs.soundCard?.let { R.string.game_spec_sound to it },
        specs.directx?.let { R.string.game_spec_directx to it },
        specs.network?.let { R.string.game_spec_network to it },
        specs.additional?.let { R.string.game_spec_additional to it },
    )

    // Clip comes before background so the card colour follows the rounded shape. The border uses
    // the same shape so its edge matches.
    Column(
        Modifier
            .fillMaxWidth()
            .clip(MaterialTheme.shapes.medium)
            .background(colors.card)
            .border(1.dp, colors.divider, MaterialTheme.shapes.medium),
    ) {
        // Dividers go only between rows, so n rows get n - 1 dividers and no line sits at the top
        // or bottom edge.
        rows.forEachIndexed { index, (labelRes, value) ->
            if (index > 0) HorizontalDivider(thickness = 1.dp, color = colors.divider)
            Row(
                Modifier
                    .fillMaxWidth()
                    .padding(horizontal = RespawnSpacing.s3, vertical = 9.dp),
                horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
                verticalAlignment = Alignment.Top,
            ) {
                // The fixed label width lines up every value in one column, whatever the label
                // length.
                Text(
                    stringResource(labelRes),
                    color = colors.textMuted,
                    fontSize = 13.sp,
                    modifier = Modifier.width(96.dp),
                )
                // Weight gives the value the remaining width, so long text wraps inside the row
                // instead of overflowing.
                Text(
                    value,
                    color = colors.textPrimary,
                    fontSize = 13.sp,
                    modifier = Modifier.weight(1f),
                )
            }
        }
    }
}

@Composable
private fun LanguagesLine(@StringRes title: Int, languages: List<String>) {
    Column(verticalArrangement = Arrangement.spacedBy(2.dp)) {
        KeyLabel(stringResource(title))
        // The list is joined with ", ", and an empty list shows blank text under the title.
        Text(
            languages.joinToString(),
            style = MaterialTheme.typography.bodySmall,
            color = RespawnTheme.colors.textSecondary,
        )
    }
}
