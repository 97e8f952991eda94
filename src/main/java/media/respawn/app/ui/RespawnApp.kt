/*
 * Builds the app's root composition: a scaffold whose bottom bar and body both read one
 * AppNavigator, with the body stacking an optional offline banner above a NavDisplay fed from each
 * visible tab's back stack. Each route on those stacks is turned into a NavEntry whose content
 * goes through RouteScreen, a single when that picks the screen and wires its callbacks to push,
 * replace or pop routes on the navigator. The account, reader, notifications and authoring
 * environments plus the current auth state are bundled into a SessionScreens on every shell
 * recomposition, and the tabs' entry lists are rebuilt when that bundle or a back stack changes.
 * Notification targets, subscriptions and site URLs are turned into routes by typed branches, and
 * some of them fall back to a browser callback. Auth-flow screens move between sign-in, sign-up,
 * email and OAuth routes and leave the flow through finishAuthFlow.
 */
package media.respawn.app.ui

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ContentTransform
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.togetherWith
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.material3.Scaffold
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSerializable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.testTagsAsResourceId
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.compose.LifecycleEventEffect
import androidx.navigation3.runtime.NavEntry
import androidx.navigation3.runtime.rememberDecoratedNavEntries
import androidx.navigation3.runtime.rememberSaveableStateHolderNavEntryDecorator
import androidx.navigation3.ui.NavDisplay
import media.respawn.app.R
import media.respawn.app.authoring.AccountDrafts
import media.respawn.app.navigation.AccountDeletedRoute
import media.respawn.app.navigation.AccountDeletionRoute
import media.respawn.app.navigation.AppNavigator
import media.respawn.app.navigation.AppNavigatorSerializer
import media.respawn.app.navigation.AppRoute
import media.respawn.app.navigation.ArticleRoute
import media.respawn.app.navigation.AuthFlowRoute
import media.respawn.app.navigation.AuthoringEnvironment
import media.respawn.app.navigation.BlockedUsersRoute
import media.respawn.app.navigation.CategoryRoute
import media.respawn.app.navigation.CheckEmailRoute
import media.respawn.app.navigation.CommentRoute
import media.respawn.app.navigation.CommentThreadKind
import media.respawn.app.navigation.CommentThreadRoute
import media.respawn.app.navigation.DetailRoute
import media.respawn.app.navigation.DevicesRoute
import media.respawn.app.navigation.EditedPost
import media.respawn.app.navigation.EditedTest
import media.respawn.app.navigation.EditorRoute
import media.respawn.app.navigation.EmailPurpose
import media.respawn.app.navigation.FeedHome
import media.respawn.app.navigation.ForgotPasswordRoute
import media.respawn.app.navigation.GameCalendarRoute
import media.respawn.app.navigation.GameCatalogRoute
import media.respawn.app.navigation.GameNewsRoute
import media.respawn.app.navigation.GameRoute
import media.respawn.app.navigation.GameSimilarRoute
import media.respawn.app.navigation.GamesHome
import media.respawn.app.navigation.LegalDocumentsRoute
import media.respawn.app.navigation.NotificationSettingsRoute
import media.respawn.app.navigation.NotificationsHome
import media.respawn.app.navigation.OAuthSignInRoute
import media.respawn.app.navigation.PostEditorRoute
import media.respawn.app.navigation.PostEditorRouteScreen
import media.respawn.app.navigation.PostHistoryRoute
import media.respawn.app.navigation.PostHistoryRouteScreen
import media.respawn.app.navigation.PostPublishRoute
import media.respawn.app.navigation.PostPublishRouteScreen
import media.respawn.app.navigation.PostVersionsRoute
import media.respawn.app.navigation.PostVersionsRouteScreen
import media.respawn.app.navigation.ProfileEditRoute
import media.respawn.app.navigation.ProfileHome
import media.respawn.app.navigation.QuizzesHome
import media.respawn.app.navigation.ResetPasswordRoute
import media.respawn.app.navigation.SavedArticlesRoute
import media.respawn.app.navigation.SearchRoute
import media.respawn.app.navigation.SignInRoute
import media.respawn.app.navigation.SignUpRoute
import media.respawn.app.navigation.SiteLinkRoute
import media.respawn.app.navigation.SiteLinkRouteScreen
import media.respawn.app.navigation.SubscriptionsRoute
import media.respawn.app.navigation.TagListRoute
import media.respawn.app.navigation.TagRoute
import media.respawn.app.navigation.TestEditorRoute
import media.respawn.app.navigation.TestEditorRouteScreen
import media.respawn.app.navigation.TestRoute
import media.respawn.app.navigation.TopLevelTab
import media.respawn.app.navigation.UserProfileRoute
import media.respawn.app.navigation.VerifyEmailRoute
import media.respawn.app.navigation.WorksRoute
import media.respawn.app.navigation.WorksRouteScreen
import media.respawn.app.navigation.editorRoute
import media.respawn.app.navigation.leaveDropped
import media.respawn.app.navigation.pageRoute
import media.respawn.app.navigation.toRoute
import media.respawn.app.ui.account.AccountDeletedScreen
import media.respawn.app.ui.account.AccountDeletionScreen
import media.respawn.app.ui.account.AccountEnvironment
import media.respawn.app.ui.account.CheckEmailScreen
import media.respawn.app.ui.account.DevicesScreen
import media.respawn.app.ui.account.ForgotPasswordScreen
import media.respawn.app.ui.account.OAuthSignInScreen
import media.respawn.app.ui.account.ProfileScreen
import media.respawn.app.ui.account.ResetPasswordScreen
import media.respawn.app.ui.account.SignInScreen
import media.respawn.app.ui.account.SignUpScreen
import media.respawn.app.ui.account.VerifyEmailScreen
import media.respawn.app.ui.article.ArticleHost
import media.respawn.app.ui.article.ArticleRouteScreen
import media.respawn.app.ui.article.ReaderEnvironment
import media.respawn.app.ui.article.rememberArticleHost
import media.respawn.app.ui.blocks.BlockedUsersScreen
import media.respawn.app.ui.comments.CommentScreen
import media.respawn.app.ui.comments.CommentThreadScreen
import media.respawn.app.ui.comments.CommentsNavigation
import media.respawn.app.ui.components.RespawnBanner
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.feed.FeedScreen
import media.respawn.app.ui.games.GameCalendarScreen
import media.respawn.app.ui.games.GameCatalogScreen
import media.respawn.app.ui.games.GameNavigation
import media.respawn.app.ui.games.GameNewsScreen
import media.respawn.app.ui.games.GameScreen
import media.respawn.app.ui.games.GameSimilarScreen
import media.respawn.app.ui.games.GamesHomeNavigation
import media.respawn.app.ui.games.GamesHomeScreen
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.legal.LegalDocumentsScreen
import media.respawn.app.ui.notifications.NotificationCenterScreen
import media.respawn.app.ui.notifications.NotificationSettingsNavigation
import media.respawn.app.ui.notifications.NotificationSettingsScreen
import media.respawn.app.ui.notifications.NotificationsEnvironment
import media.respawn.app.ui.notifications.NotificationsNavigation
import media.respawn.app.ui.notifications.SubscribeAction
import media.respawn.app.ui.notifications.SubscribeButtonStyle
import media.respawn.app.ui.notifications.SubscriptionsScreen
import media.respawn.app.ui.offline.SavedArticlesScreen
import media.respawn.app.ui.participation.ParticipationTestRows
import media.respawn.app.ui.participation.TestRows
import media.respawn.app.ui.profile.ProfileEditScreen
import media.respawn.app.ui.profile.ProfileNavigation
import media.respawn.app.ui.profile.PublicProfileScreen
import media.respawn.app.ui.quiz.QuizCatalogScreen
import media.respawn.app.ui.quiz.QuizNavigation
import media.respawn.app.ui.quiz.QuizScreen
import media.respawn.app.ui.search.SearchNavigation
import media.respawn.app.ui.search.SearchScreen
import media.respawn.app.ui.taxonomy.TagListScreen
import media.respawn.app.ui.taxonomy.TaxonomyScreen
import media.respawn.app.ui.theme.RespawnMotion
import media.respawn.app.ui.theme.RespawnTheme
import media.respawn.shared.analytics.ArticleOpenSource
import media.respawn.shared.api.NotificationTargetKindId
import media.respawn.shared.api.OAuthProviderId
import media.respawn.shared.api.SubscriptionTypeId
import media.respawn.shared.api.kindId
import media.respawn.shared.api.typeId
import media.respawn.shared.api.models.NotificationTarget
import media.respawn.shared.api.models.Subscription
import media.respawn.shared.article.SiteDestination
import media.respawn.shared.article.SiteLinks
import media.respawn.shared.auth.AuthState
import media.respawn.shared.participation.Participation
import media.respawn.shared.subscriptions.SubscriptionTarget
import media.respawn.shared.taxonomy.FeedFilter

/**
 * Remembers the app's [AppNavigator]. It is saved through [AppNavigatorSerializer], so a process death
 * restores the same page.
 */
@Composable
fun rememberAppNavigator(): AppNavigator =
  rememberSerializable(serializer = AppNavigatorSerializer) { AppNavigator() }

/**
 * App root: a [Scaffold] with the [RespawnAppBottomBarSlot] as its bottom bar and the page body as content,
 * all driven by ONE [AppNavigator].
 *
 * `semantics { testTagsAsResourceId = true }` → Compose test tags double as UiAutomator resource-ids for
 * UI tests.
 */
@Composable
internal fun RespawnApp(
  navigator: AppNavigator,
  offline: Boolean,
  account: AccountEnvironment,
  reader: ReaderEnvironment,
  notifications: NotificationsEnvironment,
  authoring: AuthoringEnvironment,
  modifier: Modifier = Modifier,
) {
  // leave the editor when its outcome lands
  LaunchedEffect(navigator, authoring) { authoring.posts.leaveDropped(navigator) }
  // flush the engagement tracker when the app backgrounds
  LifecycleEventEffect(Lifecycle.Event.ON_STOP) { reader.engagement.flush() }
  // notifications are refreshed both when the user signs in and on every foreground while signed in
  val authStateHolder = account.auth.state.collectAsState()
  // The State holder is kept as well as its delegated value because the shell takes the State
  // itself. Reading it here makes RespawnApp recompose on auth changes, so signedIn is recomputed
  // each time the state switches between signed-in and any other state.
  val authState by authStateHolder
  val signedIn = authState is AuthState.SignedIn
  // Keyed on the Boolean, so the effect restarts only when signedIn flips. Only the true side
  // calls onForeground, so signing out starts the effect but refreshes nothing.
  LaunchedEffect(signedIn) {
    if (signedIn) { notifications.onForeground() }
  }
  // Reads state.value at the moment the resume event fires rather than the composed signedIn flag,
  // so the check uses the auth state current at resume time.
  LifecycleEventEffect(Lifecycle.Event.ON_RESUME) {
    if (account.auth.state.value is AuthState.SignedIn) { notifications.onForeground() }
  }
  // the bottom-nav unread badge reads the cached count
  val unreadCount = notifications.center.unread.collectAsState()
  // the Scaffold carries no insets → the body gets only the bottom bar's padding and adds its own
  Scaffold(
    modifier = modifier.semantics { testTagsAsResourceId = true },
    containerColor = RespawnTheme.colors.background,
    contentWindowInsets = WindowInsets(0, 0, 0, 0),
    bottomBar = { RespawnAppBottomBarSlot(navigator, unreadCount, signedIn) },
  ) { padding ->
    RespawnAppShell(
      accountEnvironment = account,
      readerEnvironment = reader,
      notificationsEnvironment = notifications,
      authoringEnvironment = authoring,
      authState = authStateHolder,
      navigator = navigator,
      isOffline = offline,
      contentPadding = padding,
    )
  }
}

/**
 * Emits nothing while the top route is an EditorRoute. In that case the Scaffold lays out without
 * a bottom bar, and the padding it hands the body carries no bar height.
 */
@Composable
private fun RespawnAppBottomBarSlot(
    navigator: AppNavigator,
    unreadCount: State<Int?>,
    signedIn: Boolean,
) {
    // Editor is the one route that swallows the bottom bar.
    if (navigator.top !is EditorRoute) {
        // The bound reference is remembered per navigator, so RespawnBottomBar keeps receiving the
        // same onSelectTab instance across recompositions. A different navigator produces a new
        // reference.
        val select = remember(navigator) { navigator::selectTab }
        // The count is passed on only when signedIn is set.
        val count = unreadCount.value.takeIf { signedIn }
        // currentTab comes straight from the navigator on each composition of this slot. With a
        // cached count of 5 and signedIn false, count is null, so no number reaches the bar.
        RespawnBottomBar(
            currentTab = navigator.currentTab,
            onSelectTab = select,
            unreadCount = count,
        )
    }
}

/*
    The shell: the offline banner above the navigation display of the visible tabs
*/

@Composable
private fun RespawnAppShell(
    accountEnvironment: AccountEnvironment,
    readerEnvironment: ReaderEnvironment,
    notificationsEnvironment: NotificationsEnvironment,
    authoringEnvironment: AuthoringEnvironment,
    authState: State<AuthState>,
    navigator: AppNavigator,
    isOffline: Boolean,
    contentPadding: PaddingValues,
) {
    // A new SessionScreens is built on every shell recomposition from the auth value read at that
    // moment. It is a remember key in rememberTabEntries, so each tab's entry list is rebuilt
    // whenever the new bundle compares unequal to the previous one, for example after authState
    // changes.
    val session =
        SessionScreens(
            account = accountEnvironment,
            reader = readerEnvironment,
            notifications = notificationsEnvironment,
            authoring = authoringEnvironment,
            authState = authState.value,
        )

    // Entries are remembered for every tab, keyed by the tab, so each tab keeps its own
    // entries while another one is shown
    val tabs = TopLevelTab.entries
    // rememberTabEntries runs for every TopLevelTab, including tabs that are not visible. key(tab)
    // gives each call its own composition group, so remembered state is tied to the tab rather
    // than to its position in the list. The map holds every entry of TopLevelTab, so the getValue
    // lookup below always finds a list for any tab.
    val entriesByTab =
        tabs.associateWith { tab ->
            key(tab) { rememberTabEntries(tab, navigator, session) }
        }

    // The banner sits above the content, so it pads for the status bar itself
    Column(Modifier.padding(contentPadding).consumeWindowInsets(contentPadding)) {
        // The banner appears only while offline. It pads itself for the status bar and takes the
        // contrast background behind that padding.
        if (isOffline) {
            RespawnBanner(
                text = stringResource(R.string.offline_banner),
                icon = RespawnIcons.wifiOff,
                modifier =
                    Modifier.background(RespawnTheme.colors.contrast).windowInsetsPadding(
                        WindowInsets.statusBars
                    ),
                tone = StateTone.Muted,
            )
        }
        // The entries are the visible tabs' lists joined in visibleTabs order, with the last one
        // on top. For example, two visible tabs with 2 and 1 entries give NavDisplay 3 entries.
        // Each back dispatch must pop something: if goBack returns false, check throws an
        // IllegalStateException with the quoted message. The slide direction comes from
        // sharedAxisX, with true for pushes and false for pops.
        NavDisplay(
            entries = navigator.visibleTabs.flatMap { entriesByTab.getValue(it) },
            onBack = {
                check(navigator.goBack()) { "Back reached the shell with nothing to go back to" }
            },
            modifier =
                Modifier.weight(1f).then(
                    // With the banner the top is handled by the banner; otherwise let the
                    // content handle the status bar itself.
                    if (isOffline) Modifier.consumeWindowInsets(WindowInsets.statusBars)
                    else Modifier
                ),
            // Horizontal shared axis, forward and back
            transitionSpec = sharedAxisX(true),
            popTransitionSpec = sharedAxisX(false),
        )
    }
}

/** The entries of one tab, each wrapped per-entry so its state survives leaving and returning */
@Composable
private fun rememberTabEntries(
    tab: TopLevelTab,
    navigator: AppNavigator,
    session: SessionScreens,
): List<NavEntry<AppRoute>> {
    // Saves the state of each entry, keyed by the entry
    val holder = rememberSaveableStateHolderNavEntryDecorator<AppRoute>()
    // The list is remembered per holder so rememberDecoratedNavEntries receives the same decorator
    // list across recompositions instead of a new one each time.
    val decorators = remember(holder) { listOf(holder) }
    // This tab's back stack is read on each composition and used as a remember key below. Any
    // change to it rebuilds the whole NavEntry list for this tab.
    val backStack = navigator.backStack(tab)

    // Rebuilt when the back stack or the session changes
    val entries =
        remember(backStack, session) {
            // The contentKey joins the tab name, the stack index and either the chain tag or the
            // route's toString. For an ArticleRoute at index 1 whose chainStart is 42, the chord
            // is "ArticleChain(42)", giving "<tab>/1/ArticleChain(42)". Two article routes in the
            // same chain at the same depth therefore share one contentKey, while other routes
            // differ as their string forms differ.
            backStack.mapIndexed { index, route ->
                // Article routes key on the start of their chain
                val chord = (route as? ArticleRoute)?.let { "ArticleChain(${it.chainStart})" } ?: route
                // The entry's key is the route itself, and the content lambda receives that key as
                // it. RouteScreen therefore renders from the route the entry was built with.
                NavEntry(
                    key = route,
                    contentKey = "${tab.name}/$index/$chord",
                    content = { RouteScreen(it, navigator, session) },
                )
            }
        }
    // Each entry is wrapped by the decorators, here only the saveable-state holder, so each
    // entry's saved UI state is scoped to it.
    return rememberDecoratedNavEntries(entries, decorators)
}

// Picks the screen for each navigation route.
@Composable
private fun RouteScreen(route: AppRoute, navigator: AppNavigator, screens: SessionScreens) {
    // back discards goBack's return value. Unlike the shell's onBack, a screen's own back button
    // does not check whether anything was popped.
    val environment = screens.reader
    val back: () -> Unit = { navigator.goBack() }
    // Singleton routes are matched by equality and parameterised routes by type check. Each branch
    // wires its screen's callbacks to navigator pushes, replaces or pops.
    when (route) {
        // The test rows are remembered before FeedScreen so their callbacks capture this
        // navigator. Creating a post pushes an editor for EditedPost.New, creating a test pushes
        // EditedTest.New with the chosen type, and continuing a work pushes the route from its
        // editorRoute().
        FeedHome -> {
            val rows = rememberTestRows(environment.participation, navigator)
            FeedScreen(
                environment,
                onOpenPost = { post, source -> navigator.navigate(ArticleRoute(post.id, source)) },
                onOpenTest = { navigator.navigate(TestRoute(it.id)) },
                testRows = rows,
                onOpenSearch = { navigator.navigate(SearchRoute) },
                onOpenCategory = { navigator.navigate(CategoryRoute(it)) },
                onOpenComment = { navigator.navigate(CommentRoute(it)) },
                onSignIn = { navigator.navigate(SignInRoute) },
                onCreatePost = { navigator.navigate(PostEditorRoute(EditedPost.New)) },
                onCreateTest = { type -> navigator.navigate(TestEditorRoute(EditedTest.New(type))) },
                works = screens.authoring.works,
                onContinueWork = { navigator.navigate(it.editorRoute()) },
                onOpenWorks = { navigator.navigate(WorksRoute) }
            )
        }
        // Opening a catalog carries both the filter and the header into GameCatalogRoute, and the
        // calendar is opened at the chosen month.
        GamesHome -> GamesHomeScreen(
            environment.games,
            GamesHomeNavigation(
                onOpenGame = { navigator.navigate(GameRoute(it)) },
                onOpenCatalog = { filter, header -> navigator.navigate(GameCatalogRoute(filter, header)) },
                onOpenCalendar = { month -> navigator.navigate(GameCalendarRoute(month)) },
                onOpenSearch = { navigator.navigate(SearchRoute) }
            )
        )
        // The quiz catalog takes its rubrics from the discovery environment's catalog and builds
        // its own remembered test rows, as the feed does.
        QuizzesHome -> QuizCatalogScreen(
            environment = environment.quizzes,
            rubrics = environment.discovery.catalog,
            onOpenTest = { navigator.navigate(TestRoute(it.id)) },
            testRows = rememberTestRows(environment.participation, navigator),
            onOpenSearch = { navigator.navigate(SearchRoute) }
        )
        // The signed-in flag is passed through, and the navigation object comes from
        // notificationsNavigation, which remembers its own article host for the browser fallback.
        NotificationsHome -> NotificationCenterScreen(
            screens.notifications,
            screens.signedIn,
            notificationsNavigation(navigator)
        )
        // The only forward route from settings is the subscriptions list. Back pops with the
        // shared back closure.
        NotificationSettingsRoute -> {
            NotificationSettingsScreen(
                screens.notifications,
                NotificationSettingsNavigation(
                    onBack = back,
                    onOpenSubscriptions = { navigator.navigate(SubscriptionsRoute) }
                )
            )
        }

        // The article host is remembered inside this branch so that opening a subscription whose
        // type is unknown can reach the host's openInBrowser.
        SubscriptionsRoute -> {
            val articleHost = rememberArticleHost()
            SubscriptionsScreen(
                screens.notifications,
                onBack = back,
                onOpen = { openHostSubscription(navigator, articleHost, it) }
            )
        }

        // OAuth sign-in pushes the provider's raw string. AuthFlowScreen parses it back with
        // OAuthProviderId.fromRaw before showing the OAuth screen.
        ProfileHome -> ProfileScreen(
            account = screens.account.auth,
            signInMethods = screens.account.signInMethods,
            legal = screens.account.legal,
            onSignIn = { navigator.navigate(SignInRoute) },
            onSignUp = { navigator.navigate(SignUpRoute) },
            onOAuthSignIn = { navigator.navigate(OAuthSignInRoute(it.raw)) },
            onDevices = { navigator.navigate(DevicesRoute) },
            onBlockedUsers = { navigator.navigate(BlockedUsersRoute) },
            onSavedArticles = { navigator.navigate(SavedArticlesRoute) },
            own = screens.account.own,
            onEditProfile = { navigator.navigate(ProfileEditRoute) },
            onDeleteAccount = { navigator.navigate(AccountDeletionRoute) },
            onWorks = { navigator.navigate(WorksRoute) },
            onLegal = { navigator.navigate(LegalDocumentsRoute) },
            drafts = screens.authoring.drafts
        )

        is ArticleRoute -> ArticleRouteScreen(route, environment, navigator)
        is GameRoute -> GameRouteScreen(route, navigator, screens)
        is GameCatalogRoute -> GameCatalogScreen(
            initial = route.filter,
            header = route.header,
            environment = environment.games,
            onBack = back,
            onOpenGame = { navigator.navigate(GameRoute(it)) }
        )

        is GameCalendarRoute -> GameCalendarScreen(
            initial = route.month,
            environment = environment.games,
            onBack = back,
            onOpenGame = { navigator.navigate(GameRoute(it)) }
        )

        is GameSimilarRoute -> GameSimilarScreen(
            slug = route.slug,
            environment = environment.games,
            onBack = back,
            onOpenGame = { navigator.navigate(GameRoute(it)) }
        )

        is GameNewsRoute -> GameNewsScreen(
            slug = route.slug,
            environment = environment.games,
            onBack = back,
            onOpenPost = { navigator.navigate(ArticleRoute(it.id, ArticleOpenSource.Game)) }
        )

        is TestRoute -> QuizScreen(
            ref = route.ref,
            environment = environment.quizzes,
            navigation = QuizNavigation(
                onBack = back,
                onOpenAuthor = { navigator.navigate(UserProfileRoute(it)) },
                onMoreTests = { navigator.openRoot(TopLevelTab.Quizzes) },
                onOpenComments = { test ->
                    navigator.navigate(CommentThreadRoute(CommentThreadKind.Test, test.id, test.title))
                },
                onEdit = { navigator.navigate(TestEditorRoute(EditedTest.Server(it.id))) },
                onSignIn = { navigator.navigate(SignInRoute) }
            )
        )

        is UserProfileRoute -> ProfileRouteScreen(route, navigator, screens)
        is CommentThreadRoute -> CommentThreadScreen(
            route.target,
            route.title,
            environment.comments,
            commentsNavigation(navigator)
        )

        is CommentRoute -> CommentScreen(route.id, environment.comments, commentsNavigation(navigator))
        // Search hands onOpenTest a value that goes straight into TestRoute, unlike the feed and
        // quiz screens, which pass it.id.
        SearchRoute -> SearchScreen(
            discovery = environment.discovery,
            navigation = SearchNavigation(
                onBack = back,
                onOpenPost = { navigator.navigate(ArticleRoute(it.id, ArticleOpenSource.Search)) },
                onOpenGame = { navigator.navigate(GameRoute(it)) },
                onOpenTest = { navigator.navigate(TestRoute(it)) },
                onOpenAuthor = { navigator.navigate(UserProfileRoute(it)) },
                onOpenTag = { navigator.navigate(TagRoute(it)) },
                onOpenCategory = { navigator.navigate(CategoryRoute(it)) },
                onOpenAllTags = { navigator.navigate(TagListRoute) }
            )
        )

        is CategoryRoute -> TaxonomyRouteScreen(FeedFilter.Category(route.slug), navigator, screens)
        is TagRoute -> TaxonomyRouteScreen(FeedFilter.Tag(route.slug), navigator, screens)
        is SiteLinkRoute -> SiteLinkRouteScreen(route, navigator)
        // The directory lambda looks up discovery.tagLists by the key the screen asks for, each
        // time it is called.
        TagListRoute -> TagListScreen(
            directory = { environment.discovery.tagLists[it] },
            onBack = back,
            onOpenTag = { navigator.navigate(TagRoute(it)) }
        )

        is AuthFlowRoute -> AuthFlowScreen(route, navigator, screens.account, screens.authoring.drafts)
        // The devices screen gets only the auth object and the back closure.
        DevicesRoute -> DevicesScreen(screens.account.auth, back)
        // On deletion the screen reports whether cleanup failed. That flag travels in
        // AccountDeletedRoute, which is put in place with navigator.replace rather than pushed
        // with navigate.
        AccountDeletionRoute -> AccountDeletionScreen(
            deletion = screens.account.deletion,
            oauth = screens.account.oauth,
            profiles = screens.account.own.profiles,
            onBack = back,
            onDeleted = { navigator.replace(AccountDeletedRoute(cleanupFailed = it)) }
        )

        is AccountDeletedRoute -> AccountDeletedScreen(
            cleanupFailed = route.cleanupFailed,
            onToFeed = navigator::restartAtStart
        )

        // The legal documents are shown from the account environment's legal source. Back pops
        // with the shared back closure.
        LegalDocumentsRoute -> LegalDocumentsScreen(
            legal = screens.account.legal,
            onBack = back
        )

        // Blocked users are read from the reader's reports.blocks environment, and a signed-out
        // user is sent to sign-in.
        BlockedUsersRoute -> BlockedUsersScreen(
            environment = environment.reports.blocks,
            onBack = back,
            onOpenProfile = { navigator.navigate(UserProfileRoute(it)) },
            onSignIn = { navigator.navigate(SignInRoute) }
        )

        // The profile editor works on the user's own profile and closes by popping the route.
        ProfileEditRoute -> ProfileEditScreen(
            own = screens.account.own,
            onClose = back
        )

        // Saved articles open with ArticleOpenSource.Saved, and the route is given the saved
        // article's id directly.
        SavedArticlesRoute -> SavedArticlesScreen(
            offline = environment.offline,
            onBack = back,
            onOpenArticle = { navigator.navigate(ArticleRoute(it, ArticleOpenSource.Saved)) }
        )

        // Each authoring route is delegated to a route screen that receives the navigator along
        // with the matching part of the authoring environment. PostPublishRoute receives the whole
        // authoring environment rather than only posts.
        WorksRoute -> WorksRouteScreen(screens.authoring.works, navigator)
        is PostEditorRoute -> PostEditorRouteScreen(route, screens.authoring.posts, navigator)
        is PostPublishRoute -> PostPublishRouteScreen(route, screens.authoring, navigator)
        is PostVersionsRoute -> PostVersionsRouteScreen(route, screens.authoring.posts, navigator)
        is PostHistoryRoute -> PostHistoryRouteScreen(route, screens.authoring.posts, navigator)
        is TestEditorRoute -> TestEditorRouteScreen(route, screens.authoring.tests, navigator)
    }
}

/**
 * Adapts the article host's openInBrowser as the browser fallback for openSubscription.
 */
private fun openHostSubscription(navigator: AppNavigator, host: ArticleHost, subscription: Subscription) {
    openSubscription(subscription, navigator, host::openInBrowser)
}

// -- Taxonomy routes ---------------------------------------------------------

/** A taxonomy screen (category or tag) with a follow button for that term. */
@Composable
private fun TaxonomyRouteScreen(filter: FeedFilter, navigator: AppNavigator, screens: SessionScreens) {
    // Maps the filter kind to the subscription type the follow button uses. For example,
    // CategoryRoute("rpg") becomes FeedFilter.Category("rpg"), so the button follows
    // SubscriptionTarget(SubscriptionTypeId.Category, id).
    val known = when (filter) {
        is FeedFilter.Category -> SubscriptionTypeId.Category
        is FeedFilter.Tag -> SubscriptionTypeId.Tag
    }
    // The subscribe slot receives the term id from TaxonomyScreen and pairs it with the type
    // chosen above. Posts opened here are tagged ArticleOpenSource.Taxonomy.
    TaxonomyScreen(
        filter = filter,
        reader = screens.reader,
        onBack = { navigator.goBack() },
        onOpenPost = { post -> navigator.navigate(ArticleRoute(post.id, ArticleOpenSource.Taxonomy)) },
        onOpenTest = { card -> navigator.navigate(TestRoute(card.id)) },
        testRows = rememberTestRows(screens.reader.participation, navigator),
        subscribe = { id ->
            SubscribeHere(SubscriptionTarget(known, id), SubscribeButtonStyle.Taxonomy, navigator, screens)
        },
    )
}

// -- Game routes ------------------------------------------------------------

/** One game's page; site links inside it are resolved to routes here. */
@Composable
private fun GameRouteScreen(route: GameRoute, navigator: AppNavigator, screens: SessionScreens) {
    // Site links inside a game page are converted with toRoute(Game). If the conversion yields
    // null, checkNotNull throws an IllegalStateException naming the destination. This path has no
    // browser fallback, unlike openSiteUrl.
    GameScreen(
        slug = route.slug,
        environment = screens.reader.games,
        navigation = GameNavigation(
            onBack = { navigator.goBack() },
            onOpenGame = { slug -> navigator.navigate(GameRoute(slug)) },
            onOpenCatalog = { kind, id -> navigator.navigate(GameCatalogRoute(kind, id)) },
            onOpenSimilar = { slug -> navigator.navigate(GameSimilarRoute(slug)) },
            onOpenNews = { slug -> navigator.navigate(GameNewsRoute(slug)) },
            onOpenPost = { post -> navigator.navigate(ArticleRoute(post.id, ArticleOpenSource.Game)) },
            onOpenSite = { destination ->
                navigator.navigate(
                    checkNotNull(destination.toRoute(ArticleOpenSource.Game)) {
                        "$destination has no screen"
                    },
                )
            },
        ),
        subscribe = { slug, modifier ->
            SubscribeHere(
                SubscriptionTarget(SubscriptionTypeId.Game, slug),
                SubscribeButtonStyle.Game,
                navigator,
                screens,
                modifier,
            )
        },
    )
}

// Subscribe slot of the game route screen: follows the game with the given id.
private fun gameSubscribeSlot(
    navigator: AppNavigator,
    screens: SessionScreens,
): @Composable (id: String, modifier: Modifier) -> Unit = { id, modifier ->
    SubscribeHere(
        target = SubscriptionTarget(SubscriptionTypeId.Game, id),
        style = SubscribeButtonStyle.Game,
        navigator = navigator,
        screens = screens,
        modifier = modifier,
    )
}

/**
 * ProfileNavigation is built from positional arguments, so their order carries the meaning: back,
 * open post, open test, open comment, then sign-in.
 */
@Composable
private fun ProfileRouteScreen(route: UserProfileRoute, navigator: AppNavigator, screens: SessionScreens) {
    PublicProfileScreen(
        username = route.username,
        environment = screens.reader.profiles,
        navigation = ProfileNavigation(
            navigator::goBack,
            { post -> navigator.navigate(ArticleRoute(post.id, ArticleOpenSource.Profile)) },
            { test -> navigator.navigate(TestRoute(test.id)) },
            { comment -> navigator.navigate(CommentRoute(comment.id)) },
            { navigator.navigate(SignInRoute) },
        ),
        testRows = rememberTestRows(screens.reader.participation, navigator),
        // No subscribe button on the user's own profile.
        subscribe = { userId ->
            if (userId != screens.ownUserId) {
                // The slot emits nothing when the shown profile's userId equals screens.ownUserId.
                // For any other id it shows an author follow button in the Profile style.
                SubscribeHere(
                    target = SubscriptionTarget(SubscriptionTypeId.Author, userId),
                    style = SubscribeButtonStyle.Profile,
                    navigator = navigator,
                    screens = screens,
                )
            }
        },
    )
}

/** Subscribe button for a target; signed-out users are sent to sign-in. */
@Composable
private fun SubscribeHere(
    target: SubscriptionTarget,
    style: SubscribeButtonStyle,
    navigator: AppNavigator,
    screens: SessionScreens,
    modifier: Modifier = Modifier,
) {
    // The signed-in flag and the sign-in callback travel together, so the button can send a
    // signed-out user to SignInRoute.
    SubscribeAction(
        target = target,
        environment = screens.notifications,
        signedIn = screens.signedIn,
        style = style,
        onSignIn = { navigator.navigate(SignInRoute) },
        modifier = modifier,
    )
}

/**
 * Builds the notifications screen's navigation callbacks: sign-in, notification settings, and opening a
 * notification's target.
 */
@Composable
private fun notificationsNavigation(navigator: AppNavigator): NotificationsNavigation {
    // The article host supplies the browser fallback for targets that don't resolve to an in-app route.
    val host = rememberArticleHost()
    // A new NotificationsNavigation is built on each recomposition, but the host it captures is
    // remembered. Opened targets are tagged ArticleOpenSource.Notifications.
    return NotificationsNavigation(
        onSignIn = { navigator.navigate(SignInRoute) },
        onOpenSettings = { navigator.navigate(NotificationSettingsRoute) },
        onOpenTarget = { target ->
            openNotificationTarget(target, navigator, ArticleOpenSource.Notifications, host::openInBrowser)
        },
    )
}

/**
 * Builds the comments screen's navigation callbacks: back, user profile, external links and sign-in.
 */
@Composable
private fun commentsNavigation(navigator: AppNavigator): CommentsNavigation {
    // The article host is remembered here and supplies the open-in-browser callback for links in
    // comments.
    val host = rememberArticleHost()
    // onOpenAuthor ignores a null handle, so an author without a handle opens nothing.
    return CommentsNavigation(
        onBack = { navigator.goBack() },
        onOpenAuthor = { handle -> handle?.let { navigator.navigate(UserProfileRoute(it)) } },
        onOpenWeb = host::openInBrowser,
        onSignIn = { navigator.navigate(SignInRoute) },
    )
}

/**
 * The test-page answer rows, remembered per [participation] and [navigator] so the closures always capture the
 * current navigator.
 */
@Composable
fun rememberTestRows(participation: Participation, navigator: AppNavigator): TestRows = remember(participation, navigator) {
    // The rows object is rebuilt only when participation or the navigator changes, so its closures
    // always capture the navigator that was passed in. Opening comments pushes a Test comment
    // thread with the given id and title.
    ParticipationTestRows(
        participation = participation,
        onSignIn = { navigator.navigate(SignInRoute) },
        // Opens the test's comment thread.
        onOpenComments = { id, title -> navigator.navigate(CommentThreadRoute(CommentThreadKind.Test, id, title)) },
    )
}

/**
 * Routes a delivered [NotificationTarget] by branching on its typed [kindId]. Kinds this build doesn't model
 * fall back to the target's url.
 */
fun openNotificationTarget(
    target: NotificationTarget,
    navigator: AppNavigator,
    source: ArticleOpenSource,
    openInBrowser: (url: String) -> Unit,
) {
    // Each modelled kind maps to one route built from target.ref. Only the Unknown kind reads
    // target.url.
    when (target.kindId) {
        // Post, test and profile targets use ref as the article id, test id and username. Only the
        // article route records the caller's source.
        NotificationTargetKindId.Post -> navigator.navigate(ArticleRoute(target.ref, source))
        // The optional page pre-pages the comment dialog; null leaves it to resolve the page itself.
        NotificationTargetKindId.Comment -> navigator.navigate(CommentRoute(target.ref), commentPageOf(target, source))
        // The test route records no open source.
        NotificationTargetKindId.Test -> navigator.navigate(TestRoute(target.ref))
        // ref is used as the username for the profile route.
        NotificationTargetKindId.Profile -> navigator.navigate(UserProfileRoute(target.ref))
        // These kinds have no destination to open.
        NotificationTargetKindId.PersonalDataConsent, NotificationTargetKindId.Terms -> Unit
        // A kind this build doesn't model: fall back to its url through the generic site-URL resolver
        // (in-app if it's a site URL, browser if not).
        is NotificationTargetKindId.Unknown -> openSiteUrl(target.url, navigator, source, openInBrowser)
    }
}

/**
 * The page route for [target] when its `path` is a comment link to that same comment, else null.
 *
 * Requiring the path to resolve to a comment with the same id keeps a link to a different comment from being
 * used to pre-page this one.
 */
private fun commentPageOf(target: NotificationTarget, source: ArticleOpenSource): DetailRoute? =
    (SiteLinks.resolvePath(target.path) as? SiteDestination.Comment)
        ?.takeIf { it.id == target.ref }
        ?.page
        ?.pageRoute(source)

/**
 * Routes a followed [Subscription] by branching on its typed [typeId]. A recognized type's `ref` is the id;
 * unknown types fall back to the subscription's url.
 */
fun openSubscription(
    subscription: Subscription,
    navigator: AppNavigator,
    openInBrowser: (url: String) -> Unit,
) {
    // A recognised type pushes one route with ref as its id. Only the Unknown type reads
    // subscription.url.
    when (subscription.typeId) {
        // Authors, games, tags and categories map one-to-one onto UserProfileRoute, GameRoute,
        // TagRoute and CategoryRoute.
        SubscriptionTypeId.Author -> navigator.navigate(UserProfileRoute(subscription.ref))
        SubscriptionTypeId.Game -> navigator.navigate(GameRoute(subscription.ref))
        SubscriptionTypeId.Tag -> navigator.navigate(TagRoute(subscription.ref))
        SubscriptionTypeId.Category -> navigator.navigate(CategoryRoute(subscription.ref))
        // Fall back to the subscription's url through the generic site-URL resolver (in-app if it's a site URL,
        // otherwise the browser).
        is SubscriptionTypeId.Unknown ->
            openSiteUrl(subscription.url, navigator, ArticleOpenSource.Other, openInBrowser)
    }
}

/**
 * Resolves a site [url] through [SiteLinks] and opens it in-app when it maps to a route, else hands it to
 * [openInBrowser].
 */
private fun openSiteUrl(
    url: String,
    navigator: AppNavigator,
    source: ArticleOpenSource,
    openInBrowser: (url: String) -> Unit,
) {
    // If resolve or toRoute yields null, the chain ends in null and the url goes to openInBrowser.
    // For example, a URL that SiteLinks does not recognise is never navigated in-app.
    SiteLinks.resolve(url, url)
        ?.toRoute(source)
        ?.let(navigator::navigate)
        ?: openInBrowser(url)
}

// Horizontal slide plus fade; forward content enters from the right and leaves to the left.
@Composable
fun <S> sharedAxisX(forward: Boolean): AnimatedContentTransitionScope<S>.() -> ContentTransform {
    // The 30dp slide distance is converted to whole pixels for the current density. At density 2.0
    // that is 60px.
    val offset = with(LocalDensity.current) { 30.dp.roundToPx() }
    // The sign is +1 for forward and -1 for back, and it flips both the entering and the leaving
    // offsets.
    val sign = if (forward) 1 else -1
    // Remembered on sign and pixel offset, so the same transition lambda is reused until the
    // direction or the density changes.
    return remember(sign, offset) {
        {
            // Two tweens with the same 300ms duration and easing are needed because the fades
            // animate a Float and the slides animate an IntOffset.
            val spec = tween<Float>(300, easing = RespawnMotion.standard)
            val slide = tween<IntOffset>(300, easing = RespawnMotion.standard)
            // Infix togetherWith binds looser than +, so this reads as (slide in + fade in)
            // togetherWith (slide out + fade out). Going forward at 60px, new content starts 60px
            // to the right and old content leaves toward -60px. Going back mirrors both offsets.
            slideInHorizontally(slide) { sign * offset } + fadeIn(spec) togetherWith
                slideOutHorizontally(slide) { -sign * offset } + fadeOut(spec)
        }
    }
}

// Picks the sign-in, sign-up, email or OAuth screen that matches the current route.
@Composable
private fun AuthFlowScreen(
    route: AuthFlowRoute,
    navigator: AppNavigator,
    environment: AccountEnvironment,
    drafts: AccountDrafts,
) {
    // The auth object is shared by every email-based screen below. Only the OAuth screen uses
    // environment.oauth instead.
    val auth = environment.auth
    // The back and OAuth callbacks are remembered per navigator, so the screens keep receiving the
    // same lambda instances. onOAuthSignIn is shared by sign-in and sign-up.
    val goBack: () -> Unit = remember(navigator) { { navigator.goBack() } }
    val onOAuthSignIn = remember(navigator) { { provider: OAuthProviderId -> navigator.navigate(OAuthSignInRoute(provider.raw)) } }
    // Moves between screens inside the flow mix two styles: forgot-password and the first
    // check-email step are pushed with navigate, while switching between sign-in and sign-up, and
    // most later steps, use replace.
    when (route) {
        // A successful sign-in calls finishAuthFlow. Forgot-password is pushed with the typed
        // email, and a sent verification pushes CheckEmailRoute with the Verification purpose.
        SignInRoute -> SignInScreen(
            auth = auth,
            signInMethods = environment.signInMethods,
            legal = environment.legal,
            onClose = goBack,
            onSignedIn = navigator::finishAuthFlow,
            onForgotPassword = remember(navigator) { { email: String -> navigator.navigate(ForgotPasswordRoute(email)) } },
            onSignUp = remember(navigator) { { navigator.replace(SignUpRoute) } },
            onOAuth = onOAuthSignIn,
            onVerificationSent = remember(navigator) { { email: String -> navigator.navigate(CheckEmailRoute(email, EmailPurpose.Verification)) } },
        )

        // Sign-up mirrors sign-in: moving to sign-in uses replace, and a sent verification pushes
        // the same Verification check-email route.
        SignUpRoute -> SignUpScreen(
            auth = auth,
            signInMethods = environment.signInMethods,
            legal = environment.legal,
            onBack = goBack,
            onSignIn = remember(navigator) { { navigator.replace(SignInRoute) } },
            onOAuth = onOAuthSignIn,
            onVerificationSent = remember(navigator) { { email: String -> navigator.navigate(CheckEmailRoute(email, EmailPurpose.Verification)) } },
        )

        is CheckEmailRoute -> CheckEmailScreen(
            auth = auth,
            email = route.email,
            purpose = route.purpose,
            onBack = goBack,
            onVerified = remember(navigator) {
                {
                    // Leave the auth flow, then start again from sign-in.
                    navigator.finishAuthFlow()
                    // This push comes after finishAuthFlow. In the reverse order, sign-in would be
                    // pushed first and finishAuthFlow would then act on a stack that already held
                    // it.
                    navigator.navigate(SignInRoute)
                }
            },
        )

        is ForgotPasswordRoute -> ForgotPasswordScreen(
            auth = auth,
            initialEmail = route.email,
            onBack = goBack,
            onReset = remember(navigator) { { email: String -> navigator.replace(CheckEmailRoute(email, EmailPurpose.PasswordReset)) } },
        )

        is ResetPasswordRoute -> ResetPasswordScreen(
            auth = auth,
            token = route.token,
            onBack = goBack,
            onDone = remember(navigator) { { navigator.replace(SignInRoute) } },
            onResendEmail = remember(navigator) { { email: String -> navigator.replace(CheckEmailRoute(email, EmailPurpose.PasswordReset)) } },
        )

        is VerifyEmailRoute -> VerifyEmailScreen(
            auth = auth,
            drafts = drafts,
            token = route.token,
            onBack = goBack,
            onVerified = navigator::finishAuthFlow,
            onSignIn = remember(navigator) { { navigator.replace(SignInRoute) } },
            onCheckEmail = remember(navigator) { { email: String -> navigator.replace(CheckEmailRoute(email, EmailPurpose.Verification)) } },
        )

        is OAuthSignInRoute -> OAuthSignInScreen(
            oauth = environment.oauth,
            provider = OAuthProviderId.fromRaw(route.provider),
            onClose = goBack,
            onSignedIn = navigator::finishAuthFlow,
            onEmailSignIn = remember(navigator) { { navigator.replace(SignInRoute) } },
        )
    }
}
