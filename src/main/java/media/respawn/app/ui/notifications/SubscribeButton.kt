package media.respawn.app.ui.notifications

import android.widget.Toast
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonSize
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.RespawnButton
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.shared.subscriptions.SubscriptionStatus
import media.respawn.shared.subscriptions.SubscriptionTarget

/**
 * The subscribe button for [target], in the given [style].
 *
 * Signed out it invites the reader to sign in; signed in it follows and toggles the reader's
 * subscription.
 */
@Composable
fun SubscribeAction(
    target: SubscriptionTarget,
    environment: NotificationsEnvironment,
    signedIn: Boolean,
    style: SubscribeButtonStyle,
    onSignIn: () -> Unit,
    modifier: Modifier = Modifier,
) {
    if (!signedIn) {
        SubscribeButton(
            state = SubscribeButtonState.Guest,
            style = style,
            onClick = onSignIn,
            modifier = modifier,
        )
        // Guests never request a subscription status.
        return
    }
    val subscriptions = environment.subscriptions
    // Keyed on both, so recomposition reuses the same status flow and a new target or store starts
    // a fresh one.
    val status = remember(subscriptions, target) { subscriptions.status(target) }
        .collectAsState()
    val current = status.value
    // A failed write is shown once as a toast and then dismissed.
    val failure = (current as? SubscriptionStatus.Known)?.failure
    val context = LocalContext.current
    // Keyed on the failure itself: each new failure toasts once, and dismissing it clears the key
    // so recomposition does not repeat the toast.
    LaunchedEffect(failure) {
        if (failure != null) {
            Toast.makeText(context, R.string.subscribe_failed, Toast.LENGTH_SHORT).show()
            subscriptions.dismissFailure(target)
        }
    }
    SubscribeButton(
        state = SubscribeButtonState.Reader(current),
        style = style,
        onClick = {
            when (val value = status.value) {
                is SubscriptionStatus.Known -> subscriptions.set(target, !value.subscribed)
                // Tapping a failed button asks for the status again.
                is SubscriptionStatus.Failed -> subscriptions.status(target)
                // Taps while loading do nothing; the button is disabled then anyway.
                SubscriptionStatus.Loading -> Unit
            }
        },
        modifier = modifier,
    )
}

/**
 * The subscribe button itself: its words, icon and weight follow [style] and [state].
 */
@Composable
fun SubscribeButton(
    state: SubscribeButtonState,
    style: SubscribeButtonStyle,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
) {
    // A guest has no status, so it counts as not subscribed, stays enabled and never shows
    // loading.
    val status = (state as? SubscribeButtonState.Reader)?.status
    val subscribed = status is SubscriptionStatus.Known && status.subscribed
    // Games get their own wording and a bell.
    val label = stringResource(
        if (style == SubscribeButtonStyle.Game) R.string.subscribe_game else R.string.subscribe,
    )
    val baseIcon = when (style) {
        SubscribeButtonStyle.Game -> RespawnIcons.bell
        SubscribeButtonStyle.Profile,
        SubscribeButtonStyle.Taxonomy,
        SubscribeButtonStyle.Row,
        -> RespawnIcons.plus
    }
    // Taxonomy and row buttons keep their own width; the others fill the available width.
    val widen = style != SubscribeButtonStyle.Taxonomy && style != SubscribeButtonStyle.Row
    var modifier = if (widen) modifier.fillMaxWidth() else modifier
    // A failed status is announced to screen readers.
    val failedDescription = stringResource(R.string.subscribe_status_failed)
    if (status is SubscriptionStatus.Failed) {
        modifier = modifier.semantics { stateDescription = failedDescription }
    }
    RespawnButton(
        text = if (subscribed) stringResource(R.string.subscribed) else label,
        onClick = onClick,
        modifier = modifier,
        variant = if (subscribed) ButtonVariant.Tonal else ButtonVariant.Primary,
        size = if (style == SubscribeButtonStyle.Row) ButtonSize.Small else ButtonSize.Medium,
        leadingIcon = when {
            // Row buttons never show an icon, not even the check when subscribed.
            style == SubscribeButtonStyle.Row -> null
            subscribed -> RespawnIcons.check
            else -> baseIcon
        },
        enabled = status != SubscriptionStatus.Loading,
        loading = status == SubscriptionStatus.Loading,
    )
}
