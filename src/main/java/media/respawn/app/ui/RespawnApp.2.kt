package media.respawn.app.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.consumeWindowInsets
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.statusBars
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.key
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation3.runtime.NavEntry
import androidx.navigation3.runtime.rememberDecoratedNavEntries
import androidx.navigation3.runtime.rememberSaveableStateHolderNavEntryDecorator
import androidx.navigation3.ui.NavDisplay
import media.respawn.app.R
import media.respawn.app.navigation.AppNavigator
import media.respawn.app.navigation.AppRoute
import media.respawn.app.navigation.ArticleRoute
import media.respawn.app.navigation.AuthoringEnvironment
import media.respawn.app.navigation.EditorRoute
import media.respawn.app.navigation.TopLevelTab
import media.respawn.app.ui.account.AccountEnvironment
import media.respawn.app.ui.article.ReaderEnvironment
import media.respawn.app.ui.components.RespawnBanner
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.notifications.NotificationsEnvironment
import media.respawn.app.ui.theme.RespawnTheme

@Composable
private fun RespawnAppBottomBarSlot(
    navigator: AppNavigator,
    unreadCount: State<Int?>,
    isOnline: Boolean,
) {
    // Editor is the one route that swallows the bottom bar.
    if (navigator.top !is EditorRoute) {
        // The remembered bound reference keeps onSelectTab the same instance while the navigator
        // is unchanged.
        val select = remember(navigator) { navigator::selectTab }
        // The count is passed on only when isOnline is set.
        val count = unreadCount.value.takeIf { isOnline }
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
    accountEnvironment: AccountEnvironment?,
    readerEnvironment: ReaderEnvironment?,
    notificationsEnvironment: NotificationsEnvironment?,
    authoringEnvironment: AuthoringEnvironment?,
    authState: State<AuthState>,
    navigator: AppNavigator,
    isOffline: Boolean,
    contentPadding: PaddingValues,
) {
    // Reading authState.value here makes the shell recompose when auth changes. The new session
    // then rebuilds every tab's entries, because their remember is keyed on it.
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
    // Entries are built for every tab, not only the visible ones. The key(tab) call ties each
    // tab's remembered slots to that tab rather than to its position in the loop.
    val entriesByTab =
        tabs.associateWith { tab ->
            key(tab) { rememberTabEntries(tab, navigator, session) }
        }

    // The banner sits above the content, so it pads for the status bar itself
    Column(Modifier.padding(contentPadding).consumeWindowInsets(contentPadding)) {
        // When the banner is shown, NavDisplay consumes the status bar insets below it, so they
        // are not padded twice.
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
        // The visible tabs are concatenated in order. getValue never throws here, because
        // entriesByTab holds every TopLevelTab.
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
    // The remembered list keeps the same decorator list instance across recompositions for one
    // holder.
    val decorators = remember(holder) { listOf(holder) }
    val backStack = navigator.backStack(tab)

    // Rebuilt when the back stack or the session changes
    val entries =
        remember(backStack, session) {
            backStack.mapIndexed { index, route ->
                // Article routes key on the start of their chain
                val chord = (route as? ArticleRoute)?.let { "ArticleChain(${it.chainStart})" } ?: route
                NavEntry(
                    key = route,
                    contentKey = "${tab.name}/$index/$chord",
                    content = { RouteScreen(it, navigator, session) },
                )
            }
        }
    return rememberDecoratedNavEntries(entries, decorators)
}
