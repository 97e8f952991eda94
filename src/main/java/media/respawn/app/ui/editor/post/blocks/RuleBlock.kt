/*
 * Draws a horizontal rule block: a thin divider centred in a full-width box, padded vertically and
 * described to accessibility services by a localized label.
 */
package media.respawn.app.ui.editor.post.blocks

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.HorizontalDivider
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import media.respawn.app.R
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme

/** Horizontal rule: a themed hairline divider in a full-width row. */
@Composable
fun RuleBlock() {
    // The label is resolved here because stringResource is composable and cannot be called inside
    // the non-composable semantics lambda below.
    val ruleLabel = stringResource(R.string.editor_post_block_rule)
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .semantics { contentDescription = ruleLabel }
            .padding(vertical = RespawnSpacing.s4),
        contentAlignment = Alignment.Center,
    ) {
        // Only the colour is theme-driven; the thickness stays 1.dp whatever spacing or palette
        // applies.
        HorizontalDivider(thickness = 1.dp, color = RespawnTheme.colors.dividerStrong)
    }
}
