/*
 * Stateless Compose pieces for a search screen: a query field, a tab row with optional counts,
 * section headers, rows for recent queries and results, a paging footer, and a trigger that asks
 * for more items as a lazy list nears its end. The caller owns every piece of state, such as the
 * field value, selected tab, loading flag and failure, and passes it in. Each piece only draws
 * that state and reports taps and key presses through callbacks. LoadMoreNearEnd and MoreFooter go
 * together: the first calls onLoadMore as scrolling nears the end, and the second shows progress
 * or a retry button for that load.
 */
package media.respawn.app.ui.search

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.interaction.collectIsFocusedAsState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.PrimaryScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRowDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.clearAndSetSemantics
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.text
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import androidx.compose.ui.unit.sp
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.ComponentPreviews
import media.respawn.app.ui.components.PreviewSurface
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.net.ApiResult

/**
 * Default lookahead for LoadMoreNearEnd. With 30 items in the list, loading starts once the item
 * at index 24 (30 - 1 - 5) is the last one visible.
 */
private const val LOAD_AHEAD = 5

/**
 * Side of the square box that ResultRow centres its image in. Unlike the other sizes here, it is
 * public.
 */
val ResultImageSize: Dp = 48.dp

private val FieldMinHeight = 44.dp
private val FieldIconSize = 20.dp
private val FieldTextStyle = TextStyle(fontSize = 16.sp, lineHeight = 22.sp)
private val TabIndicatorHeight = 3.dp

/**
 * A controlled single-line field: it shows only the value it is given, so typing or clearing has
 * no effect until the caller stores what onValueChange reports. Searching is triggered only by the
 * keyboard's Search action. Callers can pass their own focusRequester to focus the field from
 * outside; otherwise one is remembered here.
 */
@Composable
fun SearchField(
    value: TextFieldValue,
    onValueChange: (TextFieldValue) -> Unit,
    placeholder: String,
    onSearch: () -> Unit,
    modifier: Modifier = Modifier,
    focusRequester: FocusRequester = remember { FocusRequester() },
) {
    val colors = RespawnTheme.colors
    val shape = MaterialTheme.shapes.medium
    // This source is also handed to the inner BasicTextField, so focus on that field drives the
    // thicker, primary-coloured border drawn on the whole row.
    val interactionSource = remember { MutableInteractionSource() }
    val focused by interactionSource.collectIsFocusedAsState()

    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = FieldMinHeight)
            .background(colors.subtle, shape)
            .border(
                width = if (focused) 2.dp else 1.dp,
                color = if (focused) colors.primary else colors.divider,
                shape = shape,
            )
            .padding(start = RespawnSpacing.s3, end = RespawnSpacing.s1),
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s1),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = SearchIcons.Search,
            contentDescription = null,
            modifier = Modifier.size(FieldIconSize),
            tint = colors.textMuted,
        )
        // Takes the width left between the leading icon and the optional clear button, and stacks
        // the placeholder and the field at the same start position so the placeholder reads as the
        // field's hint.
        Box(
            modifier = Modifier
                .weight(1f)
                .padding(vertical = 9.dp),
            contentAlignment = Alignment.CenterStart,
        ) {
            if (value.text.isEmpty()) {
                // The field itself carries the placeholder as its content description.
                Text(
                    text = placeholder,
                    style = FieldTextStyle,
                    color = colors.textMuted,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                    modifier = Modifier.clearAndSetSemantics {},
                )
            }
            // The placeholder Text has its semantics cleared, so this content description is what
            // accessibility services read for the field, whether or not it holds text.
            BasicTextField(
                value = value,
                onValueChange = onValueChange,
                modifier = Modifier
                    .fillMaxWidth()
                    .focusRequester(focusRequester)
                    .semantics { contentDescription = placeholder },
                textStyle = FieldTextStyle.copy(color = colors.textPrimary),
                singleLine = true,
                interactionSource = interactionSource,
                cursorBrush = SolidColor(colors.primary),
                keyboardOptions = KeyboardOptions(
                    keyboardType = KeyboardType.Text,
                    imeAction = ImeAction.Search,
                ),
                keyboardActions = KeyboardActions(onSearch = { onSearch() }),
            )
        }
        // The clear button appears only while there is text. It sends an empty TextFieldValue,
        // which also resets the selection, then requests focus so the user can type again straight
        // away.
        if (value.text.isNotEmpty()) {
            RespawnIconButton(
                icon = SearchIcons.Clear,
                contentDescription = stringResource(R.string.search_clear),
                onClick = {
                    onValueChange(TextFieldValue())
                    focusRequester.requestFocus()
                },
            )
        }
    }
}

/**
 * Selection is controlled by the caller: tapping a tab only reports its index through onSelect,
 * and the indicator moves only when a new selectedIndex is passed in. The indicator spans the
 * tab's content rather than the whole tab and has rounded top corners. minTabWidth of 0 lets short
 * labels keep their natural width.
 */
@Composable
fun SearchTabRow(
    tabs: List<CountedTab>,
    selectedIndex: Int,
    onSelect: (Int) -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = RespawnTheme.colors
    PrimaryScrollableTabRow(
        selectedTabIndex = selectedIndex,
        modifier = modifier,
        containerColor = colors.background,
        contentColor = colors.primary,
        edgePadding = RespawnSpacing.s1,
        indicator = {
            TabRowDefaults.PrimaryIndicator(
                modifier = Modifier.tabIndicatorOffset(selectedIndex, matchContentSize = true),
                height = TabIndicatorHeight,
                width = Dp.Unspecified,
                color = colors.primary,
                shape = RoundedCornerShape(topStart = TabIndicatorHeight, topEnd = TabIndicatorHeight),
            )
        },
        divider = { HorizontalDivider(thickness = 1.dp, color = colors.divider) },
        minTabWidth = 0.dp,
    ) {
        tabs.forEachIndexed { index, tab ->
            val selected = index == selectedIndex
            Tab(
                selected = selected,
                onClick = { onSelect(index) },
                selectedContentColor = colors.primary,
                unselectedContentColor = colors.textMuted,
                text = {
                    Row(
                        horizontalArrangement = Arrangement.spacedBy(6.dp),
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        Text(
                            text = tab.label,
                            style = MaterialTheme.typography.labelLarge,
                            maxLines = 1,
                        )
                        // The count is an already formatted string shown in muted, smaller text
                        // next to the label. A null count leaves only the label.
                        tab.count?.let { count ->
                            Text(
                                text = count,
                                color = colors.textMuted,
                                fontSize = 11.sp,
                                fontWeight = FontWeight.W600,
                                maxLines = 1,
                            )
                        }
                    }
                },
            )
        }
    }
}

/**
 * The title is drawn in upper case, but its semantics carry the title as given, marked as a
 * heading. The action button is shown only when action is non-null; onAction defaults to doing
 * nothing.
 */
@Composable
fun SectionHeader(
    title: String,
    modifier: Modifier = Modifier,
    action: String? = null,
    onAction: () -> Unit = {},
) {
    val colors = RespawnTheme.colors
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(
                start = RespawnSpacing.gutter,
                top = RespawnSpacing.s3,
                end = RespawnSpacing.s1,
            ),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Text(
            text = title.uppercase(),
            modifier = Modifier
                .weight(1f)
                .padding(vertical = RespawnSpacing.s3)
                .clearAndSetSemantics {
                    // Marks the text as a heading, so accessibility services can jump between
                    // section headers.
                    heading()
                    // clearAndSetSemantics drops the upper-cased text, so screen readers get the
                    // title in its own case.
                    text = AnnotatedString(title)
                },
            color = colors.textMuted,
            fontSize = 13.sp,
            fontWeight = FontWeight.W700,
            letterSpacing = 0.08.em,
        )
        if (action != null) {
            RespawnButton(
                text = action,
                onClick = onAction,
                variant = ButtonVariant.Text,
                size = ButtonSize.Small,
            )
        }
    }
}

/**
 * The whole row is one click target for the query. The remove button is a separate target, and its
 * description includes the query so each row's button is announced distinctly. The clock icon is
 * decorative and has no description.
 */
@Composable
fun RecentQueryRow(
    query: String,
    onClick: () -> Unit,
    onRemove: () -> Unit,
    modifier: Modifier = Modifier,
) {
    val colors = RespawnTheme.colors
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 48.dp)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(start = RespawnSpacing.gutter, end = RespawnSpacing.s1),
        horizontalArrangement = Arrangement.spacedBy(14.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(
            imageVector = SearchIcons.Clock,
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = colors.textMuted,
        )
        Text(
            text = query,
            modifier = Modifier.weight(1f),
            color = colors.textPrimary,
            fontSize = 15.sp,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
        RespawnIconButton(
            icon = RespawnIcons.close,
            contentDescription = stringResource(R.string.search_recent_remove, query),
            onClick = onRemove,
        )
    }
}

/**
 * The image slot is any composable, drawn centred in a ResultImageSize box, so callers decide how
 * to fill or clip it. The title wraps to at most two lines with an ellipsis. The subtitle is
 * limited to one line and is simply cut off, with no ellipsis.
 */
@Composable
fun ResultRow(
    title: String,
    subtitle: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    image: @Composable () -> Unit,
) {
    val colors = RespawnTheme.colors
    Row(
        modifier = modifier
            .fillMaxWidth()
            .heightIn(min = 64.dp)
            .clickable(role = Role.Button, onClick = onClick)
            .padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s2),
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s3),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(modifier = Modifier.size(ResultImageSize), contentAlignment = Alignment.Center) {
            image()
        }
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(2.dp),
        ) {
            Text(
                text = title,
                color = colors.textPrimary,
                fontSize = 15.sp,
                fontWeight = FontWeight.W600,
                lineHeight = 20.sp,
                maxLines = 2,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = subtitle,
                color = colors.textMuted,
                fontSize = 12.sp,
                lineHeight = 16.sp,
                maxLines = 1,
            )
        }
    }
}

/**
 * Loading takes precedence: when loading is true the spinner shows even if a failure is also
 * given. When loading is false and failure is null, nothing is drawn.
 */
@Composable
fun MoreFooter(
    loading: Boolean,
    failure: ApiResult.Failure?,
    onRetry: () -> Unit,
    modifier: Modifier = Modifier,
) {
    when {
        loading -> {
            Box(
                modifier = modifier
                    .fillMaxWidth()
                    .padding(vertical = RespawnSpacing.s4),
                contentAlignment = Alignment.Center,
            ) {
                // stringResource is read here because the semantics lambda is not a composable
                // context and cannot call it.
                val loadingLabel = stringResource(R.string.feed_loading_more)
                CircularProgressIndicator(
                    modifier = Modifier
                        .size(28.dp)
                        .semantics { contentDescription = loadingLabel },
                    color = RespawnTheme.colors.primary,
                    strokeWidth = 3.dp,
                )
            }
        }

        failure != null -> {
            Column(
                modifier = modifier
                    .fillMaxWidth()
                    .padding(vertical = RespawnSpacing.s3),
                horizontalAlignment = Alignment.CenterHorizontally,
                verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s1),
            ) {
                // A NetworkFailure gets the offline message; every other failure gets the generic
                // one. Retrying in both cases just calls onRetry.
                val label = when (failure) {
                    is ApiResult.NetworkFailure -> stringResource(R.string.feed_more_offline)
                    else -> stringResource(R.string.list_more_failed)
                }
                Text(label, color = RespawnTheme.colors.textMuted, style = MaterialTheme.typography.bodySmall)
                RespawnButton(
                    text = stringResource(R.string.action_retry),
                    onClick = onRetry,
                    variant = ButtonVariant.Text,
                    size = ButtonSize.Small,
                    leadingIcon = RespawnIcons.refresh,
                )
            }
        }
    }
}

/**
 * The effect runs again whenever nearEnd, revision or canLoadMore changes, and calls onLoadMore
 * only if the list is near the end and more can load. revision lets the caller ask again while
 * nearEnd stays true. For example, if an appended page is short and the list is still near its
 * end, nearEnd does not change, so the effect would not run without a new revision. The caller
 * must keep canLoadMore false while a load is in flight, or a change of key could start a second
 * load.
 */
@Composable
fun LoadMoreNearEnd(
    listState: LazyListState,
    revision: Long,
    canLoadMore: Boolean,
    ahead: Int = LOAD_AHEAD,
    onLoadMore: () -> Unit,
) {
    // True once the last visible item is within `ahead` items of the end of the list.
    val nearEnd by remember(listState, ahead) {
        // derivedStateOf reads layoutInfo on every scroll frame, but nearEnd changes only when the
        // boolean result flips. This keeps the LaunchedEffect from restarting while the user
        // scrolls.
        derivedStateOf {
            val layout = listState.layoutInfo
            // When no items are visible, for example in an empty list, the result is false, so an
            // empty list never triggers a load by itself.
            val lastVisible = layout.visibleItemsInfo.lastOrNull()?.index ?: return@derivedStateOf false
            // totalItemsCount counts every item in the lazy list, including any header or footer
            // items. With 10 items and ahead 5, the result turns true once index 4 is the last
            // visible item.
            lastVisible >= layout.totalItemsCount - 1 - ahead
        }
    }
    LaunchedEffect(nearEnd, revision, canLoadMore) {
        if (nearEnd && canLoadMore) onLoadMore()
    }
}

/**
 * Shows each piece with fixed sample data and no-op callbacks, so the previews cannot change any
 * state.
 */
@ComponentPreviews
@Composable
private fun SearchPartsPreview() {
    PreviewSurface {
        Column(Modifier.padding(RespawnSpacing.gutter), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            SearchField(
                value = TextFieldValue("unity"),
                onValueChange = {},
                placeholder = "Search Respawn…",
                onSearch = {},
            )
            // Every count is null, so only the labels show. The indicator sits under the first
            // tab.
            SearchTabRow(
                tabs = listOf(CountedTab("Posts", null), CountedTab("People", null), CountedTab("Games", null)),
                selectedIndex = 0,
                onSelect = {},
            )
            SectionHeader(title = "Recent", action = "Clear all", onAction = {})
            RecentQueryRow(query = "unity", onClick = {}, onRemove = {})
            ResultRow(
                title = "UmaMusume: Pretty Derby – Global",
                subtitle = "Games · by osaka",
                onClick = {},
                image = {},
            )
        }
    }
}
