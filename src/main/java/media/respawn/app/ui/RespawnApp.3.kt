package media.respawn.app.ui

import androidx.compose.runtime.Composable
import media.respawn.app.navigation.AccountDeletedRoute
import media.respawn.app.navigation.AccountDeletionRoute
import media.respawn.app.navigation.AppNavigator
import media.respawn.app.navigation.AppRoute
import media.respawn.app.navigation.ArticleRoute
import media.respawn.app.navigation.AuthFlowRoute
import media.respawn.app.navigation.BlockedUsersRoute
import media.respawn.app.navigation.CategoryRoute
import media.respawn.app.navigation.CommentRoute
import media.respawn.app.navigation.CommentThreadKind
import media.respawn.app.navigation.CommentThreadRoute
import media.respawn.app.navigation.DevicesRoute
import media.respawn.app.navigation.EditedPost
import media.respawn.app.navigation.EditedTest
import media.respawn.app.navigation.FeedHome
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
import media.respawn.app.navigation.PostHistoryRoute
import media.respawn.app.navigation.PostPublishRoute
import media.respawn.app.navigation.PostVersionsRoute
import media.respawn.app.navigation.ProfileEditRoute
import media.respawn.app.navigation.ProfileHome
import media.respawn.app.navigation.QuizzesHome
import media.respawn.app.navigation.SavedArticlesRoute
import media.respawn.app.navigation.SearchRoute
import media.respawn.app.navigation.SignInRoute
import media.respawn.app.navigation.SignUpRoute
import media.respawn.app.navigation.SiteLinkRoute
import media.respawn.app.navigation.SubscriptionsRoute
import media.respawn.app.navigation.TagListRoute
import media.respawn.app.navigation.TagRoute
import media.respawn.app.navigation.TestEditorRoute
import media.respawn.app.navigation.TestRoute
import media.respawn.app.navigation.TopLevelTab
import media.respawn.app.navigation.UserProfileRoute
import media.respawn.app.navigation.WorksRoute
import media.respawn.app.navigation.editorRoute
import media.respawn.app.navigation.SiteLinkRouteScreen
import media.respawn.app.navigation.WorksRouteScreen
import media.respawn.app.navigation.PostEditorRouteScreen
import media.respawn.app.navigation.PostPublishRouteScreen
import media.respawn.app.navigation.PostVersionsRouteScreen
import media.respawn.app.navigation.PostHistoryRouteScreen
import media.respawn.app.navigation.TestEditorRouteScreen
import media.respawn.app.ui.account.AccountDeletedScreen
import media.respawn.app.ui.account.AccountDeletionScreen
import media.respawn.app.ui.account.DevicesScreen
import media.respawn.app.ui.account.ProfileScreen
import media.respawn.app.ui.article.ArticleRouteScreen
import media.respawn.app.ui.article.rememberArticleHost
import media.respawn.app.ui.blocks.BlockedUsersScreen
import media.respawn.app.ui.comments.CommentScreen
import media.respawn.app.ui.comments.CommentThreadScreen
import media.respawn.app.ui.feed.FeedScreen
import media.respawn.app.ui.games.GameCalendarScreen
import media.respawn.app.ui.games.GameCatalogScreen
import media.respawn.app.ui.games.GameNewsScreen
import media.respawn.app.ui.games.GameSimilarScreen
import media.respawn.app.ui.games.GamesHomeNavigation
import media.respawn.app.ui.games.GamesHomeScreen
import media.respawn.app.ui.legal.LegalDocumentsScreen
import media.respawn.app.ui.notifications.NotificationCenterScreen
import media.respawn.app.ui.notifications.NotificationSettingsNavigation
import media.respawn.app.ui.notifications.NotificationSettingsScreen
import media.respawn.app.ui.notifications.SubscriptionsScreen
import media.respawn.app.ui.offline.SavedArticlesScreen
import media.respawn.app.ui.profile.ProfileEditScreen
import media.respawn.app.ui.quiz.QuizCatalogScreen
import media.respawn.app.ui.quiz.QuizNavigation
import media.respawn.app.ui.quiz.QuizScreen
import media.respawn.app.ui.search.SearchNavigation
import media.respawn.app.ui.search.SearchScreen
import media.respawn.app.ui.taxonomy.TagListScreen
import media.respawn.shared.analytics.ArticleOpenSource
import media.respawn.shared.taxonomy.FeedFilter

// Picks the screen for each navigation route.
@Composable
private fun RouteScreen(route: AppRoute, navigator: AppNavigator, screens: SessionScreens) {
    // Most routes read from the reader environment; account, notification and authoring screens
    // take their own parts of screens instead.
    val environment = screens.reader
    // One shared back action, so every screen's back button pops the navigator the same way.
    val back = { navigator.goBack() }
    // Object routes such as FeedHome match by equality, and routes that carry data match with is,
    // so their fields are readable as route.x inside the branch.
    when (route) {
        FeedHome -> {
            // The feed and the quiz catalog both build test rows from participation, and both open
            // a test with TestRoute(it.id).
            val rows = rememberTestRows(environment.participation, navigator)
            FeedScreen(
                environment,
                onPostClick = { post, source -> navigator.navigate(ArticleRoute(post.id, source)) },
                onTestClick = { navigator.navigate(TestRoute(it.id)) },
                testRows = rows,
                onSearch = { navigator.navigate(SearchRoute) },
                onCategoryClick = { navigator.navigate(CategoryRoute(it)) },
                onCommentClick = { navigator.navigate(CommentRoute(it)) },
                onSignInRequired = { navigator.navigate(SignInRoute) },
                onNewPost = { navigator.navigate(PostEditorRoute(EditedPost.New)) },
                onNewTest = { type -> navigator.navigate(TestEditorRoute(EditedTest.New(type))) },
                works = screens.authoring.works,
                onEditWork = { navigator.navigate(editorRoute(it)) },
                onWorks = { navigator.navigate(WorksRoute) }
            )
        }
        // Game taps from the home, catalog, calendar and similar screens all push GameRoute, so a
        // game always opens through GameRouteScreen.
        GamesHome -> GamesHomeScreen(
            environment.games,
            GamesHomeNavigation(
                onGameClick = { navigator.navigate(GameRoute(it)) },
                onCatalog = { filter, header -> navigator.navigate(GameCatalogRoute(filter, header)) },
                onCalendar = { month -> navigator.navigate(GameCalendarRoute(month)) },
                onSearch = { navigator.navigate(SearchRoute) }
            )
        )
        // The quiz catalog shares the discovery catalog with search, but it receives only that
        // catalog, not the whole discovery environment.
        QuizzesHome -> QuizCatalogScreen(
            quizzes = environment.quizzes,
            catalog = environment.discovery.catalog,
            onTestClick = { navigator.navigate(TestRoute(it.id)) },
            testRows = rememberTestRows(environment.participation, navigator),
            onSearch = { navigator.navigate(SearchRoute) }
        )
        // NotificationCenterScreen receives the signed-in state along with notifications, and its
        // callbacks are built by notificationsNavigation.
        NotificationsHome -> NotificationCenterScreen(
            screens.notifications,
            screens.signedIn,
            notificationsNavigation(navigator)
        )
        // Subscriptions are reached from notification settings and go back through the shared back
        // action.
        NotificationSettingsRoute -> {
            NotificationSettingsScreen(
                screens.notifications,
                NotificationSettingsNavigation(
                    onBack = back,
                    onSubscriptions = { navigator.navigate(SubscriptionsRoute) }
                )
            )
        }

        SubscriptionsRoute -> {
            // The article host is created inside this branch, so it exists only while the
            // subscriptions screen is composed; openSubscription receives it together with the
            // navigator.
            val articleHost = rememberArticleHost()
            SubscriptionsScreen(
                screens.notifications,
                onBack = back,
                onSubscriptionClick = { openSubscription(navigator, articleHost, it) }
            )
        }

        // The OAuth provider goes into OAuthSignInRoute as its raw value, not as the provider
        // object.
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
            filter = route.filter,
            header = route.header,
            environment = environment.games,
            onBack = back,
            onGameClick = { navigator.navigate(GameRoute(it)) }
        )

        is GameCalendarRoute -> GameCalendarScreen(
            month = route.month,
            environment = environment.games,
            onBack = back,
            onGameClick = { navigator.navigate(GameRoute(it)) }
        )

        is GameSimilarRoute -> GameSimilarScreen(
            slug = route.slug,
            environment = environment.games,
            onBack = back,
            onGameClick = { navigator.navigate(GameRoute(it)) }
        )

        is GameNewsRoute -> GameNewsScreen(
            slug = route.slug,
            environment = environment.games,
            onBack = back,
            onPostClick = { navigator.navigate(ArticleRoute(it.id, ArticleOpenSource.Game)) }
        )

        is TestRoute -> QuizScreen(
            ref = route.ref,
            environment = environment.quizzes,
            navigation = QuizNavigation(
                onBack = back,
                onProfileClick = { navigator.navigate(UserProfileRoute(it)) },
                onTopTab = { navigator.openRoot(TopLevelTab.Quizzes) },
                onCommentThread = { test ->
                    navigator.navigate(CommentThreadRoute(CommentThreadKind.Test, test.id, test.title))
                },
                onEditTest = { navigator.navigate(TestEditorRoute(EditedTest.Server(it.id))) },
                onSignInRequired = { navigator.navigate(SignInRoute) }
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
        // Each article entry point passes its own ArticleOpenSource (Search, Game, Saved), so the
        // opening is attributed to where it came from. Search results give test ids directly,
        // unlike the feed, which passes the test's id field.
        SearchRoute -> SearchScreen(
            environment = environment.discovery,
            navigation = SearchNavigation(
                onBack = back,
                onArticleClick = { navigator.navigate(ArticleRoute(it.id, ArticleOpenSource.Search)) },
                onGameClick = { navigator.navigate(GameRoute(it)) },
                onTestClick = { navigator.navigate(TestRoute(it)) },
                onUserClick = { navigator.navigate(UserProfileRoute(it)) },
                onTagClick = { navigator.navigate(TagRoute(it)) },
                onCategoryClick = { navigator.navigate(CategoryRoute(it)) },
                onTagList = { navigator.navigate(TagListRoute) }
            )
        )

        is CategoryRoute -> TaxonomyRouteScreen(FeedFilter.Category(route.slug), navigator, screens)
        is TagRoute -> TaxonomyRouteScreen(FeedFilter.Tag(route.slug), navigator, screens)
        is SiteLinkRoute -> SiteLinkRouteScreen(route, navigator)
        // The tag lists are passed as a lookup by key, so each lookup reads discovery.tagLists
        // when the screen asks for it.
        TagListRoute -> TagListScreen(
            tags = { environment.discovery.tagLists[it] },
            onBack = back,
            onTagClick = { navigator.navigate(TagRoute(it)) }
        )

        is AuthFlowRoute -> AuthFlowScreen(route, navigator, screens.account, screens.authoring.drafts)
        // The devices screen works on the auth service itself and has no navigation besides back.
        DevicesRoute -> DevicesScreen(screens.account.auth, back)
        // After deletion the result screen is shown with replace, not navigate, so the deletion
        // form is not left under it. The flag passes on whether cleanup failed.
        AccountDeletionRoute -> AccountDeletionScreen(
            service = screens.account.deletion,
            oauth = screens.account.oauth,
            profiles = screens.account.own.profiles,
            onBack = back,
            onDeleted = { navigator.replace(AccountDeletedRoute(cleanupFailed = it)) }
        )

        is AccountDeletedRoute -> AccountDeletedScreen(
            cleanupFailed = route.cleanupFailed,
            onBackToStart = navigator::restartAtStart
        )

        // Legal documents come from the account part of screens, the same source ProfileHome uses.
        LegalDocumentsRoute -> LegalDocumentsScreen(
            environment = screens.account.legal,
            onBack = back
        )

        // Blocking works through the reader's reports environment, not the account, so a sign-in
        // prompt is routed from here.
        BlockedUsersRoute -> BlockedUsersScreen(
            environment = environment.reports.blocks,
            onBack = back,
            onProfileClick = { navigator.navigate(UserProfileRoute(it)) },
            onSignInRequired = { navigator.navigate(SignInRoute) }
        )

        // Profile editing works on the same own-profile environment that ProfileHome and account
        // deletion use.
        ProfileEditRoute -> ProfileEditScreen(
            environment = screens.account.own,
            onBack = back
        )

        // Saved articles are opened by id with the Saved source, so they open through the same
        // ArticleRoute as online ones.
        SavedArticlesRoute -> SavedArticlesScreen(
            environment = environment.offline,
            onBack = back,
            onArticleClick = { navigator.navigate(ArticleRoute(it, ArticleOpenSource.Saved)) }
        )

        // The authoring routes below hand their screens to wrappers that take the navigator, and
        // most receive only the posts or tests part of authoring. Publishing is the exception and
        // gets the whole authoring object.
        WorksRoute -> WorksRouteScreen(screens.authoring.works, navigator)
        is PostEditorRoute -> PostEditorRouteScreen(route, screens.authoring.posts, navigator)
        is PostPublishRoute -> PostPublishRouteScreen(route, screens.authoring, navigator)
        is PostVersionsRoute -> PostVersionsRouteScreen(route, screens.authoring.posts, navigator)
        is PostHistoryRoute -> PostHistoryRouteScreen(route, screens.authoring.posts, navigator)
        is TestEditorRoute -> TestEditorRouteScreen(route, screens.authoring.tests, navigator)
    }
}
