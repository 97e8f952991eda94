package media.respawn.shared.search

import media.respawn.shared.api.ContractOperation
import media.respawn.shared.api.models.PostCard
import media.respawn.shared.api.models.SearchAuthor
import media.respawn.shared.api.models.SearchAuthorPage
import media.respawn.shared.api.models.SearchGame
import media.respawn.shared.api.models.SearchGamePage
import media.respawn.shared.api.models.SearchPostPage
import media.respawn.shared.api.models.SearchResults
import media.respawn.shared.api.models.SearchTest
import media.respawn.shared.api.models.SearchTestPage
import media.respawn.shared.net.ApiResult
import media.respawn.shared.net.ContractViolations
import media.respawn.shared.net.CursorPage
import media.respawn.shared.paging.ContinuedLoad

/** This section's results marked as fetching a next page, with any earlier failure cleared. */
internal fun <T> SectionResults<T>.loading(): SectionResults<T> =
    copy(loading = true, failure = null)

/** Fold [load] into this section's results: append what came, keep what was there on failure. */
internal fun <T> SectionResults<T>.after(load: ContinuedLoad<T>): SectionResults<T> =
    when (load) {
        is ContinuedLoad.Appended -> copy(
            items = items + load.items,
            endReached = load.endReached,
            loading = false,
            revision = revision + 1,
        )
        // Items stay; only the failure is recorded.
        is ContinuedLoad.Failed -> copy(
            loading = false,
            failure = load.failure,
            revision = revision + 1,
        )
    }

/**
 * First page of a query: no next cursor means the section is complete, and revision starts at 0 so
 * each later fold counts up from here.
 */
private fun <T> CursorPage<T>.firstResults(): SectionResults<T> =
    SectionResults(items = items, endReached = nextCursor == null, loading = false, failure = null, revision = 0)

/**
 * Wraps each page type as a CursorPage so all four sections share firstResults.
 */
private fun SearchPostPage.page(): CursorPage<PostCard> = CursorPage(items, nextCursor)

private fun SearchGamePage.page(): CursorPage<SearchGame> = CursorPage(items, nextCursor)

private fun SearchTestPage.page(): CursorPage<SearchTest> = CursorPage(items, nextCursor)

private fun SearchAuthorPage.page(): CursorPage<SearchAuthor> = CursorPage(items, nextCursor)

/**
 * Read the `type=all` answer as an overview.
 *
 * Each section may be missing from the answer; a missing section is reported as a
 * contract violation rather than read as an empty result.
 */
internal fun ApiResult<SearchResults>.toOverview(
    query: String,
    violations: ContractViolations,
): ApiResult<SearchOverview> = when (this) {
    is ApiResult.Failure -> this
    is ApiResult.Success -> {
        // Copied into locals so the null check below smart-casts them to non-null.
        val answer = value
        val posts = answer.posts
        val games = answer.games
        val tests = answer.tests
        val authors = answer.authors
        // One missing section fails the whole overview; no partial overview with three sections is
        // built.
        if (posts == null || games == null || tests == null || authors == null) {
            // Its return value becomes this branch's result. The status passed is 200 because this
            // branch only runs on a successful answer.
            violations.violation(
                ContractOperation.SEARCH,
                200,
                "type=all answer without one of its sections",
            )
        } else {
            // totalPosts comes only from the posts section; the other sections carry no total
            // here.
            ApiResult.Success(
                SearchOverview(
                    query = query,
                    totalPosts = posts.total,
                    posts = posts.page().firstResults(),
                    games = games.page().firstResults(),
                    tests = tests.page().firstResults(),
                    authors = authors.page().firstResults(),
                ),
            )
        }
    }
}
