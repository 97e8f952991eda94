package media.respawn.app.ui

import androidx.compose.runtime.Composable
import media.respawn.app.navigation.AppNavigator
import media.respawn.app.navigation.ArticleRoute
import media.respawn.app.navigation.GameCatalogRoute
import media.respawn.app.navigation.GameNewsRoute
import media.respawn.app.navigation.GameRoute
import media.respawn.app.navigation.GameSimilarRoute
import media.respawn.app.navigation.TestRoute
import media.respawn.app.navigation.toRoute
import media.respawn.app.ui.article.ArticleHost
import media.respawn.app.ui.games.GameNavigation
import media.respawn.app.ui.games.GameScreen
import media.respawn.app.ui.notifications.SubscribeButtonStyle
import media.respawn.app.ui.taxonomy.TaxonomyScreen
import media.respawn.shared.analytics.ArticleOpenSource
import media.respawn.shared.api.SubscriptionTypeId
import media.respawn.shared.api.models.Subscription
import media.respawn.shared.subscriptions.SubscriptionTarget
import media.respawn.shared.taxonomy.FeedFilter

private fun openHostSubscription(navigator: AppNavigator, host: ArticleHost, subscription: Subscription) {
    // The bound reference captures this host instance.
    openSubscription(subscription, navigator, host::openInBrowser)
}

// -- Taxonomy routes ---------------------------------------------------------

/** A taxonomy screen (category or tag) with a follow button for that term. */
@Composable
private fun TaxonomyRouteScreen(filter: FeedFilter, navigator: AppNavigator, screens: SessionScreens) {
    // This when has no else branch, so adding another FeedFilter subtype stops compilation here
    // until it is mapped to a subscription type.
    val known = when (filter) {
        is FeedFilter.Category -> SubscriptionTypeId.Category
        is FeedFilter.Tag -> SubscriptionTypeId.Tag
    }
    // The follow button pairs the id TaxonomyScreen passes with the type chosen above, so a tag
    // page never subscribes to a category of the same id.
    TaxonomyScreen(
        filter = filter,
        reader = screens.reader,
        onBack = { navigator.goBack() },
        onOpenArticle = { post -> navigator.navigate(ArticleRoute(post.id, ArticleOpenSource.Taxonomy)) },
        onOpenTest = { card -> navigator.navigate(TestRoute(card.id)) },
        testRows = rememberTestRows(screens.reader.participation, navigator),
        subscribeButton = { id ->
            SubscribeHere(SubscriptionTarget(known, id), SubscribeButtonStyle.Taxonomy, navigator, screens)
        },
    )
}

// -- Game routes ------------------------------------------------------------

/** One game's page; site links inside it are resolved to routes here. */
@Composable
private fun GameRouteScreen(route: GameRoute, navigator: AppNavigator, screens: SessionScreens) {
    // onOpenEntry throws IllegalStateException, with the destination in the message, when toRoute
    // returns null, so a site link with no matching screen fails loudly instead of being dropped.
    // Articles reached from this page, directly or through a link, are tagged
    // ArticleOpenSource.Game.
    GameScreen(
        slug = route.slug,
        games = screens.reader.games,
        navigation = GameNavigation(
            onBack = { navigator.goBack() },
            onOpenGame = { slug -> navigator.navigate(GameRoute(slug)) },
            onOpenCatalog = { kind, id -> navigator.navigate(GameCatalogRoute(kind, id)) },
            onOpenSimilar = { slug -> navigator.navigate(GameSimilarRoute(slug)) },
            onOpenNews = { slug -> navigator.navigate(GameNewsRoute(slug)) },
            onOpenArticle = { post -> navigator.navigate(ArticleRoute(post.id, ArticleOpenSource.Game)) },
            onOpenEntry = { destination ->
                navigator.navigate(
                    checkNotNull(destination.toRoute(ArticleOpenSource.Game)) {
                        "$destination has no screen"
                    },
                )
            },
        ),
        subscribeButton = { slug, modifier ->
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
