package media.respawn.app.ui.feed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.EmptyState
import media.respawn.app.ui.components.StateAction
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.participation.TestRows
import media.respawn.app.ui.search.SearchIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.shared.api.models.FeedTestSlot
import media.respawn.shared.api.models.PostCard
import media.respawn.shared.feed.FeedEntry
import media.respawn.shared.feed.FeedState

// Scrollable empty-feed placeholder: an optional header, then either the custom
// content or the default "empty feed" state with the given body text.
@Composable
private fun EmptyFeed(
    body: String,
    header: (@Composable () -> Unit)?,
    content: (@Composable () -> Unit)?,
) {
    // fillMaxSize sits before verticalScroll so the viewport fills the parent while the content
    // scrolls inside it. Padding comes after the scroll, so the gutter scrolls with the content.
    Column(
        modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState())
            .padding(horizontal = RespawnSpacing.gutter),
        verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
    ) {
        // The header appears above both the custom content and the default state.
        header?.invoke()
        // Custom content replaces the default state entirely, and body is then not shown.
        if (content != null) {
            content()
        } else {
            EmptyState(
                icon = RespawnIcons.news, title = stringResource(R.string.feed_empty_title),
                body = body,
            )
        }
    }
}

/**
 * Following tab: a sign-in prompt when signed out, otherwise the shared feed pane.
 */
@Composable
private fun FollowingPane(
    state: FeedState, listState: LazyListState, signedIn: Boolean,
    onRefresh: () -> Unit, onLoadMore: () -> Unit, onRetry: () -> Unit,
    onOpenPost: (PostCard) -> Unit, onOpenTest: (FeedTestSlot) -> Unit, testRows: TestRows,
    onShown: (FeedEntry) -> Unit, onOpenSearch: () -> Unit, onSignIn: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // Signed out: there is no personal feed to show, so point the user at sign-in.
    if (!signedIn) {
        // Same scrolling layout as EmptyFeed, but it takes the caller's modifier.
        Column(
            modifier = modifier.fillMaxSize().verticalScroll(rememberScrollState())
                .padding(horizontal = RespawnSpacing.gutter),
            verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start,
        ) {
            // The "following-guest" tag tells this state apart from the signed-in
            // "following-empty" one.
            EmptyState(
                icon = RespawnIcons.users,
                title = stringResource(R.string.feed_following_guest_title),
                modifier = Modifier.testTag("following-guest"),
                body = stringResource(R.string.feed_following_guest_body),
                action = StateAction(stringResource(R.string.action_sign_in), onSignIn, ButtonVariant.Primary),
            )
        }
        // Returning here keeps FeedPane out of composition for guests, so state, listState and the
        // feed callbacks go unused until the user signs in.
        return
    }
    // Signed in: the regular feed pane, with a "find people" empty state when
    // nothing is followed yet.
    FeedPane(
        state, listState, null,
        stringResource(R.string.feed_following_empty_body),
        onRefresh, onLoadMore, onRetry,
        onOpenPost, onOpenTest, testRows,
        onShown, modifier, false,
        emptyBody = {
            EmptyState(
                icon = RespawnIcons.users,
                title = stringResource(R.string.feed_following_empty_title),
                modifier = Modifier.testTag("following-empty"),
                body = stringResource(R.string.feed_following_empty_body),
                action = StateAction(
                    stringResource(R.string.feed_following_find), onOpenSearch, icon = SearchIcons.search,
                ),
            )
        },
    )
}
