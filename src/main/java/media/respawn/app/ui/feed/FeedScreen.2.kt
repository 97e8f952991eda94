/*
 * Renders the reader's feed: a query chip row, a body chosen from the repository's load state, a
 * create button and an author picker sheet. The session's signed-in flag and the repository state
 * are collected with lifecycle awareness and drive every branch. Chip taps and retries go back to
 * the repository, post taps go to the caller with an article source derived from the active query,
 * and the create button either opens the picker or asks the caller to sign in. The picker's
 * visibility is local state, cleared by each of its actions before the matching caller callback
 * runs.
 */
package media.respawn.app.ui.feed

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import kotlinx.coroutines.launch
import media.respawn.app.ui.article.ReaderEnvironment
import media.respawn.shared.api.models.FeedTestSlot
import media.respawn.shared.api.models.PostCard
import media.respawn.shared.api.models.PostEngagementEventSurface
import media.respawn.shared.authoring.AuthorWork
import media.respawn.shared.authoring.test.TestType
import media.respawn.shared.feed.EngagementTracker
import media.respawn.shared.feed.FeedEntry
import media.respawn.shared.feed.FeedLoadStage
import media.respawn.shared.feed.FeedQuery
import media.respawn.shared.feed.FeedRepository
import media.respawn.shared.feed.FeedState
import media.respawn.shared.feed.TestSlotRef

@Composable
fun FeedScreen(
    environment: ReaderEnvironment,
    repository: FeedRepository,
    onOpenPost: (PostCard, ArticleOpenSource) -> Unit,
    onSignIn: () -> Unit,
    openAuthorStudio: (AuthorWork) -> Unit,
    onOpenDrafts: () -> Unit,
    onOpenTests: () -> Unit,
    onStartTest: (TestType) -> Unit,
    modifier: Modifier = Modifier,
) {
    // The sign-in flag gates the chip behaviour, the settled check for the body and the create
    // button's action.
    val signedIn by environment.session.signedIn.collectAsStateWithLifecycle()
    val scope = rememberCoroutineScope()

    // The repository state supplies both the active chip and the body content, so a repository
    // update recomposes the whole screen.
    val state by repository.state.collectAsStateWithLifecycle()
    // The list state is shared between the entries list and retry, so retry can reset the scroll
    // position.
    val listState = rememberLazyListState()
    // Plain remember keeps this flag only while the composable stays in composition; it is not
    // saved across activity recreation.
    var authorPickerVisible by remember { mutableStateOf(false) }

    // Scrolling to the top before retrying the first page runs in order inside one coroutine, so
    // refreshed entries start at item 0. Failed and empty screens both use this.
    fun retry() = scope.launch {
        listState.scrollToItem(0)
        repository.retryFirst()
    }

    Column(modifier = modifier.fillMaxSize()) {
        FeedChipRow(
            active = state.query,
            onSelect = { query ->
                // Signed-out readers only hold the Following query instead of loading it.
                if (!signedIn && query == FeedQuery.Following) {
                    repository.hold(query)
                } else {
                    repository.select(query)
                }
            },
        )

        Box(modifier = Modifier.weight(1f).fillMaxWidth()) {
            when {
                // The body stays on the loading list until feedSettled accepts both the state and
                // the sign-in flag.
                !feedSettled(state, signedIn) -> LoadingList()
                else -> when (val screen = firstScreenOf(state)) {
                    // firstScreenOf can still report loading once the feed is settled, and that
                    // case gets the same loading list.
                    FeedFirstScreen.Loading -> LoadingList()
                    // A post tap records an engagement click before handing the post and its
                    // query-derived source to the caller.
                    FeedFirstScreen.Entries -> FeedFineGrainedList(
                        environment = environment,
                        state = state,
                        listState = listState,
                        onPostClick = { post ->
                            environment.engagement.postClick(post.id)
                            onOpenPost(post, articleSourceOf(state.query))
                        },
                        onLoadNext = { scope.launch { repository.loadNext() } },
                        onRetryNext = { scope.launch { repository.retryNext() } },
                    )

                    is FeedFirstScreen.Failed -> ErrorState(
                        failure = screen.failure,
                        onRetry = { retry() },
                    )

                    // A Following feed with no authors gets the onboarding hero.
                    FeedFirstScreen.Empty -> if (state.query == FeedQuery.Following) {
                        FollowAuthorHero(environment = environment)
                    } else {
                        // An empty non-Following reel reuses the error screen with a server
                        // failure naming the tab, and offers the same retry.
                        ErrorState(
                            failure = AppFailure.Server(
                                "The ${state.query.tabLabel} reel is empty right now.",
                            ),
                            onRetry = { retry() },
                        )
                    }
                }
            }
        }

        // Signed-in readers get the author picker; anonymous readers are sent to sign in.
        FeedCreateButton(
            onClick = {
                if (signedIn) {
                    authorPickerVisible = true
                } else {
                    onSignIn()
                }
            },
        )
    }

    // Each picker action hides the sheet first, so the sheet closes whichever destination the
    // reader chooses.
    AuthorPickerSheetHost(
        visible = authorPickerVisible,
        onPicked = {
            authorPickerVisible = false
            openAuthorStudio(it)
        },
        onOpenDrafts = {
            authorPickerVisible = false
            onOpenDrafts()
        },
        onOpenTests = {
            authorPickerVisible = false
            onOpenTests()
        },
        onStartTest = {
            authorPickerVisible = false
            onStartTest(it)
        },
    )
}
