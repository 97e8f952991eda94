/*
 * Supplies the search screen's non-result states: a message for a query that is too short, a
 * loading skeleton, and a message for an empty section. Both messages reuse EmptyState with the
 * search icon.
 */
package media.respawn.app.ui.search

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import media.respawn.app.R
import media.respawn.app.ui.components.EmptyState
import media.respawn.app.ui.components.PostRowSkeleton

/** Состояние «слишком короткий запрос». */
@Composable
internal fun SearchTooShortState() {
  EmptyState(
    icon = SearchIcons.Search,
    title = stringResource(R.string.search_too_short_title),
    body = stringResource(R.string.search_too_short_body),
  )
}

/** Скелетон секции: четыре строки-заглушки. */
@Composable
internal fun ColumnScope.SearchSkeletonRows() {
  // As a ColumnScope extension this can only be called inside a Column, which stacks the four
  // placeholders vertically.
  repeat(4) { PostRowSkeleton() }
}

/** Пустой результат в секции поиска. */
@Composable
internal fun SearchSectionEmptyState() {
  EmptyState(
    icon = SearchIcons.Search,
    title = stringResource(R.string.search_section_empty),
    body = stringResource(R.string.search_section_empty_body),
  )
}
