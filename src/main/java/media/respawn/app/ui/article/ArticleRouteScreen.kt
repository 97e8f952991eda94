package media.respawn.app.ui.article

import androidx.activity.compose.BackHandler
import androidx.compose.animation.AnimatedContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveableStateHolder
import androidx.compose.runtime.saveable.rememberSerializable
import kotlinx.serialization.builtins.ListSerializer
import media.respawn.app.navigation.AppNavigator
import media.respawn.app.navigation.ArticleRoute
import media.respawn.app.navigation.CategoryRoute
import media.respawn.app.navigation.CommentThreadKind
import media.respawn.app.navigation.CommentThreadRoute
import media.respawn.app.navigation.EditedPost
import media.respawn.app.navigation.PostEditorRoute
import media.respawn.app.navigation.SignInRoute
import media.respawn.app.navigation.TagRoute
import media.respawn.app.navigation.TestRoute
import media.respawn.app.navigation.TopLevelTab
import media.respawn.app.navigation.UserProfileRoute
import media.respawn.app.navigation.toRoute
import media.respawn.app.ui.rememberTestRows
import media.respawn.app.ui.sharedAxisX

/**
 * Shows an article route. The saved state of the screens along the article chain is kept per chain screen,
 * so going back restores an earlier screen; the number of kept screens is capped at [KEPT_CHAIN_SCREENS].
 * Moving to a shallower screen slides backward, any other move slides forward.
 */
@Composable
fun ArticleRouteScreen(
    route: ArticleRoute,
    reader: ReaderEnvironment,
    navigator: AppNavigator,
) {
    // Back goes to the previous screen while there is one in the chain.
    BackHandler(enabled = route.previous != null) { navigator.goBack() }

    // Holds saved state per chain screen, outside of AnimatedContent.
    val holder = rememberSaveableStateHolder()
    val current = ChainScreen.of(route)
    // Only the chain screens' identities are saved.
    val kept = rememberSerializable(stateSerializer = ListSerializer(ChainScreen.serializer())) {
        // Used only when nothing was saved; otherwise the list comes back from saved state.
        mutableStateOf(listOf(current))
    }
    // Runs after each committed composition, so the kept list and removed states follow the route
    // actually shown.
    SideEffect {
        // kept is never empty and ends with the screen shown last, since keptChainScreens always
        // appends current; recompositions on the same screen skip the work.
        if (kept.value.last() != current) {
            // Example: kept depths 0, 1, 2, 3 and a new screen at depth 2 give 0, 1, new. Kept
            // depths 0 to 7 and a new one at depth 8 give nine entries, and the cap drops depth 0.
            val next = keptChainScreens(kept.value, current)
            // Forget the saved state of screens that drop out of the kept chain.
            for (screen in kept.value - next.toSet()) holder.removeState(screen.key)
            // Written only after the loop, which reads the old list to find the dropped screens.
            kept.value = next
        }
    }

    // Content is keyed by the chain screen, so hops between screens of equal depth still animate.
    val forward = sharedAxisX<ArticleRoute>(forward = true)
    val backward = sharedAxisX<ArticleRoute>(forward = false)
    AnimatedContent(
        targetState = route,
        transitionSpec = {
            if (ChainScreen.of(targetState).depth < ChainScreen.of(initialState).depth) backward(this)
            else forward(this)
        },
        label = "article chain",
        contentKey = { ChainScreen.of(it).key },
    ) { target ->
        holder.SaveableStateProvider(ChainScreen.of(target).key) {
            // Keyed the same as removeState, so a dropped screen shown again starts from fresh
            // saved state.
            ChainArticle(target, reader, navigator)
        }
    }
}

@Composable
private fun ChainArticle(
    route: ArticleRoute,
    environment: ReaderEnvironment,
    navigator: AppNavigator,
) {
    val host = rememberArticleHost()
    // A block link whose destination has no route throws instead of navigating.
    ArticleScreen(
        ref = route.ref,
        trail = route.chain?.trail,
        reader = environment,
        environment = { article ->
            blockEnvironmentOf(article.url, host) { destination, source ->
                navigator.navigate(
                    destination.toRoute(source) ?: error("$destination has no screen"),
                )
            }
        },
        onBack = { navigator.goBack() },
        onShare = { article -> host.share(article.title, article.url) },
        onOpenOnSite = { article -> host.openInBrowser(article.url) },
        onEdit = { article -> navigator.navigate(PostEditorRoute(EditedPost.Server(article.id))) },
        onOpenFeed = { navigator.selectTab(TopLevelTab.Feed) },
        onOpenAuthor = { handle -> navigator.navigate(UserProfileRoute(handle)) },
        onOpenCategory = { slug -> navigator.navigate(CategoryRoute(slug)) },
        onOpenTag = { slug -> navigator.navigate(TagRoute(slug)) },
        onOpenComments = { card ->
            navigator.navigate(CommentThreadRoute(CommentThreadKind.Post, card.id, card.title))
        },
        onOpenNext = navigator::openNextArticle,
        onOpenTest = { card -> navigator.navigate(TestRoute(card.id)) },
        testRows = rememberTestRows(environment.participation, navigator),
        onSignIn = { navigator.navigate(SignInRoute) },
    )
}

/**
 * How many chain screens are kept, the current one included.
 */
internal const val KEPT_CHAIN_SCREENS = 8

/**
 * The screens to keep once [current] is shown: the kept screens shallower than [current], then [current],
 * capped at the last [KEPT_CHAIN_SCREENS].
 */
internal fun keptChainScreens(kept: List<ChainScreen>, current: ChainScreen): List<ChainScreen> =
    (kept.filter { it.depth < current.depth } + current).takeLast(KEPT_CHAIN_SCREENS)
