package media.respawn.app.ui.feed

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RadioRow
import media.respawn.app.ui.components.RespawnBanner
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.components.RespawnModalBottomSheet
import media.respawn.app.ui.components.StateAction
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.FeedPeriod
import media.respawn.shared.net.ApiResult

/**
 * The when is an expression over an enum, so it must stay exhaustive: a new FeedPeriod entry will
 * not compile until it has a label here.
 */
@Composable
private fun periodLabel(period: FeedPeriod): String = stringResource(
    when (period) {
        FeedPeriod.TODAY -> R.string.feed_period_today
        FeedPeriod.WEEK -> R.string.feed_period_week
        FeedPeriod.MONTH -> R.string.feed_period_month
        FeedPeriod.ALL -> R.string.feed_period_all
    },
)

/**
 * Bottom sheet with a radio group for choosing the feed period.
 */
@Composable
fun PeriodSheet(
    selected: FeedPeriod,
    onSelect: (FeedPeriod) -> Unit,
    onDismiss: () -> Unit,
) {
    val colors = RespawnTheme.colors
    RespawnModalBottomSheet(onDismiss = onDismiss) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = RespawnSpacing.gutter, end = RespawnSpacing.s1),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                stringResource(R.string.feed_tab_popular),
                modifier = Modifier.weight(1f).semantics { heading() },
                color = colors.textPrimary,
                style = MaterialTheme.typography.titleMedium,
            )
            // The close button calls the same onDismiss as the sheet's own dismissal, so both
            // paths behave the same.
            RespawnIconButton(
                icon = RespawnIcons.close,
                contentDescription = stringResource(R.string.action_close),
                onClick = onDismiss,
            )
        }
        Text(
            stringResource(R.string.feed_period_sheet_body),
            modifier = Modifier
                .padding(horizontal = RespawnSpacing.gutter)
                .padding(bottom = RespawnSpacing.s2),
            color = colors.textSecondary,
            style = MaterialTheme.typography.bodySmall,
        )
        Column(
            modifier = Modifier
                .padding(horizontal = RespawnSpacing.gutter)
                .padding(bottom = RespawnSpacing.s2)
                .windowInsetsPadding(WindowInsets.safeDrawing.only(WindowInsetsSides.Bottom))
                .selectableGroup(),
        ) {
            // Rows follow the declaration order of FeedPeriod. Picking a row only reports the
            // choice; the sheet stays open unless the caller dismisses it.
            FeedPeriod.entries.forEach { period ->
                RadioRow(
                    label = periodLabel(period),
                    selected = period == selected,
                    onClick = { onSelect(period) },
                )
            }
        }
    }
}

/** Banner shown when refreshing the feed fails, with a retry action. */
@Composable
private fun RefreshFailedBanner(
    failure: ApiResult.Failure,
    onRetry: () -> Unit,
) {
    RespawnBanner(
        title = stringResource(R.string.feed_refresh_failed),
        modifier = Modifier
            .padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s2),
        tone = StateTone.Danger,
        icon = RespawnIcons.alert,
        body = stringResource(
            if (failure is ApiResult.NetworkFailure) R.string.error_check_connection
            else R.string.error_server_body,
        ),
        actions = listOf(
            StateAction(
                label = stringResource(R.string.action_retry),
                icon = RespawnIcons.refresh,
                variant = ButtonVariant.Text,
                onClick = onRetry,
            ),
        ),
    )
}
