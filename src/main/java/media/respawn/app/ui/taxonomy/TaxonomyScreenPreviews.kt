/*
 * Renders the taxonomy feed screen and the tag list screen as Compose previews, each drawing its
 * stateless content composable inside ArticlePreviewSurface with fixed data and no-op callbacks.
 * feedState builds the feed state from a filter, and PreviewTaxonomy feeds it to TaxonomyContent
 * together with a header load. The taxonomy previews vary that header load (loaded, loading,
 * failed) and the feed entries. PreviewTagList does the same for TagListContent, with the previews
 * varying the TagListState.
 */
package media.respawn.app.ui.taxonomy

import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.input.TextFieldValue
import io.ktor.http.HttpStatusCode
import media.respawn.app.ui.article.blocks.ArticlePreviewSurface
import media.respawn.app.ui.components.ScreenPreviews
import media.respawn.app.ui.feed.previewPost
import media.respawn.app.ui.participation.FixedTestRows
import media.respawn.app.ui.search.previewTags
import media.respawn.shared.feed.FeedEntry
import media.respawn.shared.feed.FeedLoadStage
import media.respawn.shared.feed.FeedQuery
import media.respawn.shared.feed.FeedState
import media.respawn.shared.net.ApiError
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.taxonomy.FeedFilter
import media.respawn.shared.taxonomy.HeaderLoad
import media.respawn.shared.taxonomy.TagListState
import media.respawn.shared.taxonomy.TaxonomyHeader

/**
 * Each filter is passed both as the screen's filter and inside its TaxonomyHeader, so the header
 * shown describes the same filter the feed was built from.
 */
private val gaming = FeedFilter.Category("gaming")
private val guides = FeedFilter.Tag("guides")

/**
 * Three sample posts with descending dates. Only the first sets a comment count; the others keep
 * previewPost's default.
 */
private val previewEntries: List<FeedEntry> = listOf(
    FeedEntry.Post(
        previewPost(
            id = "c1",
            title = "Minecraft для сильнейших: вышла игра, где нужно бесконечно копать огромный куб",
            author = "Ольга Сидорова",
            category = "Видеоигры",
            date = "2025-07-31T09:00:00Z",
            comments = 42,
        ),
    ),
    FeedEntry.Post(
        previewPost(
            id = "c2",
            title = "Спустя годы ожидания Terraria получает огромное обновление",
            author = "Денис Рябов",
            category = "Видеоигры",
            date = "2025-07-31T08:00:00Z",
        ),
    ),
    FeedEntry.Post(
        previewPost(
            id = "c3",
            title = "Иансан в Genshin Impact — гайд по эффективным билдам и использованию в отрядах",
            author = "Елена Громова",
            category = "Видеоигры",
            date = "2025-07-30T09:00:00Z",
        ),
    ),
)

/**
 * The query comes from filter.query, so the feed matches the screen's filter. failure stays null
 * and endReached false, so only entries and loading differ between previews. listId and revision
 * are fixed at 1.
 */
private fun feedState(
    filter: FeedFilter,
    entries: List<FeedEntry> = previewEntries,
    loading: FeedLoadStage? = null,
) = FeedState(
    query = filter.query,
    popularPeriod = FeedQuery.DEFAULT_PERIOD,
    entries = entries,
    endReached = false,
    loading = loading,
    failure = null,
    listId = 1L,
    revision = 1L,
)

/**
 * state defaults to feedState(filter), so previews that only change the header still show the
 * three sample posts.
 */
@Composable
private fun PreviewTaxonomy(
    filter: FeedFilter,
    load: HeaderLoad,
    state: FeedState = feedState(filter),
) {
    ArticlePreviewSurface {
        // Arguments are positional, so they must follow TaxonomyContent's parameter order. Every
        // callback is an empty lambda, so taps and loads do nothing in the preview.
        TaxonomyContent(
            filter,
            {},
            load,
            state,
            rememberLazyListState(),
            {},
            {},
            {},
            {},
            {},
            {},
            {},
            FixedTestRows(false),
            {},
        )
    }
}

@ScreenPreviews
@Composable
private fun CategoryPreview() {
    // Loaded category header with a description and a post count.
    PreviewTaxonomy(
        filter = gaming,
        load = HeaderLoad.Loaded(
            TaxonomyHeader(
                filter = gaming,
                id = "c-gaming",
                name = "Видеоигры",
                description = "Новости, обзоры и обсуждения игр",
                postsCount = 11448,
                url = "https://media.example/gaming",
            ),
        ),
    )
}

@ScreenPreviews
@Composable
private fun TagPreview() {
    // Tag header with description set to null, showing the header without that text.
    PreviewTaxonomy(
        filter = guides,
        load = HeaderLoad.Loaded(
            TaxonomyHeader(
                filter = guides,
                id = "t-guides",
                name = "Гайды",
                description = null,
                postsCount = 3014,
                url = "https://media.example/guides",
            ),
        ),
    )
}

@ScreenPreviews
@Composable
private fun TaxonomyLoadingPreview() {
    // Header still loading while the feed is empty and at FeedLoadStage.First, as on a first open
    // before any data arrives.
    PreviewTaxonomy(
        filter = gaming,
        load = HeaderLoad.Loading,
        state = feedState(gaming, entries = emptyList(), loading = FeedLoadStage.First),
    )
}

@ScreenPreviews
@Composable
private fun TagNotFoundPreview() {
    // A 404 result carrying ApiErrorCode.NOT_FOUND, with an empty message, no issues and no retry
    // delay.
    val notFound = ApiResult.Error(
        ApiError(
            status = HttpStatusCode.NotFound.value,
            code = ApiErrorCode.NOT_FOUND,
            rawCode = "NOT_FOUND",
            message = "",
            issues = emptyList(),
            retryAfterSeconds = null,
        ),
    )
    // The header failed while the feed is empty and not loading.
    PreviewTaxonomy(
        filter = guides,
        load = HeaderLoad.Failed(notFound),
        state = feedState(guides, entries = emptyList()),
    )
}

@Composable
private fun PreviewTagList(query: String, state: TagListState) {
    ArticlePreviewSurface {
        // The field's text comes from query, separately from state.input, so callers pass the same
        // string to keep the field and the state in step.
        TagListContent(
            field = TextFieldValue(query),
            onFieldChange = {},
            state = state,
            listState = rememberLazyListState(),
            onOpenTag = {},
            onBack = {},
            onLoadMore = {},
            onRetry = {},
        )
    }
}

@ScreenPreviews
@Composable
private fun TagListPreview() {
    // Blank input with a null query and endReached false lists previewTags as a browse that can
    // still load more.
    PreviewTagList(
        query = "",
        state = TagListState(
            input = "",
            query = null,
            tags = previewTags,
            endReached = false,
            loading = null,
            failure = null,
            listId = 1,
            revision = 1,
        ),
    )
}

@ScreenPreviews
@Composable
private fun TagListNothingFoundPreview() {
    // query equals input and endReached is true, describing a search that finished with
    // no hits. TagListPreview keeps query null instead.
    PreviewTagList(
        query = "шмгайд",
        state = TagListState(
            input = "шмгайд",
            query = "шмгайд",
            tags = emptyList(),
            endReached = true,
            loading = null,
            failure = null,
            listId = 1,
            revision = 1,
        ),
    )
}
