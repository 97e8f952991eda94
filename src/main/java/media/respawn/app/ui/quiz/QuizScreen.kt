/*
 * Shows a quiz for a ref, driven by a QuizSession that the environment creates for that ref and
 * the current owner. QuizScreen starts the session, resuming from progress kept across recreation
 * when allowed. It then copies each new progress value back into saveable state. It also bundles
 * session methods and navigation callbacks into one QuizActions object. When the state is Ready
 * and the test has detail, quizRating builds a QuizRating from participation flows. QuizContent
 * then picks loading, failed, intro, playing or finished content, and it requires that rating for
 * the intro and finished stages.
 */
package media.respawn.app.ui.quiz

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import media.respawn.app.R
import media.respawn.app.ui.article.rememberArticleHost
import media.respawn.app.ui.components.EmptyState
import media.respawn.app.ui.components.RespawnTopAppBar
import media.respawn.app.ui.components.SkeletonContainer
import media.respawn.app.ui.components.TopBarNavigation
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.participation.VoteActions
import media.respawn.app.ui.participation.votesShown
import media.respawn.app.ui.taxonomy.LoadFailedState
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.api.models.TestDetail
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult
import media.respawn.shared.participation.Participation
import media.respawn.shared.quiz.QuizSavedState
import media.respawn.shared.quiz.QuizSession
import media.respawn.shared.quiz.QuizStage
import media.respawn.shared.quiz.QuizState

@Composable
fun QuizScreen(
    ref: String,
    environment: QuizEnvironment,
    navigation: QuizNavigation
) {
    val owner by environment.owner.collectAsState()
    // A new session is created whenever the ref, the environment or the emitted owner changes, and
    // that new session relaunches the effect below.
    val session = remember(ref, environment, owner) { environment.session(ref) }
    // Both values go through rememberSaveable, so they outlive recreation: saved holds the encoded
    // progress and savedOwner the owner it was written under.
    var saved by rememberSaveable { mutableStateOf<String?>(null) }
    var savedOwner by rememberSaveable { mutableStateOf<Long?>(null) }

    // Keyed on session, so a replaced session cancels this effect; collect suspends for the
    // session's lifetime, so every progress emission is stored.
    LaunchedEffect(session) {
        // Resume only when the environment can restore progress saved for that owner.
        val resume = saved?.takeIf { savedOwner?.let(environment::restorable) == true }
        // start gets null when nothing was saved, when savedOwner is null, or when restorable
        // returns false for it.
        session.start(resume?.let(QuizSavedState::decodeProgress))
        // Progress is persisted together with the owner it was saved for.
        session.progress.collect { progress ->
            saved = QuizSavedState.encode(progress)
            // The owner is read at emission time, so each stored string is paired with the owner
            // current when it was written.
            savedOwner = owner
        }
    }
    val state by session.state.collectAsState()
    val host = rememberArticleHost()
    val context = LocalContext.current
    // Remembered so QuizContent receives a stable object, rebuilt only when one of these keys
    // changes; onMoreTests resets the catalog to its top before navigating.
    val actions = remember(session, host, context, navigation, environment) {
        QuizActions(
            onBack = navigation.onBack,
            onBegin = session::begin,
            onChoose = session::choose,
            onNext = session::next,
            onPrevious = session::previous,
            onSubmit = session::submit,
            onRetry = session::retry,
            onReload = session::reload,
            onShareQuestion = { host.share(it.title, it.url) },
            onShareResult = { test, result -> shareResult(context, test, result) },
            onOpenAuthor = navigation.onOpenAuthor,
            onOpenSource = host::openInBrowser,
            onMoreTests = {
                environment.showCatalogFromTop()
                navigation.onMoreTests()
            },
            onOpenComments = navigation.onOpenComments,
            onEdit = navigation.onEdit,
        )
    }
    val ready = state as? QuizState.Ready
    // Null unless the state is Ready and its test has detail; quizRating is composable, so it
    // enters composition only in that case.
    val rating =
        ready?.test?.detail?.let { quizRating(environment.participation, session, it, navigation.onSignIn) }
    QuizContent(
        state = state,
        rating = rating,
        actions = actions
    )
}

@Composable
private fun quizRating(
    participation: Participation,
    session: QuizSession,
    test: TestDetail,
    onSignIn: () -> Unit
): QuizRating {
    // The per-test participation flow is fetched once per participation and test id, not on every
    // recomposition.
    val flow = remember(participation, test.id) { participation.test(test.id) }
    val ui by flow.collectAsState()
    val signedIn by participation.signedIn.collectAsState()
    val failure by session.partFailure.collectAsState()
    // Each callback captures test.id, so the actions are rebuilt when the test changes and keep
    // acting on the test they were built for.
    val vote = remember(participation, test.id, onSignIn) {
        VoteActions(
            onVote = { liked -> participation.voteTest(test.id, liked) },
            onReact = { kind -> participation.reactTest(test.id, kind) },
            onSignIn = onSignIn,
            onFailureShown = { participation.dismissTestFailure(test.id) },
        )
    }
    // votesShown combines the participation UI state, the test's score and reactions from its
    // stats, and whether the user is signed in.
    val votes = votesShown(ui, test.stats.score, test.stats.reactions, signedIn)
    // The part failure comes from the session, and its retry reuses session.retry.
    return QuizRating(votes, vote, failure, session::retry)
}

@Composable
fun QuizContent(
    state: QuizState,
    rating: QuizRating?,
    actions: QuizActions
) {
    // Back steps to the previous question only while playing a test without instant check past the
    // first question; for example, on question 3 it returns to question 2, while on question 1 the
    // handler is off and back falls through.
    BackHandler(
        enabled = (state as? QuizState.Ready)?.run {
            stage is QuizStage.Playing && !test.instantCheck && stage.number > 1
        } == true,
        onBack = actions.onPrevious
    )
    Column(Modifier.fillMaxSize().background(RespawnTheme.colors.background)) {
        when (state) {
            // Only loading and failed states get a standalone back bar.
            QuizState.Loading -> {
                BackBar(actions.onBack)
                QuizSkeleton()
            }

            is QuizState.Failed -> {
                BackBar(actions.onBack)
                // The retry here is session.retry, the same action passed to the rating.
                QuizFailed(state.failure, actions.onRetry)
            }

            is QuizState.Ready -> when (val stage = state.stage) {
                is QuizStage.Intro -> QuizIntro(
                    test = state.test,
                    startedOver = stage.startedOver,
                    rating = rating.loaded(),
                    actions = actions
                )

                is QuizStage.Playing -> QuizPlay(state.test, stage, actions)
                is QuizStage.Finished -> QuizResult(
                    test = state.test,
                    stage = stage,
                    rating = rating.loaded(),
                    actions = actions
                )
            }
        }
    }
}

/**
 * Throws IllegalStateException with this message on null, so an intro or finished stage without a
 * rating fails fast.
 */
private fun QuizRating?.loaded(): QuizRating = checkNotNull(this) { "A loaded test has its rating" }

@Composable
private fun BackBar(onBack: () -> Unit) {
    // The empty title leaves only the back navigation icon in use.
    RespawnTopAppBar(
        title = "",
        navigation = TopBarNavigation(
            icon = RespawnIcons.arrowLeft,
            contentDescription = stringResource(R.string.action_back),
            onClick = onBack
        )
    )
}

@Composable
private fun QuizSkeleton() {
    // The spacers define placeholder block sizes, 200dp and 48dp tall with a gutter between,
    // inside the skeleton container.
    SkeletonContainer(
        contentDescription = stringResource(R.string.quiz_loading),
        modifier = Modifier.fillMaxWidth().padding(horizontal = RespawnSpacing.gutter),
    ) {
        Spacer(Modifier.fillMaxWidth().height(200.dp))
        Spacer(Modifier.height(RespawnSpacing.gutter))
        Spacer(Modifier.fillMaxWidth().height(48.dp))
    }
}

@Composable
private fun QuizFailed(failure: ApiResult.Failure, onRetry: () -> Unit) {
    // Vertical scrolling keeps the centered message reachable when it is taller than the screen.
    Box(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = RespawnSpacing.gutter),
        contentAlignment = Alignment.Center,
    ) {
        // A NOT_FOUND API error shows an empty state with no retry, since reloading cannot bring
        // back a missing quiz.
        if (failure is ApiResult.Error && failure.error.code == ApiErrorCode.NOT_FOUND) {
            EmptyState(
                icon = RespawnIcons.quiz,
                title = stringResource(R.string.quiz_not_found),
                body = stringResource(R.string.quiz_not_found_body),
            )
        } else {
            // Any other failure offers a retry.
            LoadFailedState(
                title = stringResource(R.string.quiz_failed),
                failure = failure,
                onRetry = onRetry
            )
        }
    }
}
