/*
 * Shows the empty/error state and banner components in static previews, each group stacked inside
 * PreviewSurface. Every action gets an empty onClick lambda, so buttons render but do nothing. All
 * text comes from string resources, so the previews show the app's localized copy.
 */
package media.respawn.app.ui.components

import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.tooling.preview.Preview

import media.respawn.app.R
import media.respawn.app.ui.icons.RespawnIcons

@Preview
@Composable
private fun EmptyStatesPreview() {
    PreviewSurface {
        // Baseline state: no tone or code is passed, and the action gives only a label and a click
        // handler.
        EmptyState(
            icon = RespawnIcons.bookmark,
            title = stringResource(R.string.empty_bookmarks_title),
            body = stringResource(R.string.empty_bookmarks_body),
            primaryAction = StateAction(stringResource(R.string.action_open_feed), {}),
        )
        // Covers what the first state leaves at default: Danger tone, a primary button with a
        // leading icon, and a diagnostic line formatted from error_code with 503.
        EmptyState(
            icon = RespawnIcons.alert,
            title = stringResource(R.string.error_feed_title),
            body = stringResource(R.string.error_server_body),
            tone = StateTone.Danger,
            primaryAction = StateAction(
                label = stringResource(R.string.action_retry),
                onClick = {},
                variant = ButtonVariant.Primary,
                icon = RespawnIcons.refresh,
            ),
            code = stringResource(R.string.error_code, 503),
        )
    }
}

@Preview
@Composable
private fun OfflineBannersPreview() {
    PreviewSurface {
        // Positional StateAction arguments follow the named order used above: label, onClick, then
        // variant. This banner has no title, so only its one-line text shows.
        RespawnBanner(
            text = stringResource(R.string.offline_banner),
            icon = RespawnIcons.wifiOff,
            tone = StateTone.Muted,
            actions = listOf(StateAction(stringResource(R.string.action_refresh), {}, ButtonVariant.Text)),
        )
        // Adds a title, plus an icon on the action, giving the error state above in banner form.
        RespawnBanner(
            title = stringResource(R.string.error_feed_title),
            text = stringResource(R.string.error_check_connection),
            icon = RespawnIcons.alert,
            tone = StateTone.Danger,
            actions = listOf(
                StateAction(
                    stringResource(R.string.action_retry),
                    {},
                    ButtonVariant.Text,
                    RespawnIcons.refresh,
                ),
            ),
        )
        // Passes no actions, so this banner shows text with no buttons.
        RespawnBanner(
            title = stringResource(R.string.post_review_title),
            text = stringResource(R.string.post_review_body),
            icon = RespawnIcons.bell,
            tone = StateTone.Warning,
        )
    }
}
