package media.respawn.app.ui

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import media.respawn.app.navigation.AppNavigator
import media.respawn.app.navigation.ArticleRoute
import media.respawn.app.navigation.CommentRoute
import media.respawn.app.navigation.SignInRoute
import media.respawn.app.navigation.TestRoute
import media.respawn.app.navigation.UserProfileRoute
import media.respawn.app.ui.notifications.SubscribeAction
import media.respawn.app.ui.notifications.SubscribeButtonStyle
import media.respawn.app.ui.profile.ProfileNavigation
import media.respawn.app.ui.profile.PublicProfileScreen
import media.respawn.shared.analytics.ArticleOpenSource
import media.respawn.shared.api.SubscriptionTypeId
import media.respawn.shared.subscriptions.SubscriptionTarget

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

@Composable
private fun ProfileRouteScreen(route: UserProfileRoute, navigator: AppNavigator, screens: SessionScreens) {
    // ProfileNavigation arguments are passed by position, so their order must follow its
    // parameters. Posts open with ArticleOpenSource.Profile, which tags the article open as coming
    // from a profile.
    PublicProfileScreen(
        username = route.username,
        profiles = screens.reader.profiles,
        navigation = ProfileNavigation(
            navigator::goBack,
            { post -> navigator.navigate(ArticleRoute(post.id, ArticleOpenSource.Profile)) },
            { test -> navigator.navigate(TestRoute(test.id)) },
            { comment -> navigator.navigate(CommentRoute(comment.id)) },
            { navigator.navigate(SignInRoute) },
        ),
        tests = rememberTestRows(screens.reader.participation, navigator),
        // No subscribe button on the user's own profile.
        authorBell = { userId ->
            if (userId != screens.ownUserId) {
                // No modifier is passed here, so the bell takes the default Modifier, unlike the
                // game slot, which forwards the caller's modifier.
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
    // SubscribeAction decides when onSignIn fires; this wrapper only binds navigation and session
    // state, so every subscribe target sends signed-out users to the same SignInRoute.
    SubscribeAction(
        target = target,
        notifications = screens.notifications,
        signedIn = screens.signedIn,
        style = style,
        onSignIn = { navigator.navigate(SignInRoute) },
        modifier = modifier,
    )
}
