package media.respawn.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import media.respawn.app.navigation.AppNavigator
import media.respawn.app.navigation.ArticleRoute
import media.respawn.app.navigation.CategoryRoute
import media.respawn.app.navigation.CommentRoute
import media.respawn.app.navigation.CommentThreadKind
import media.respawn.app.navigation.CommentThreadRoute
import media.respawn.app.navigation.DetailRoute
import media.respawn.app.navigation.GameRoute
import media.respawn.app.navigation.NotificationSettingsRoute
import media.respawn.app.navigation.SignInRoute
import media.respawn.app.navigation.TagRoute
import media.respawn.app.navigation.TestRoute
import media.respawn.app.navigation.UserProfileRoute
import media.respawn.app.navigation.pageRoute
import media.respawn.app.navigation.toRoute
import media.respawn.app.ui.article.rememberArticleHost
import media.respawn.app.ui.comments.CommentsNavigation
import media.respawn.app.ui.notifications.NotificationsNavigation
import media.respawn.app.ui.participation.ParticipationTestRows
import media.respawn.app.ui.participation.TestRows
import media.respawn.shared.analytics.ArticleOpenSource
import media.respawn.shared.api.NotificationTargetKindId
import media.respawn.shared.api.SubscriptionTypeId
import media.respawn.shared.api.getKindId
import media.respawn.shared.api.getTypeId
import media.respawn.shared.api.models.NotificationTarget
import media.respawn.shared.api.models.Subscription
import media.respawn.shared.article.SiteDestination
import media.respawn.shared.article.SiteLinks
import media.respawn.shared.participation.Participation

/**
 * Builds the notifications screen's navigation callbacks: sign-in, notification settings, and opening a
 * notification's target.
 */
@Composable
private fun notificationsNavigation(navigator: AppNavigator): NotificationsNavigation {
    // The article host supplies the browser fallback for targets that don't resolve to an in-app route.
    val host = rememberArticleHost()
    // This is not wrapped in remember, so each recomposition builds a new instance whose callbacks
    // use the host from that pass.
    return NotificationsNavigation(
        onSignIn = { navigator.navigate(SignInRoute) },
        onSettings = { navigator.navigate(NotificationSettingsRoute) },
        onTarget = { target ->
            openNotificationTarget(target, navigator, ArticleOpenSource.Notifications, host::openInBrowser)
        },
    )
}

/**
 * Builds the comments screen's navigation callbacks: back, user profile, external links and sign-in.
 */
@Composable
private fun commentsNavigation(navigator: AppNavigator): CommentsNavigation {
    // host::openInBrowser is bound to this host instance, so links open through the host
    // remembered in this composition.
    val host = rememberArticleHost()
    return CommentsNavigation(
        onBack = { navigator.goBack() },
        onUserClick = { handle -> navigator.navigate(UserProfileRoute(handle)) },
        onOpenInBrowser = host::openInBrowser,
        onSignIn = { navigator.navigate(SignInRoute) },
    )
}

/**
 * The test-page answer rows, remembered per [participation] and [navigator] so the closures always capture the
 * current navigator.
 */
@Composable
fun rememberTestRows(participation: Participation, navigator: AppNavigator): TestRows = remember(participation, navigator) {
    // Keying on participation as well means a different participation rebuilds the rows instead of
    // keeping callbacks bound to the old one.
    ParticipationTestRows(
        participation = participation,
        onSignIn = { navigator.navigate(SignInRoute) },
        // Opens the test's comment thread.
        onOpenThread = { id, title -> navigator.navigate(CommentThreadRoute(CommentThreadKind.Test, id, title)) },
    )
}

/**
 * Routes a delivered [NotificationTarget] by branching on its typed [getKindId]. Kinds this build doesn't model
 * fall back to the target's url.
 */
fun openNotificationTarget(
    target: NotificationTarget,
    navigator: AppNavigator,
    source: ArticleOpenSource,
    openInBrowser: (url: String) -> Unit,
) {
    // Unknown is matched by type with `is`, unlike the other kinds, so the url fallback covers
    // every unmodelled kind.
    when (target.getKindId()) {
        // Only the article route takes the open source, so analytics attribution applies to posts
        // and comment pages, not to tests or profiles.
        NotificationTargetKindId.Post -> navigator.navigate(ArticleRoute(target.ref, source))
        // The optional page pre-pages the comment dialog; null leaves it to resolve the page itself.
        NotificationTargetKindId.Comment -> navigator.navigate(CommentRoute(target.ref), commentPageOf(target, source))
        NotificationTargetKindId.Test -> navigator.navigate(TestRoute(target.ref))
        // For profile targets, ref is used as the UserProfileRoute argument, the same value
        // comment author clicks pass as a handle.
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
        ?.let { pageRoute(it, source) }

/**
 * Routes a followed [Subscription] by branching on its typed [getTypeId]. A recognized type's `ref` is the id;
 * unknown types fall back to the subscription's url.
 */
fun openSubscription(
    subscription: Subscription,
    navigator: AppNavigator,
    openInBrowser: (url: String) -> Unit,
) {
    // Unknown types carry no usable ref here, so only the url can send them anywhere.
    when (subscription.getTypeId()) {
        // For authors, ref is passed as a profile handle, so it must be the value UserProfileRoute
        // expects, not a numeric id of another kind.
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
    // A null from either resolve or toRoute skips navigation, and the url then goes to
    // openInBrowser instead. Site URLs that the resolver maps but that have no in-app route
    // therefore still open externally.
    SiteLinks.resolve(url, url)
        ?.let { toRoute(it, source) }
        ?.let(navigator::navigate)
        ?: openInBrowser(url)
}
