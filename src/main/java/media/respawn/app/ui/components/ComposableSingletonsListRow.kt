/*
 * Object-level composable lambdas that render a fixed column of sample ListRow entries.
 * revokeSessionButton is declared first so that listRowsPreviewContent can pass it by reference
 * into a row's trailing slot. Titles come from string resources. Supporting text and values are
 * literal sample data. Every click handler is an empty lambda, so nothing in this content changes
 * state.
 */
package media.respawn.app.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import media.respawn.app.R
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnTheme

// Preview content for ListRow: session, navigation and destructive rows.
@Suppress("ktlint")
object ComposableSingletonsListRow {
    /**
     * A small text-variant button labelled with the revoke string. Its onClick is empty, so
     * pressing it inside the session row has no effect.
     */
    val revokeSessionButton: (@Composable () -> Unit) = {
        RespawnButton(
            text = stringResource(R.string.sessions_revoke),
            onClick = {},
            variant = ButtonVariant.Text,
            size = ButtonSize.Small,
        )
    }
    /**
     * The width is fixed at 360dp and the theme background is painted behind the rows, so they
     * render at a phone-like width on the app's own surface colour.
     */
    val listRowsPreviewContent: (@Composable () -> Unit) = {
        Column(
            modifier = Modifier.width(360.dp).background(RespawnTheme.colors.background),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            // The only row that omits dividerAbove; each row below sets it to true.
            ListRow(
                title = stringResource(R.string.sessions_this_device),
                supportingText = "Respawn Android 1.4.0 · 29 сентября",
                leadingIcon = RespawnIcons.smartphone,
            )
            // The only row with a trailing slot, filled by revokeSessionButton.
            ListRow(
                title = "Chrome, Windows",
                supportingText = "Вход 20 сентября",
                leadingIcon = RespawnIcons.smartphone,
                dividerAbove = true,
                trailing = revokeSessionButton,
            )
            // The only row that combines a value, a chevron and an onClick. The value is the
            // literal string "3", not a computed count.
            ListRow(
                title = stringResource(R.string.profile_devices),
                value = "3",
                leadingIcon = RespawnIcons.lock,
                showChevron = true,
                dividerAbove = true,
                onClick = {},
            )
            // danger = true, with no value, chevron or supporting text, sets this sign-out row
            // apart as the destructive action.
            ListRow(
                title = stringResource(R.string.profile_sign_out),
                leadingIcon = RespawnIcons.logOut,
                danger = true,
                dividerAbove = true,
                onClick = {},
            )
        }
    }
}
