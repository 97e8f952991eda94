/*
 * Renders the post feed for one category or tag filter, with a top bar, a header describing the
 * filter, and the paged list below it. TaxonomyScreen gets the page object for the filter and
 * starts it. It collects the page's header and feed flows and passes plain values and remembered
 * callbacks to TaxonomyContent. TaxonomyContent shows either a full-page failure view or FeedPane.
 * FeedPane's header slot holds the resolved header, or a skeleton while the header loads. Post and
 * test clicks are reported to the engagement tracker before the navigation callbacks run.
 */
package media.respawn.app.ui.taxonomy

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.WindowInsetsSides
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.only
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.text.NumberFormat
import media.respawn.app.R
import media.respawn.app.AppLocale
import media.respawn.app.ui.article.ReaderEnvironment
import media.respawn.app.ui.article.rememberArticleHost
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnIconButton
import media.respawn.app.ui.components.SkeletonContainer
import media.respawn.app.ui.components.SkeletonLines
import media.respawn.app.ui.components.StateAction
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.components.EmptyState
import media.respawn.app.ui.feed.FeedPane
import media.respawn.app.ui.feed.onShown
import media.respawn.app.ui.feed.ref
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.participation.TestRows
import media.respawn.app.ui.search.SearchIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.FeedTestCard
import media.respawn.shared.api.models.FeedTestSlot
import media.respawn.shared.api.models.PostCard
import media.respawn.shared.feed.FeedEntry
import media.respawn.shared.feed.FeedState
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.taxonomy.FeedFilter
import media.respawn.shared.taxonomy.HeaderLoad
import media.respawn.shared.taxonomy.TaxonomyHeader

/**
 * The category/tag page: a descriptive header above the normal post list. The
 * outer call only wires shared state — the body is [TaxonomyContent]. The
 * header feed reuses [FeedPane] for refresh, append and view tracking.
 */
@Composable
fun TaxonomyScreen(
    filter: FeedFilter,
    reader: ReaderEnvironment,
    onBack: () -> Unit,
    onOpenPost: (PostCard) -> Unit,
    onOpenTest: (FeedTestCard) -> Unit,
    testRows: TestRows,
    subscribe: @Composable (postsTag: String) -> Unit,
) {
    // The page for this filter owns the header fetch and the paging feed.
    val page = remember(reader, filter) { reader.discovery.pages[filter] }
    // Keyed on page, so start runs once per page object; recompositions that keep the same reader
    // and filter do not call it again.
    LaunchedEffect(page) { page.start() }

    // Each new emission of the header flow recomposes this screen with the latest HeaderLoad.
    val header by page.header.collectAsState()
    // The feed state carries the list id used below as the key for saved scroll state.
    val feedState by page.feed.state.collectAsState()
    // The list position is saved; a new list id starts a fresh list state.
    val listState = rememberSaveable(feedState.listId, saver = LazyListState.Saver) {
        // When the feed reports a different listId, the key changes and the restored position is
        // dropped, so the list begins again at item 0.
        LazyListState()
    }
    // The host handles sharing, and onShare is remembered against it so the lambda stays the same
    // instance across recompositions.
    val host = rememberArticleHost()
    val onShare = remember(host) { { header: TaxonomyHeader -> host.share(header.name, header.url) } }

    // Each callback below is remembered against its inputs, so TaxonomyContent receives the same
    // lambda instances unless page, page.feed, reader or the outer callbacks change.
    TaxonomyContent(
        filter = filter,
        header = header,
        state = feedState,
        listState = listState,
        onBack = onBack,
        onShare = onShare,
        onRetry = remember(page) { page::retry },
        onRefresh = remember(page.feed) { page.feed::refresh },
        onLoadMore = remember(page.feed) { page.feed::loadMore },
        onOpenPost = remember(reader, onOpenPost) {
            {
                // The click is recorded with the post id first, then navigation runs with the
                // whole card.
                post: PostCard ->
                reader.engagement.postClick(post.id)
                onOpenPost(post)
            }
        },
        onOpenTest = remember(reader, onOpenTest) {
            { slot: FeedTestSlot ->
                reader.engagement.testClick(slot.ref())
                // The tracker gets the slot's reference, while the outer callback only gets the
                // test card inside the slot.
                onOpenTest(slot.test)
            }
        },
        testRows = testRows,
        onShown = remember(reader.engagement) { reader.engagement::onShown },
        subscribe = subscribe,
    )
}

/**
 * The screen body, given every on-screen state and event explicitly.
 */
@Suppress("LongParameterList") // the screen seam: every on-screen state and event is an explicit parameter.
@Composable
fun TaxonomyContent(
    filter: FeedFilter,
    subscribe: @Composable (postsTag: String) -> Unit,
    header: HeaderLoad,
    state: FeedState,
    listState: LazyListState,
    onBack: () -> Unit,
    onShare: (TaxonomyHeader) -> Unit,
    onRetry: () -> Unit,
    onRefresh: () -> Unit,
    onLoadMore: () -> Unit,
    onOpenPost: (PostCard) -> Unit,
    onOpenTest: (FeedTestSlot) -> Unit,
    testRows: TestRows,
    onShown: (FeedEntry) -> Unit,
) {
    // Only a Loaded header yields a value; for Loading or Failed this is null, which hides the
    // share button and the bar title and makes the list header show the skeleton.
    val loaded = header.let { it as? HeaderLoad.Loaded }?.header

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(RespawnTheme.colors.background),
    ) {
        // The H1 scrolls away; once the list is scrolled past its top the bar
        // carries the name instead, so a long scrolled page never loses its
        // anchor. No resolved header yet → no title to carry, the bar stays bare.
        val scrolled by remember(listState) { derivedStateOf { listState.firstVisibleItemIndex > 0 } }
        // Example: with the header loaded and firstVisibleItemIndex at 3, the bar shows the name;
        // back at index 0 the title is null and the slot stays empty.
        TaxonomyTopBar(
            title = if (scrolled) loaded?.name else null,
            onBack = onBack,
            onShare = loaded?.let { current -> remember(onShare, current) { { onShare(current) } } },
        )

        // The when covers all three HeaderLoad states: Failed, Loading and Loaded.
        when (header) {
            // A failed header replaces the whole page, feed included.
            is HeaderLoad.Failed -> {
                // The retry given here is page.retry from the outer call, not the feed's refresh.
                HeaderFailed(
                    filter = filter,
                    failure = header.failure,
                    onRetry = onRetry,
                )
            }

            // While loading, the feed still renders under the skeleton header, so posts can appear
            // before the header resolves.
            HeaderLoad.Loading, is HeaderLoad.Loaded -> {
                // weight(1f) gives the pane all the height left under the top bar; the empty
                // message is picked by filter kind.
                FeedPane(
                    state = state,
                    listState = listState,
                    header = {
                        if (loaded != null) {
                            // The header view is only reached with a non-null loaded header, so it
                            // never sees a partial value.
                            TaxonomyHeaderView(header = loaded, subscribe = subscribe)
                        } else {
                            TaxonomyHeaderSkeleton(filter = filter)
                        }
                    },
                    emptyMessage = stringResource(
                        when (filter) {
                            is FeedFilter.Category -> R.string.taxonomy_category_empty
                            is FeedFilter.Tag -> R.string.taxonomy_tag_empty
                        },
                    ),
                    onRefresh = onRefresh,
                    onLoadMore = onLoadMore,
                    onRetry = onRetry,
                    onOpenPost = onOpenPost,
                    onOpenTest = onOpenTest,
                    testRows = testRows,
                    onShown = onShown,
                    modifier = Modifier.weight(1f),
                    false,
                )
            }
        }
    }
}

/**
 * The minimal own bar: leading back arrow, the header name when it has scrolled
 * away, trailing share.
 */
@Composable
private fun TaxonomyTopBar(title: String?, onBack: () -> Unit, onShare: (() -> Unit)?) {
    // The bar takes the top and horizontal safe-drawing insets itself, so its content sits clear
    // of the status bar and cutouts, with a 56dp minimum height.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(RespawnTheme.colors.background)
            .windowInsetsPadding(
                WindowInsets.safeDrawing.only(WindowInsetsSides.Top + WindowInsetsSides.Horizontal),
            )
            .heightIn(min = 56.dp)
            .padding(horizontal = RespawnSpacing.s1),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        RespawnIconButton(
            icon = RespawnIcons.arrowLeft,
            contentDescription = stringResource(R.string.action_back),
            onClick = onBack,
        )
        // This weighted Box fills the middle even when the title is null, keeping the share button
        // pinned to the end.
        Box(
            modifier = Modifier
                .weight(1f)
                .padding(start = RespawnSpacing.s1),
        ) {
            if (title != null) {
                // A single line with an ellipsis keeps a long name from making the bar taller.
                Text(
                    text = title,
                    style = MaterialTheme.typography.titleLarge,
                    color = RespawnTheme.colors.textPrimary,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
        // Share is offered only once a resolved header exists to share.
        if (onShare != null) {
            RespawnIconButton(
                icon = RespawnIcons.share,
                contentDescription = stringResource(R.string.taxonomy_share),
                onClick = onShare,
            )
        }
    }
}

/**
 * The resolved header block: kicker, the 26/700 name (heading semantics for
 * TalkBack), the description when it is not blank, the posts count, and the
 * [subscribe] slot keyed by the header id.
 */
@Composable
private fun TaxonomyHeaderView(
    header: TaxonomyHeader,
    subscribe: @Composable (postsTag: String) -> Unit,
) {
    val colors = RespawnTheme.colors
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = RespawnSpacing.s1, bottom = RespawnSpacing.s2),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
    ) {
        TaxonomyKicker(filter = header.filter)

        // The name is marked as a heading so screen readers can jump to it.
        Text(
            text = header.name,
            modifier = Modifier.semantics { heading() },
            color = colors.textPrimary,
            fontSize = 26.sp,
            fontWeight = FontWeight.W700,
            lineHeight = 30.sp,
        )

        // Blank or whitespace-only descriptions become null, so a description of "  " renders no
        // Text at all.
        val description = header.description?.takeIf { it.isNotBlank() }
        if (description != null) {
            Text(
                text = description,
                style = MaterialTheme.typography.bodyMedium,
                color = colors.textSecondary,
            )
        }

        Text(
            text = postsCountText(header.postsCount),
            style = MaterialTheme.typography.labelSmall,
            color = colors.textMuted,
        )

        // The slot receives the header id as its postsTag argument.
        subscribe(header.id)
    }
}

/** The kicker row: a hash glyph in a tone square for tags, then the facet label. */
@Composable
private fun TaxonomyKicker(filter: FeedFilter) {
    val colors = RespawnTheme.colors
    Row(
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
    ) {
        // Tags carry the hash glyph; categories show only the label.
        if (filter is FeedFilter.Tag) {
            // A 40dp tone-coloured square with a centred 20dp hash icon; the icon has no content
            // description because the label text follows it.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .background(colors.tone, MaterialTheme.shapes.medium),
                contentAlignment = Alignment.Center,
            ) {
                Icon(
                    imageVector = SearchIcons.Hash,
                    contentDescription = null,
                    modifier = Modifier.size(20.dp),
                    tint = colors.onTone,
                )
            }
        }
        // The label text is chosen by filter kind, matching the glyph choice above.
        Text(
            text = stringResource(
                when (filter) {
                    is FeedFilter.Category -> R.string.taxonomy_category
                    is FeedFilter.Tag -> R.string.taxonomy_tag
                },
            ),
            style = MaterialTheme.typography.labelSmall,
            color = colors.textMuted,
            fontWeight = FontWeight.W700,
        )
    }
}

/**
 * The header's placeholder while the fetch is in flight: the real kicker plus
 * a skeleton block.
 */
@Composable
private fun TaxonomyHeaderSkeleton(filter: FeedFilter) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = RespawnSpacing.s1, bottom = RespawnSpacing.s2),
        verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2),
    ) {
        // The kicker needs only the filter, which is known before the fetch, so it renders for
        // real here.
        TaxonomyKicker(filter = filter)
        // The container is given the loading text, and the lines below sit inside it.
        SkeletonContainer(stringResource(R.string.taxonomy_loading)) {
            Column(verticalArrangement = Arrangement.spacedBy(RespawnSpacing.s2)) {
                // One taller 22dp line at 55% width is sized like the name.
                SkeletonLines(widths = listOf(0.55f), lineHeight = 22.dp)
                // Two lines at 90% and 80% width are sized like a description.
                SkeletonLines(widths = listOf(0.9f, 0.8f))
            }
        }
    }
}

/** Header failure — one chrome with two text paths: 404 not-found vs everything else's load-failed. */
@Composable
private fun HeaderFailed(
    filter: FeedFilter,
    failure: ApiResult.Failure,
    onRetry: () -> Unit,
) {
    // verticalScroll lets the centred failure content scroll when it is taller than the screen,
    // for example with large font sizes.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = RespawnSpacing.gutter),
        contentAlignment = Alignment.Center,
    ) {
        // Only an ApiResult.Error whose code is NOT_FOUND counts as not found; every other failure
        // kind or code takes the retry path.
        val notFound = failure is ApiResult.Error && failure.error.code == ApiErrorCode.NOT_FOUND
        if (notFound) {
            // A not-found page offers no retry, only a title chosen by filter kind and a shared
            // body.
            EmptyState(
                icon = RespawnIcons.news,
                title = stringResource(
                    when (filter) {
                        is FeedFilter.Category -> R.string.taxonomy_category_not_found
                        is FeedFilter.Tag -> R.string.taxonomy_tag_not_found
                    },
                ),
                body = stringResource(R.string.taxonomy_not_found_body),
            )
        } else {
            // Here the retry action calls back into the page through onRetry.
            LoadFailedState(
                title = stringResource(R.string.taxonomy_failed_title),
                failure = failure,
                onRetry = onRetry,
            )
        }
    }
}
