package media.respawn.app.ui.editor.publish

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme

// Fixed list of review stages; only the first one is shown as done.
@Composable
private fun ModerationSteps() {
    val colors = RespawnTheme.colors
    // Each Triple is (done, title string id, note string id). The loop below destructures it by
    // position, so the order inside every Triple has to stay the same.
    val steps = listOf(
        Triple(true, media.respawn.app.R.string.publish_step_sent, media.respawn.app.R.string.publish_step_sent_note),
        Triple(false, media.respawn.app.R.string.publish_step_check, media.respawn.app.R.string.publish_step_check_note),
        Triple(false, media.respawn.app.R.string.publish_step_verdict, media.respawn.app.R.string.publish_step_verdict_note),
    )
    // Steps are inset by twice the gutter on each side.
    Column(
        Modifier.padding(horizontal = RespawnSpacing.gutter * 2f),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
    ) {
        // The done flag picks both the icon and its tint, so the two always agree.
        steps.forEach { (done, titleRes, noteRes) ->
            Row(
                horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
                verticalAlignment = Alignment.Top,
            ) {
                // The icon has no content description, so done state shows only through shape and
                // colour; the texts carry the meaning.
                Icon(
                    imageVector = if (done) RespawnIcons.CheckCircle else RespawnIcons.ChevronRight,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = if (done) colors.success else colors.textMuted,
                )
                Column(verticalArrangement = Arrangement.Top) {
                    Text(stringResource(titleRes), style = MaterialTheme.typography.titleSmall, color = colors.textPrimary)
                    Text(stringResource(noteRes), style = MaterialTheme.typography.bodySmall, color = colors.textMuted)
                }
            }
        }
    }
}
