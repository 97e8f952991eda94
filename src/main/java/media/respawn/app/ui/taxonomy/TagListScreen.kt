/*
 * Renders a filterable, paged list of tags whose every visible state comes from a TagDirectory's
 * state flow. TagListScreen creates one directory per saved random id. It pushes any restored
 * filter text into the directory before starting it, and it forwards each edit both to the local
 * field and to directory.input. TagListContent picks one of four bodies under the filter field:
 * the loaded list, a first-page failure, an empty result or a skeleton. TagList requests further
 * pages near the end of the scroll and shows paging progress or errors in a trailing footer row.
 */
package media.respawn.app.ui.taxonomy

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

import java.util.UUID

import media.respawn.app.R
import media.respawn.app.ui.games.RespawnShape
import media.respawn.app.ui.components.EmptyState
import media.respawn.app.ui.components.ListRow
import media.respawn.app.ui.components.RespawnTopAppBar
import media.respawn.app.ui.components.SkeletonBlock
import media.respawn.app.ui.components.SkeletonContainer
import media.respawn.app.ui.components.TopBarNavigation
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.search.LoadMoreNearEnd
import media.respawn.app.ui.search.MoreFooter
import media.respawn.app.ui.search.SearchField
import media.respawn.app.ui.search.SearchIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.taxonomy.TagDirectory
import media.respawn.shared.taxonomy.TagListState
import media.respawn.shared.taxonomy.TagLoadStage

/** Test tag for the tag list. */
const val TAG_LIST_TAG: String = "tag-list"
/**
 * Fixed key of the trailing footer item; it shares the lazy list's key space with the tag ids.
 */
private const val FOOTER_KEY: String = "footer"
/**
 * Number of placeholder rows the skeleton draws while nothing has loaded.
 */
private const val SKELETON_ROWS: Int = 8

/**
 * Tag list screen: a filter field narrows the list of tags as you type. Widgets render only from
 * [TagListState]; the shared [TagDirectory] owns loading.
 */
@Composable
public fun TagListScreen(directory: (String) -> TagDirectory, onBack: () -> Unit, onOpenTag: (String) -> Unit) {
    // The id is saved, so after recreation the factory is called with the same id again; a new
    // screen instance gets a fresh random id.
    val listId = rememberSaveable { UUID.randomUUID().toString() }
    // The factory runs once per id, and the local name shadows the factory parameter from here on.
    val directory = remember(listId) { directory(listId) }
    // TextFieldValue.Saver keeps both the text and the selection across recreation.
    var field by rememberSaveable(stateSaver = TextFieldValue.Saver) { mutableStateOf(TextFieldValue()) }
    // The effect is keyed on the directory instance, so it runs once per directory. Input is
    // synced before start, so a restored filter such as "rpg" reaches a fresh directory whose
    // input is "" before its first load.
    LaunchedEffect(directory) {
        if (directory.state.value.input != field.text) directory.input(field.text)
        directory.start()
    }
    val state by directory.state.collectAsState()
    // Keyed on state.listId: when that id changes, a new LazyListState starts at the top;
    // otherwise the scroll position is saved and restored.
    val tagListState = rememberSaveable(state.listId, saver = LazyListState.Saver) { LazyListState() }
    // The field keeps the selection locally, while the directory receives only the text on each
    // edit.
    TagListContent(
        field = field,
        onFieldChange = { field = it; directory.input(it.text) },
        state = state,
        listState = tagListState,
        onBack = onBack,
        onLoadMore = directory::loadMore,
        onRetry = directory::retry,
        onOpenTag = onOpenTag,
    )
}

/**
 * Stateless: the caller supplies the field, the TagListState, the scroll state and every callback.
 */
@Suppress("LongParameterList")
@Composable
public fun TagListContent(
    field: TextFieldValue,
    onFieldChange: (TextFieldValue) -> Unit,
    state: TagListState,
    listState: LazyListState,
    onBack: () -> Unit,
    onLoadMore: () -> Unit,
    onRetry: () -> Unit,
    onOpenTag: (String) -> Unit,
) {
    Column(Modifier.fillMaxSize().background(RespawnTheme.colors.background)) {
        RespawnTopAppBar(
            title = stringResource(R.string.tags_title),
            navigation = TopBarNavigation(RespawnIcons.arrowLeft, stringResource(R.string.action_back), onBack),
        )
        // onSearch is empty because filtering already follows every edit through onFieldChange.
        SearchField(
            value = field,
            onValueChange = onFieldChange,
            placeholder = stringResource(R.string.tags_filter_placeholder),
            onSearch = {},
            modifier = Modifier.padding(horizontal = RespawnSpacing.gutter).padding(bottom = RespawnSpacing.s2),
        )
        // Only a first-page failure replaces the body; a failure while paging is shown in the
        // footer instead.
        val failure = state.failure?.takeIf { it.stage == TagLoadStage.First }
        when {
            // Order matters: loaded tags win over any failure, and a failure wins over the empty
            // result. With no tags, no first-page failure and endReached false, the skeleton
            // shows.
            state.tags.isNotEmpty() -> TagList(state, listState, onLoadMore, onRetry, onOpenTag)
            failure != null -> Box(Modifier.fillMaxSize().verticalScroll(rememberScrollState()), contentAlignment = Alignment.Center) {
                LoadFailedState(stringResource(R.string.tags_failed_title), failure.failure, onRetry)
            }
            // A null query is formatted as an empty string in the title.
            state.endReached -> EmptyState(
                icon = SearchIcons.Hash,
                title = stringResource(R.string.tags_nothing_found, state.query.orEmpty()),
                body = stringResource(R.string.tags_nothing_found_body),
            )
            else -> TagListSkeleton()
        }
    }
}

@Composable
private fun TagList(
    state: TagListState,
    listState: LazyListState,
    onLoadMore: () -> Unit,
    onRetry: () -> Unit,
    onOpenTag: (String) -> Unit,
) {
    // Passes the scroll state, state.revision and state.canLoadMore to the shared helper, which
    // calls onLoadMore.
    LoadMoreNearEnd(listState, state.revision, state.canLoadMore, onLoadMore = onLoadMore)
    LazyColumn(
        modifier = Modifier.fillMaxSize().testTag(TAG_LIST_TAG),
        state = listState,
        contentPadding = PaddingValues(bottom = RespawnSpacing.s6),
    ) {
        // Rows are keyed by tag id, so ids must be unique within state.tags because the lazy list
        // rejects duplicate keys. A click passes the slug, not the id.
        items(state.tags, key = { it.id }) { tag ->
            ListRow(
                title = tag.name,
                leadingIcon = SearchIcons.Hash,
                value = postsCountText(tag.postsCount),
                dividerAbove = true,
                onClick = { onOpenTag(tag.slug) },
            )
        }
        // The footer item is always present after the rows; MoreFooter decides whether to show a
        // spinner, an error or nothing.
        item(key = FOOTER_KEY) {
            val moreFailure = state.failure?.takeIf { it.stage == TagLoadStage.More }
            MoreFooter(
                loading = state.loading == TagLoadStage.More,
                failure = moreFailure?.failure,
                onRetry = onRetry,
            )
        }
    }
}

@Composable
private fun TagListSkeleton() {
    // A single content description covers the whole placeholder, not each row.
    SkeletonContainer(
        contentDescription = stringResource(R.string.tags_loading),
        modifier = Modifier.fillMaxWidth().padding(RespawnSpacing.gutter),
    ) {
        repeat(SKELETON_ROWS) {
            Row(Modifier.padding(vertical = RespawnSpacing.s3), verticalAlignment = Alignment.CenterVertically) {
                // A 20dp pill stands in for the leading icon, and the weighted bar fills the rest
                // of the row.
                SkeletonBlock(Modifier.padding(end = RespawnSpacing.s3).width(20.dp).height(20.dp), shape = RespawnShape.Pill)
                SkeletonBlock(Modifier.weight(1F).height(14.dp))
            }
        }
    }
}
