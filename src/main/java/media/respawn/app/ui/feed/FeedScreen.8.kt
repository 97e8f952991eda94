package media.respawn.app.ui.feed

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import media.respawn.app.R
import media.respawn.app.ui.components.ButtonVariant
import media.respawn.app.ui.components.EmptyState
import media.respawn.app.ui.components.PostCardSkeleton
import media.respawn.app.ui.components.PostRowSkeleton
import media.respawn.app.ui.components.SkeletonBlock
import media.respawn.app.ui.components.SkeletonContainer
import media.respawn.app.ui.components.StateAction
import media.respawn.app.ui.components.StateTone
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.shared.net.ApiResult

/**
 * Placeholder for the feed while it loads: optional header, then an optional 300dp hero block, one
 * post card and two post rows.
 */
@Composable
private fun FeedSkeleton(header: (@Composable () -> Unit)?, withHero: Boolean) {
    Column(
        Modifier.fillMaxSize().clipToBounds()
            .padding(horizontal = RespawnSpacing.gutter),
        verticalArrangement = Arrangement.Top,
    ) {
        // The header comes first here and in FirstPageFailed, with the same gutter padding, so it
        // sits in the same place in both states.
        header?.invoke()
        // The unbounded wrapContentHeight lets the placeholders keep their full height even when
        // they are taller than the screen. The clipToBounds on the column then crops the overflow
        // instead of squeezing the blocks.
        SkeletonContainer(
            stringResource(R.string.loading_feed),
            Modifier.padding(top = RespawnSpacing.s3)
                .wrapContentHeight(Alignment.Top, unbounded = true),
        ) {
            if (withHero) {
                SkeletonBlock(
                    Modifier
                        .fillMaxWidth()
                        .height(300.dp),
                    MaterialTheme.shapes.large,
                )
            }
            PostCardSkeleton()
            PostRowSkeleton()
            PostRowSkeleton()
        }
    }
}

/** Load failed with nothing to show: icon, title, body, status code and retry.
 *  NetworkFailure asks to check the connection; Error and ProtocolViolation report
 *  a server problem together with their status code. */
@Composable
private fun FirstPageFailed(
    failure: ApiResult.Failure,
    header: (@Composable () -> Unit)?,
    onRetry: () -> Unit,
) {
    // One retry action is shared by every failure branch, so the button looks and behaves the same
    // whatever the cause.
    val retry = StateAction(
        label = stringResource(R.string.action_retry),
        onClick = onRetry,
        variant = ButtonVariant.Primary,
        icon = RespawnIcons.refresh,
    )
    // Scrolling keeps the retry button reachable when the header plus the error state are taller
    // than the screen.
    Column(
        Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = RespawnSpacing.gutter),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        header?.invoke()
        when (failure) {
            is ApiResult.NetworkFailure -> EmptyState(
                glyph = RespawnIcons.wifiOff,
                title = stringResource(R.string.error_feed_title),
                body = stringResource(R.string.error_check_connection),
                tone = StateTone.Muted,
                action = retry,
                bodyAsRole = true,
            )

            is ApiResult.Error -> EmptyState(
                glyph = RespawnIcons.alert,
                title = stringResource(R.string.error_feed_title),
                body = stringResource(R.string.error_server_body),
                tone = StateTone.Danger,
                action = retry,
                technicalDetail = stringResource(R.string.error_code, failure.error.status),
                bodyAsRole = true,
            )

            is ApiResult.ProtocolViolation -> EmptyState(
                glyph = RespawnIcons.alert,
                title = stringResource(R.string.error_feed_title),
                body = stringResource(R.string.error_server_body),
                tone = StateTone.Danger,
                action = retry,
                technicalDetail = stringResource(R.string.error_code_protocol, failure.status),
                bodyAsRole = true,
            )
        }
    }
}
