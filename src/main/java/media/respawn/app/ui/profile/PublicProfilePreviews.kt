/*
 * Compose previews of the public profile screen, one per scenario, each routed through
 * PreviewProfile into PublicProfileContent with no-op callbacks. File-level fixtures supply a
 * profile, posts, comments and a test card, and the loaded and notStarted helpers build paged tab
 * states either finished or untouched. Each preview varies only the ProfileLoad, the active tab,
 * the tab states, the unavailable and own-profile flags, or the test rows. Together they cover
 * loaded tabs, the owner's view, signed-in test voting, a loading tab, an unavailable profile, a
 * loading profile, not found and offline.
 */
package media.respawn.app.ui.profile

import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.material3.SnackbarHostState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import io.ktor.http.HttpStatusCode
import java.io.IOException
import kotlin.time.Instant
import media.respawn.app.ui.article.blocks.ArticlePreviewSurface
import media.respawn.app.ui.components.ScreenPreviews
import media.respawn.app.ui.feed.previewPost
import media.respawn.app.ui.participation.FixedTestRows
import media.respawn.app.ui.participation.TestRows
import media.respawn.shared.api.PostVoteId
import media.respawn.shared.api.ReactionId
import media.respawn.shared.api.models.ArticleCategory
import media.respawn.shared.api.models.PostCard
import media.respawn.shared.api.models.PostReactionCount
import media.respawn.shared.api.models.TestCard
import media.respawn.shared.api.models.TestCardStats
import media.respawn.shared.api.models.UserComment
import media.respawn.shared.api.models.UserCommentTarget
import media.respawn.shared.api.models.UserProfile
import media.respawn.shared.api.models.UserProfileStats
import media.respawn.shared.api.models.UserProfileViewer
import media.respawn.shared.net.ApiError
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.paging.PagedListStage
import media.respawn.shared.paging.PagedListState
import media.respawn.shared.participation.PostChoice
import media.respawn.shared.profile.ProfileLoad
import media.respawn.shared.profile.ProfileTab

/**
 * Full profile fixture: a multi-line bio, a title, a role label, stats and one pinned post, so the
 * header shows every optional part.
 */
private val previewProfile =
    UserProfile(
        "u1",
        "oleg-somov",
        "Олег Сомов",
        "/profile/oleg-somov",
        "https://respawn.example/profile/oleg-somov",
        null,
        "Пишу об играх, кино, технологиях и других вещах, которые двигают мир вперёд — но это не точно.\nVK: vk.example/olegsomov",
        "Шеф-редактор",
        "EDITOR",
        "Редактор",
        Instant.parse("2022-11-14T10:00:00Z"),
        UserProfileStats(1676, 9, 4, 124),
        listOf(
            previewPost(
                "pin01",
                "В Японии открыли настоящий лагерь из «Фрирен»",
                "Олег Сомов",
                "Аниме",
                "2025-07-31T09:00:00Z",
                4,
            ),
        ),
        UserProfileViewer(false),
    )

/**
 * Drops bio, title and pinned posts, giving a shorter header so the tab previews show more of the
 * list below it.
 */
private val compactProfile = previewProfile.copy(bio = null, title = null, pinnedPosts = emptyList())

private val previewPosts =
    listOf(
        previewPost(
            "p1",
            "Как снимали «Битву бастардов» в «Игре престолов» — 25 дней ради 20 минут хаоса",
            "Олег Сомов",
            "Кино и сериалы",
            "2025-08-05T09:00:00Z",
        ),
        previewPost(
            "p2",
            "Костюмы фрименов из «Дюны» создавали по технологиям древних кочевников",
            "Олег Сомов",
            "Кино и сериалы",
            "2025-08-02T09:00:00Z",
            5,
        ),
    )

/**
 * The two comments point at different target kinds, "post" and "test", so the comments tab shows
 * both.
 */
private val previewComments =
    listOf(
        UserComment(
            "c1",
            "Лучшая серия сезона, пересматривал трижды. Жаль, что в книгах этой битвы нет.",
            null,
            Instant.parse("2025-08-06T12:00:00Z"),
            UserCommentTarget(
                "post",
                "Как снимали «Битву бастардов» в «Игре престолов»",
                "/cinema/p0001-bitva",
                "https://respawn.example/cinema/p0001-bitva",
            ),
        ),
        UserComment(
            "c2",
            "",
            null,
            Instant.parse("2025-07-20T12:00:00Z"),
            UserCommentTarget(
                "test",
                "Угадайте игру по одному кадру",
                "/tests/games/guess",
                "https://respawn.example/tests/games/guess",
            ),
        ),
    )

/**
 * The id "t1" is the key used in ProfileTestsSignedInPreview's choices map, so the vote and
 * reaction there land on this card.
 */
private val previewTests =
    listOf(
        TestCard(
            "t1",
            "guess",
            "/tests/games/guess",
            "https://respawn.example/tests/games/guess",
            "Угадайте игру по одному кадру",
            null,
            null,
            null,
            ArticleCategory("c", "games", "Игры"),
            10,
            Instant.parse("2025-07-20T12:00:00Z"),
            "quiz",
            TestCardStats(7, 2, listOf(PostReactionCount("LAUGH", 3), PostReactionCount("WOW", 1))),
            null,
        ),
    )

/**
 * A finished list: exhausted is true, there is no stage or cursor and generation is 1, so no
 * further page is requested.
 */
private fun <T> loaded(items: List<T>): PagedListState<T> =
    PagedListState(items = items, exhausted = true, stage = null, cursor = null, generation = 1L)

/**
 * An untouched list: empty, not exhausted, no stage and generation 0, the state before any page
 * has been requested.
 */
private fun <T> notStarted(): PagedListState<T> =
    PagedListState(items = emptyList(), exhausted = false, stage = null, cursor = null, generation = 0L)

/**
 * The defaults give a loaded profile on the posts tab with all three lists finished and signed-out
 * test rows, so most previews pass only what differs.
 */
@Composable
private fun PreviewProfile(
    load: ProfileLoad,
    activeTab: ProfileTab? = ProfileTab.Posts,
    tabs: ProfileTabs? =
        ProfileTabs(
            posts = loaded(previewPosts),
            comments = loaded(previewComments),
            tests = loaded(previewTests),
        ),
    unavailable: Boolean = false,
    ownTab: Boolean = false,
    testRows: TestRows? = FixedTestRows(signedIn = false),
) {
    ArticlePreviewSurface {
        // The list state is remembered so it survives recomposition within the preview.
        val listState = rememberLazyListState()
        // All five navigation callbacks are no-ops because a preview has nowhere to navigate.
        val navigation = ProfileNavigation({}, {}, {}, {}, {})
        val snackbarHostState = remember { SnackbarHostState() }
        // Arguments are positional and must stay in the order of PublicProfileContent's
        // parameters. The unavailable flag sets exactly one of the two optional lambdas: the first
        // when false, the second when true.
        PublicProfileContent(
            load,
            { PrimaryBackHeader(title = "", onBack = {}) },
            tabs,
            activeTab,
            listState,
            navigation,
            testRows,
            {},
            {},
            {},
            unavailable,
            if (!unavailable) ({}) else null,
            if (unavailable) ({}) else null,
            snackbarHostState,
            {},
            {},
            // Pinning is only offered on the owner's own profile.
            if (ownTab) ({ _: PostCard -> }) else null,
        )
    }
}

@ScreenPreviews
@Composable
private fun ProfilePostsPreview() {
    // Default scenario: full profile with its pinned post, posts tab active.
    PreviewProfile(load = ProfileLoad.Loaded(previewProfile))
}

/** The profile owner's own posts tab. */
@ScreenPreviews
@Composable
private fun OwnProfilePostsPreview() {
    // Same as the default, but the pin callback is set, so the posts offer pinning.
    PreviewProfile(load = ProfileLoad.Loaded(previewProfile), ownTab = true)
}

@ScreenPreviews
@Composable
private fun ProfileCommentsPreview() {
    // The compact profile keeps the header short so the comment rows are visible.
    PreviewProfile(load = ProfileLoad.Loaded(compactProfile), activeTab = ProfileTab.Comments)
}

@ScreenPreviews
@Composable
private fun ProfileTestsPreview() {
    PreviewProfile(load = ProfileLoad.Loaded(compactProfile), activeTab = ProfileTab.Tests)
}

/** Signed in, with a vote and a reaction already recorded on the first test. */
@ScreenPreviews
@Composable
private fun ProfileTestsSignedInPreview() {
    // FixedTestRows is signed in, with an upvote and a Laugh reaction recorded for the card "t1".
    PreviewProfile(
        load = ProfileLoad.Loaded(compactProfile),
        activeTab = ProfileTab.Tests,
        testRows =
            FixedTestRows(
                signedIn = true,
                choices = mapOf("t1" to PostChoice(vote = PostVoteId.Up, reaction = ReactionId.Laugh)),
            ),
    )
}

@ScreenPreviews
@Composable
private fun ReaderProfileLoadingTabPreview() {
    // A reader account: role "USER", no display name, role label, bio or title, and only the third
    // stats figure non-zero. The posts list differs from notStarted only in its stage, First,
    // while the other two tabs stay untouched.
    PreviewProfile(
        load =
            ProfileLoad.Loaded(
                previewProfile.copy(
                    username = "kira",
                    displayName = null,
                    bio = null,
                    title = null,
                    role = "USER",
                    roleLabel = null,
                    stats = UserProfileStats(0, 0, 21, 0),
                    pinnedPosts = emptyList(),
                ),
            ),
        tabs =
            ProfileTabs(
                posts = PagedListState(items = emptyList(), exhausted = false, stage = PagedListStage.First, cursor = null, generation = 0L),
                comments = notStarted(),
                tests = notStarted(),
            ),
    )
}

@ScreenPreviews
@Composable
private fun ProfileBlockedPreview() {
    // Viewer flag set and unavailable true, so the second optional lambda is passed instead of the
    // first. Posts are finished but empty, and the other tabs stay untouched.
    PreviewProfile(
        load = ProfileLoad.Loaded(compactProfile.copy(viewer = UserProfileViewer(true))),
        tabs = ProfileTabs(posts = loaded(emptyList()), comments = notStarted(), tests = notStarted()),
        unavailable = true,
    )
}

@ScreenPreviews
@Composable
private fun ProfileLoadingPreview() {
    // Profile still loading, so every tab is left untouched.
    PreviewProfile(
        load = ProfileLoad.Loading,
        tabs = ProfileTabs(posts = notStarted(), comments = notStarted(), tests = notStarted()),
    )
}

@ScreenPreviews
@Composable
private fun ProfileNotFoundPreview() {
    // A 404 error with code NOT_FOUND wrapped in ApiResult.Error. The tabs stay untouched because
    // there is no profile to page.
    PreviewProfile(
        load =
            ProfileLoad.Failed(
                ApiResult.Error(
                    ApiError(HttpStatusCode.NotFound.value, ApiErrorCode.NOT_FOUND, "NOT_FOUND", "", emptyList(), null),
                ),
            ),
        tabs = ProfileTabs(posts = notStarted(), comments = notStarted(), tests = notStarted()),
    )
}

@ScreenPreviews
@Composable
private fun ProfileOfflinePreview() {
    // The offline case carries an IOException inside ApiResult.NetworkFailure rather than an HTTP
    // error, so it is a separate failure kind from not found.
    PreviewProfile(
        load = ProfileLoad.Failed(ApiResult.NetworkFailure(IOException("offline"))),
        tabs = ProfileTabs(posts = notStarted(), comments = notStarted(), tests = notStarted()),
    )
}
