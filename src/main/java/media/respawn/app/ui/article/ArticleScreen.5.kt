package media.respawn.app.ui.article

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import media.respawn.app.R
import media.respawn.app.ui.article.blocks.BlockEnvironment
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnBanner
import media.respawn.app.ui.components.RespawnDivider
import media.respawn.app.ui.components.RespawnDropdownMenu
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.components.RespawnMenuItem
import media.respawn.app.ui.components.StateAction
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.offline.formatCopyDate
import media.respawn.app.ui.reports.ReportMenuItem
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.shared.offline.ReadableArticle

/**
 * The offline-copy banner: states when the copy was saved and offers a retry
 * action.
 */
@Composable
private fun OfflineCopyBanner(
    offline: ReadableArticle.Offline,
    onRetry: () -> Unit,
) {
    RespawnBanner(
        message = stringResource(R.string.article_offline_copy, formatCopyDate(offline.copiedAt)),
        icon = RespawnIcons.Download,
        modifier = Modifier.padding(
            start = RespawnSpacing.gutter,
            top = RespawnSpacing.s2,
            end = RespawnSpacing.gutter,
        ),
        actions = listOf(
            StateAction(label = stringResource(R.string.action_retry), onClick = onRetry, variant = ButtonVariant.Text),
        ),
    )
}

/**
 * The article's source row. Tapping it opens the source's target link.
 */
private fun LazyListScope.ArticleContentSourceItem(
    source: ArticleSource,
    environment: BlockEnvironment,
) = item {
    // Keyed on both environment and source, so the click lambda keeps its identity across
    // recompositions and is rebuilt only when either changes.
    ArticleSourceRow(
        source = source,
        onNavigate = remember(environment, source) { { environment.onLink(source.target) } },
        modifier = Modifier
            .padding(horizontal = RespawnSpacing.gutter)
            .padding(top = RespawnSpacing.s5)
            .testTag("article-source"),
    )
}

/**
 * The rating block of a loaded article.
 */
private fun LazyListScope.ArticleContentRatingItem(
    load: ArticleLoad,
    part: ArticlePart,
    actions: ArticlePartActions,
    onRateArticle: (Article) -> Unit,
    onClearRating: (Article) -> Unit,
) = item {
    // The cast assumes this item is only added while load is ArticleLoad.Loaded; any other state
    // throws ClassCastException when the item composes. Keying remember on load makes the
    // callbacks capture the current article instead of the one from the first composition.
    ArticleRating(
        article = (load as ArticleLoad.Loaded).article,
        part = part,
        actions = actions,
        onRate = remember(onRateArticle, load) { { onRateArticle((load as ArticleLoad.Loaded).article) } },
        onClearRating = remember(onClearRating, load) { { onClearRating((load as ArticleLoad.Loaded).article) } },
        modifier = Modifier
            .padding(horizontal = RespawnSpacing.gutter)
            .padding(top = RespawnSpacing.s5),
    )
}

/**
 * The top-bar overflow menu. "Edit" and "Report" appear only when their
 * callbacks are given; every item closes the menu before running its action.
 */
@Composable
private fun ArticleMenu(
    onEdit: (() -> Unit)?,
    onOpenOnSite: () -> Unit,
    onReport: (() -> Unit)?,
) {
    // Local UI state: the menu starts closed and resets to closed if this composable leaves
    // composition.
    var expanded by remember { mutableStateOf(false) }
    Box(contentAlignment = Alignment.TopStart) {
        RespawnIconButton(
            icon = RespawnIcons.More,
            contentDescription = stringResource(R.string.action_more),
            onClick = { expanded = true },
            modifier = Modifier.testTag("article-menu"),
        )
        // Dismissing outside an item only closes the menu and runs no action.
        RespawnDropdownMenu(expanded = expanded, onDismissRequest = { expanded = false }) {
            if (onEdit != null) {
                RespawnMenuItem(
                    label = stringResource(R.string.article_edit),
                    leadingIcon = RespawnIcons.Pen,
                    onClick = remember(onEdit) {
                        {
                            // remember is keyed only on onEdit, yet the lambda still works after
                            // recompositions because it writes through the remembered state holder
                            // behind expanded.
                            expanded = false
                            onEdit()
                        }
                    },
                )
            }
            RespawnMenuItem(
                label = stringResource(R.string.article_open_on_site),
                leadingIcon = RespawnIcons.External,
                onClick = remember(onOpenOnSite) {
                    {
                        expanded = false
                        onOpenOnSite()
                    }
                },
            )
            if (onReport != null) {
                // The divider is drawn only together with the report item, setting it apart from
                // the other entries.
                RespawnDivider(modifier = Modifier.padding(vertical = 6.dp))
                ReportMenuItem(
                    onClick = remember(onReport) {
                        {
                            expanded = false
                            onReport()
                        }
                    },
                )
            }
        }
    }
}
