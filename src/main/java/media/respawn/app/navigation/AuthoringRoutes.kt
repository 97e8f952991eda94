/*
 * Maps each authoring route to its Compose screen and turns that screen's callbacks into
 * AppNavigator calls. The works list opens editor routes, and the post editor opens publish,
 * version and history routes that name its draft by local id. Those later routes reopen the draft
 * through WithPostSession, which shows a spinner until the open finishes and returns to the editor
 * if it fails. The version choice keeps the chosen side and whether the site's version is shown in
 * saveable state, and loads that version through the session, with a retry counter. The
 * leaveDropped helper releases the drafts of dropped post-flow routes.
 */
package media.respawn.app.navigation

import android.net.Uri
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import kotlinx.coroutines.launch
import media.respawn.app.R
import media.respawn.app.ui.article.blockEnvironmentOf
import media.respawn.app.ui.article.rememberArticleHost
import media.respawn.app.ui.components.RespawnTopAppBar
import media.respawn.app.ui.components.TopBarNavigation
import media.respawn.app.ui.editor.common.PostVersionScreen
import media.respawn.app.ui.editor.common.VersionChoiceScreen
import media.respawn.app.ui.editor.common.VersionSide
import media.respawn.app.ui.editor.common.versionChoiceOf
import media.respawn.app.ui.editor.post.PostEditorEnvironment
import media.respawn.app.ui.editor.post.PostEditorScreen
import media.respawn.app.ui.editor.post.PostEditorTarget
import media.respawn.app.ui.editor.post.PostVersionsHost
import media.respawn.app.ui.editor.post.postEditorPlaceOf
import media.respawn.app.ui.editor.publish.AfterPublish
import media.respawn.app.ui.editor.publish.PublishScreen
import media.respawn.app.ui.editor.test.TestEditorEnvironment
import media.respawn.app.ui.editor.test.TestEditorScreen
import media.respawn.app.ui.editor.test.TestEditorTarget
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.taxonomy.LoadFailedState
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.app.ui.works.WorksEnvironment
import media.respawn.app.ui.works.WorksScreen
import media.respawn.shared.analytics.ArticleOpenSource
import media.respawn.shared.article.SiteLinks
import media.respawn.shared.authoring.AuthorWork
import media.respawn.shared.authoring.drafts.DraftKind
import media.respawn.shared.authoring.post.OnlineOutcome
import media.respawn.shared.authoring.post.PostEditorOpen
import media.respawn.shared.authoring.post.PostEditorSession
import media.respawn.shared.authoring.post.SiteView

/** Leaves every dropped post-flow draft that no remaining route still holds. */
internal suspend fun PostEditorEnvironment.leaveDropped(navigator: AppNavigator) {
    // Only dropped routes that are PostFlowRoute have a localId; every other dropped route maps to
    // null and is skipped.
    for (route in navigator.dropped) {
        val localId = (route as? PostFlowRoute)?.localId
        // The holdsDraft check means a draft shared by several routes is left only after none of
        // them remain.
        if (localId != null && !navigator.holdsDraft(localId)) {
            leave(localId)
        }
    }
}

/** The routed post editor's open target. */
internal val EditedPost.target: PostEditorTarget
    get() =
        when (this) {
            EditedPost.New -> PostEditorTarget.New
            is EditedPost.Draft -> PostEditorTarget.Draft(localId)
            is EditedPost.Server -> PostEditorTarget.Server(serverId)
        }

/** The routed test editor's open target. */
internal val EditedTest.target: TestEditorTarget
    get() =
        when (this) {
            is EditedTest.New -> TestEditorTarget.New(type)
            is EditedTest.Draft -> TestEditorTarget.Draft(localId)
            is EditedTest.Server -> TestEditorTarget.Test(testId)
        }

/** The editor route this work opens, keyed by its local id, else by its server id. */
internal fun AuthorWork.editorRoute(): EditorRoute =
    when (kind) {
        // The local draft wins when a work has both ids, and a work with neither fails
        // checkNotNull with IllegalStateException.
        DraftKind.Post ->
            PostEditorRoute(
                localId?.let { EditedPost.Draft(it) }
                    ?: EditedPost.Server(checkNotNull(serverId)),
            )
        // Same choice as for posts: the local id first, else a server id that must be present.
        DraftKind.Test ->
            TestEditorRoute(
                localId?.let { EditedTest.Draft(it) }
                    ?: EditedTest.Server(checkNotNull(serverId)),
            )
    }

/**
 * Opening a work pushes its editorRoute, creating one pushes a New editor route, and opening a
 * work on the site goes to the browser through the article host.
 */
@Composable
internal fun WorksRouteScreen(
    environment: WorksEnvironment,
    navigator: AppNavigator,
) {
    val host = rememberArticleHost()
    WorksScreen(
        environment = environment,
        onBack = navigator::goBack,
        onOpen = { navigator.navigate(it.editorRoute()) },
        onOpenOnSite = host::openInBrowser,
        onCreatePost = { navigator.navigate(PostEditorRoute(EditedPost.New)) },
        onCreateTest = { type -> navigator.navigate(TestEditorRoute(EditedTest.New(type))) },
    )
}

/**
 * Publish, versions and history read localId from session.state.value when clicked, not from the
 * route, so they name the open draft even when this route was New or Server; onDraftOpened reports
 * that id to the navigator with the route. isResumable is true only while this editor route is on
 * top.
 */
@Composable
internal fun PostEditorRouteScreen(
    route: PostEditorRoute,
    environment: PostEditorEnvironment,
    navigator: AppNavigator,
) {
    val host = rememberArticleHost()
    PostEditorScreen(
        environment = environment,
        target = route.post.target,
        onDraftOpened = { local -> navigator.draftOpened(route, local) },
        onBack = navigator::goBack,
        onPublish = { session ->
            navigator.navigate(PostPublishRoute(session.state.value.localId))
        },
        onVersions = { session -> navigator.openPostVersions(session.state.value.localId) },
        onHistory = { session ->
            navigator.navigate(PostHistoryRoute(session.state.value.localId))
        },
        onOpenInBrowser = host::openInBrowser,
        place = navigator.postEditorPlace,
        onPlaceShown = navigator::postEditorPlaceShown,
        isResumable = { navigator.top is PostEditorRoute },
    )
}

/** The publish step for the draft the route names. */
@Composable
internal fun PostPublishRouteScreen(
    route: PostPublishRoute,
    authoring: AuthoringEnvironment,
    navigator: AppNavigator,
) {
    // The cover is remembered per session, so the lookup runs again only when WithPostSession
    // hands over a new session. An issue with no place in the text would make checkNotNull throw,
    // with the issue in the message.
    val host = rememberArticleHost()
    // The publish screen hands onOpenIssue only issues that have a place in the text.
    WithPostSession(route.localId, authoring.posts, navigator) { session ->
        PublishScreen(
            environment = authoring.publish,
            session = session,
            cover = remember(session) { authoring.posts.cover(route.localId) },
            onBack = { navigator.returnToPostEditor() },
            onOpenIssue = { issue ->
                val place =
                    checkNotNull(postEditorPlaceOf(issue)) { "$issue is not in the text" }
                navigator.returnToPostEditor(place)
            },
            onChooseVersion = { navigator.openPostVersions(route.localId) },
            onFinished = navigator::finishPostFlow,
            onOpenPost = { path ->
                // A site page opens in the app when it has a screen there, else in the browser.
                val url = authoring.posts.sitePageUrl(path)
                val destination = SiteLinks.resolveAppLink(url, checkNotNull(Uri.parse(url).host) { url })
                val target = destination?.toRoute(ArticleOpenSource.Authoring)
                if (target != null) {
                    // The page URL must have a host for resolveAppLink, else checkNotNull throws
                    // with the URL as message. A page with an app route ends the flow at that
                    // route.
                    navigator.finishPostFlowAt(target)
                } else {
                    // Otherwise the flow closes with AfterPublish.Close before the browser gets
                    // the URL.
                    navigator.finishPostFlow(AfterPublish.Close)
                    host.openInBrowser(url)
                }
            },
            onOpenUrl = host::openInBrowser,
        )
    }
}

/** The version choice for the draft the route names, as a screen of its own. */
@Composable
internal fun PostVersionsRouteScreen(
    route: PostVersionsRoute,
    environment: PostEditorEnvironment,
    navigator: AppNavigator,
) {
    // The draft is reopened by the route's localId, so this screen does not depend on the editor's
    // session object.
    WithPostSession(route.localId, environment, navigator) { session ->
        PostVersionChoice(session, environment, navigator)
    }
}

/** Lets the author choose between the site's version of the post and their own. */
@Composable
private fun PostVersionChoice(
    session: PostEditorSession,
    environment: PostEditorEnvironment,
    navigator: AppNavigator,
) {
    val state by session.state.collectAsState()
    // The closed flag is not keyed, so once it is set it stays set for as long as this composable
    // is in the composition.
    var closed by remember { mutableStateOf(false) }
    // Goes back at most once.
    val onClose =
        remember(navigator) {
            {
                // The guard stops a second goBack when the self-close effect and a user close both
                // fire, or a close is tapped twice.
                if (!closed) {
                    closed = true
                    navigator.goBack()
                }
            }
        }
    val choice = versionChoiceOf(state)
    // With nothing to choose between, the screen closes itself.
    if (choice == null) {
        // A Unit key runs the close once for each entry into this branch, not on every
        // recomposition.
        LaunchedEffect(Unit) { onClose() }
        return
    }
    // This scope belongs to the composition, so leaving the screen cancels a pending
    // chooseVersionSide.
    val scope = rememberCoroutineScope()
    // The chosen side survives rotation and process death.
    var side by rememberSaveable { mutableStateOf<VersionSide?>(null) }
    // Saved with the side, so a rotation keeps the site's version open.
    var viewingSite by rememberSaveable { mutableStateOf(false) }
    // Unlike side, loading is plain remembered state, so it resets to false after rotation or
    // process death.
    var loading by remember { mutableStateOf(false) }
    // While the site's version is shown it replaces the choice screen, and its onClose clears the
    // flag to bring the choice back.
    if (viewingSite) {
        SiteVersionView(session, environment.siteEditorUrl(state.serverId), navigator) {
            viewingSite = false
        }
        return
    }
    VersionChoiceScreen(
        choice = choice,
        side = side,
        onSelect = { side = it },
        onOpen = { start ->
            when (start) {
                // Opening the site side only switches the local view; no navigation happens.
                VersionSide.Site -> viewingSite = true
                // Opening the author's own side closes the choice through the same once-only
                // onClose.
                VersionSide.Mine -> onClose()
            }
        },
        onConfirm = { chosen ->
            // [loading] is set before the request is launched.
            loading = true
            scope.launch { chooseVersionSide(chosen, session, { loading = it }) }
        },
        onClose = onClose,
        busy = loading,
    )
}

/** Resolves the conflict on the [chosen] side; [setLoading] clears once the session has answered. */
private suspend fun chooseVersionSide(
    chosen: VersionSide,
    session: PostEditorSession,
    setLoading: (Boolean) -> Unit,
) {
    // The finally block clears loading whether keepMine or takeSite returns, throws, or is
    // cancelled along with its scope.
    try {
        when (chosen) {
            VersionSide.Mine -> session.keepMine()
            VersionSide.Site -> session.takeSite()
        }
    } finally {
        setLoading(false)
    }
}

/** The site's version of the post, loaded online, with a retry when loading fails. */
@Composable
private fun SiteVersionView(
    session: PostEditorSession,
    editorUrl: String,
    navigator: AppNavigator,
    onClose: () -> Unit,
) {
    val host = rememberArticleHost()
    // The attempt counter is the effect key, so each retry increments it and restarts the load.
    var attempt by remember { mutableIntStateOf(0) }
    var outcome by remember { mutableStateOf<OnlineOutcome<SiteView>?>(null) }
    LaunchedEffect(attempt) {
        // The outcome is reset to null first, so a retry shows the spinner again instead of the
        // old failure.
        outcome = null
        outcome = session.siteVersion()
    }
    // System back returns to the version choice through onClose instead of popping the route.
    BackHandler { onClose() }
    when (val loaded = outcome) {
        null -> VersionFrame(onClose) { Progress(stringResource(R.string.editor_post_opening)) }
        is OnlineOutcome.Done -> {
            val blocks =
                remember(editorUrl, host) {
                    blockEnvironmentOf(editorUrl, host) { destination, source ->
                        navigator.navigate(checkNotNull(destination.toRoute(source)) { "$destination has no screen" })
                    }
                }
            PostVersionScreen(
                side = VersionSide.Site,
                title = loaded.value.title,
                blocks = loaded.value.blocks,
                environment = blocks,
                onClose = onClose,
            )
        }
        // Nothing to show from the site: the view closes itself.
        OnlineOutcome.NotOnServer, OnlineOutcome.Locked ->
            LaunchedEffect(loaded) { onClose() }
        is OnlineOutcome.Failed ->
            VersionFrame(onClose) {
                // Retrying bumps attempt, which relaunches the load above.
                LoadFailedState(
                    title = stringResource(R.string.authoring_nav_site_version_failed),
                    failure = loaded.failure,
                    onRetry = { attempt += 1 },
                )
            }
    }
}

/**
 * Draws a top bar with a close action, and centres the content in the height left below it;
 * weight(1f) lets the box take that remaining height.
 */
@Composable
private fun VersionFrame(
    onClose: () -> Unit,
    content: @Composable () -> Unit,
) {
    Column(
        modifier = Modifier.fillMaxSize().background(RespawnTheme.colors.background),
    ) {
        RespawnTopAppBar(
            title = stringResource(R.string.editor_versions_site),
            navigation =
                TopBarNavigation(
                    icon = RespawnIcons.close,
                    contentDescription = stringResource(R.string.action_close),
                    onClick = onClose,
                ),
            lined = true,
        )
        Box(
            modifier = Modifier.weight(1f).padding(horizontal = RespawnSpacing.gutter),
            contentAlignment = Alignment.Center,
        ) {
            content()
        }
    }
}

/**
 * Opens the draft a route carries and shows [content] with its session once it is open.
 */
@Composable
private fun WithPostSession(
    localId: String,
    environment: PostEditorEnvironment,
    navigator: AppNavigator,
    content: @Composable (PostEditorSession) -> Unit,
) {
    // The state is keyed by localId, so a new id resets it to null and shows the spinner again.
    // The effect with the same key then opens the new draft; a change of environment alone does
    // not reopen.
    var opened by remember(localId) { mutableStateOf<PostEditorOpen?>(null) }
    LaunchedEffect(localId) { opened = environment.open(PostEditorTarget.Draft(localId)) }

    // Only Opened shows content; null means the open has not finished yet.
    when (val current = opened) {
        is PostEditorOpen.Opened -> content(current.session)
        null ->
            Box(
                modifier = Modifier.fillMaxSize().background(RespawnTheme.colors.background),
                contentAlignment = Alignment.Center,
            ) {
                Progress(stringResource(R.string.editor_post_opening))
            }
        // A draft that cannot be opened sends the navigator back to the editor.
        else -> LaunchedEffect(current) { navigator.returnToPostEditor() }
    }
}

/**
 * The spinner has no visible text, so the description is set as its content description for
 * accessibility.
 */
@Composable
internal fun Progress(description: String) {
    CircularProgressIndicator(
        modifier =
            Modifier.semantics {
                contentDescription = description
            },
        color = RespawnTheme.colors.primary,
    )
}

@Composable
internal fun PostHistoryRouteScreen(
    route: PostHistoryRoute,
    environment: PostEditorEnvironment,
    navigator: AppNavigator,
) {
    val host = rememberArticleHost()
    // The editor URL comes from the collected serverId, so the block environment below is rebuilt
    // when the session's server id changes.
    WithPostSession(route.localId, environment, navigator) { session ->
        val editorUrl = environment.siteEditorUrl(session.state.collectAsState().value.serverId)
        PostVersionsHost(
            session = session,
            blocks =
                remember(editorUrl, host) {
                    blockEnvironmentOf(editorUrl, host) { destination, source ->
                        navigator.navigate(
                            checkNotNull(destination.toRoute(source)) { "$destination has no screen" },
                        )
                    }
                },
            onOpenOnSite = { host.openInBrowser(editorUrl) },
            onClose = { navigator.returnToPostEditor() },
        )
    }
}

/**
 * Both close callbacks pop this route through goBack.
 */
@Composable
internal fun TestEditorRouteScreen(
    route: TestEditorRoute,
    environment: TestEditorEnvironment,
    navigator: AppNavigator,
) {
    val host = rememberArticleHost()
    TestEditorScreen(
        environment = environment,
        target = route.test.target,
        onClose = navigator::goBack,
        onClosed = { navigator.goBack() },
        onOpenUrl = host::openInBrowser,
    )
}
