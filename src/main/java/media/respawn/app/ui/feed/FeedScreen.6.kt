package media.respawn.app.ui.feed

import androidx.compose.foundation.background
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnDropdownChip
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.taxonomy.TaxonomyChip
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.Category
import media.respawn.shared.api.models.FeedPeriod
import media.respawn.shared.feed.FeedLoadStage
import media.respawn.shared.feed.FeedState
import media.respawn.shared.net.ApiResult

/**
 * Shows a spinner while the next page is loading, or a retry prompt when loading it failed.
 */
@Composable
private fun FeedFooter(
    state: FeedState,
    onRetry: () -> Unit,
) {
    val moreFailure = state.failure?.takeIf { it.stage == FeedLoadStage.More }?.failure
    // A failure is shown here only if it came from the More stage. Failures from other stages
    // leave this footer empty.
    when {
        // Loading is checked first, so a retry that is in flight shows the spinner even while the
        // earlier More failure is still recorded. If neither case holds, nothing is drawn.
        state.loading == FeedLoadStage.More ->
            Box(
                modifier = Modifier.fillMaxWidth().padding(vertical = RespawnSpacing.s4),
                contentAlignment = Alignment.Center,
            ) {
                // Resolved here because stringResource is composable and cannot be called inside
                // the semantics block.
                val loadingMore = stringResource(R.string.feed_loading_more)
                CircularProgressIndicator(
                    color = RespawnTheme.colors.primary,
                    strokeWidth = 3.dp,
                    modifier =
                        Modifier.size(28.dp).semantics {
                            contentDescription = loadingMore
                        },
                )
            }
        moreFailure != null ->
            Column(
                modifier = Modifier.fillMaxWidth().padding(vertical = RespawnSpacing.s3),
                verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s1),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Text(
                    text =
                        stringResource(
                            if (moreFailure is ApiResult.NetworkFailure) {
                                R.string.feed_more_offline
                            } else {
                                R.string.feed_more_failed
                            },
                        ),
                    style = MaterialTheme.typography.bodySmall,
                    color = RespawnTheme.colors.textMuted,
                )
                RespawnButton(
                    label = stringResource(R.string.action_retry),
                    onClick = onRetry,
                    variant = ButtonVariant.Text,
                    size = ButtonSize.Small,
                    leadingIcon = RespawnIcons.refresh,
                )
            }
    }
}

/**
 * The period selector plus the scrollable categories row, in one horizontal strip.
 */
@Composable
private fun FeedChipRow(
    period: FeedPeriod?,
    choosingPeriod: Boolean,
    onChoosePeriod: () -> Unit,
    categories: List<Category>,
    onOpenCategory: (String) -> Unit,
) {
    // The period chip scrolls together with the categories, because the whole strip is one scroll
    // container.
    Row(
        modifier =
            Modifier.fillMaxWidth()
                .horizontalScroll(rememberScrollState())
                .padding(top = RespawnSpacing.s3),
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Without a period, the row shows only category chips, with no dropdown and no divider.
        if (period != null) {
            RespawnDropdownChip(
                label = periodLabel(period),
                onClick = onChoosePeriod,
                selected = choosingPeriod,
            )
            // The divider is drawn only when a period chip and at least one category are both
            // present, so it never stands at either end of the row.
            if (categories.isNotEmpty()) {
                // A thin rule between the period chip and the category chips.
                Box(
                    Modifier
                        .size(width = 1.dp, height = 20.dp)
                        .background(RespawnTheme.colors.dividerStrong),
                )
            }
        }
        // The callback gets the category name, not an index, so duplicate names open the same
        // target.
        categories.forEach { child ->
            TaxonomyChip(
                name = child.name,
                onClick = { onOpenCategory(child.name) },
            )
        }
    }
}
