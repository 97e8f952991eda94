/*
 * Draws the bottom navigation bar from the TopLevelTab entries in declaration order, mapping each
 * tab to a label string and an icon through the two private extension properties at the end.
 * Selection is only displayed here: a click reports the tab to onSelectTab, and the caller must
 * pass it back as currentTab for the highlight to move. Only the Notifications item can carry a
 * count badge, and that count also goes into the item's content description.
 */
package media.respawn.app.ui

import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.pluralStringResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import media.respawn.app.R
import media.respawn.app.navigation.TopLevelTab
import media.respawn.app.ui.components.CountBadge
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnTheme

/**
 * The app's bottom bar: one item per [TopLevelTab], [currentTab] selected. The notifications tab
 * carries the unread badge while [unreadCount] is known and above zero.
 */
@Composable
fun RespawnBottomBar(
    currentTab: TopLevelTab,
    onSelectTab: (TopLevelTab) -> Unit,
    unreadCount: Int?,
    modifier: Modifier = Modifier,
) {
    NavigationBar(modifier = modifier, containerColor = RespawnTheme.colors.card) {
        // For unreadCount 3 only the Notifications item gets badge 3 and a plural description; 0
        // or null gives no item a badge, so no description is built either.
        TopLevelTab.entries.forEach { tab ->
            val badge = unreadCount?.takeIf { tab == TopLevelTab.Notifications && it > 0 }
            // The badge itself is hidden from accessibility; the tab says the count instead.
            val description = badge?.let { pluralStringResource(R.plurals.notifications_tab_unread, it, it) }
            // A transparent indicator means a selected tab shows only through the primary icon and
            // text colors.
            NavigationBarItem(
                selected = tab == currentTab,
                onClick = { onSelectTab(tab) },
                icon = {
                    BadgedBox(badge = { if (badge != null) CountBadge(badge) }) {
                        // Null because the label below already names the tab for accessibility.
                        Icon(tab.icon, contentDescription = null)
                    }
                },
                label = { Text(stringResource(tab.label)) },
                modifier = if (description != null) Modifier.semantics { contentDescription = description } else Modifier,
                colors = NavigationBarItemDefaults.colors(
                    selectedIconColor = RespawnTheme.colors.primary,
                    selectedTextColor = RespawnTheme.colors.primary,
                    unselectedIconColor = RespawnTheme.colors.textMuted,
                    unselectedTextColor = RespawnTheme.colors.textMuted,
                    indicatorColor = Color.Transparent,
                ),
            )
        }
    }
}

/**
 * The when has no else branch, so adding a TopLevelTab entry stops compilation until it gets a
 * label here and an icon below.
 */
private val TopLevelTab.label: Int
    get() = when (this) {
        TopLevelTab.Feed -> R.string.tab_feed
        TopLevelTab.Games -> R.string.tab_games
        TopLevelTab.Quizzes -> R.string.tab_quizzes
        TopLevelTab.Notifications -> R.string.tab_notifications
        TopLevelTab.Profile -> R.string.tab_profile
    }

private val TopLevelTab.icon: ImageVector
    get() = when (this) {
        TopLevelTab.Feed -> RespawnIcons.news
        TopLevelTab.Games -> RespawnIcons.gamepad
        TopLevelTab.Quizzes -> RespawnIcons.quiz
        TopLevelTab.Notifications -> RespawnIcons.bell
        TopLevelTab.Profile -> RespawnIcons.user
    }
