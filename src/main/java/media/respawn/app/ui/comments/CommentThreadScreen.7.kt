package media.respawn.app.ui.comments

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import media.respawn.app.R
import media.respawn.app.ui.components.EmptyState
import media.respawn.app.ui.components.SkeletonContainer
import media.respawn.app.ui.icons.RespawnIcons
import media.respawn.app.ui.taxonomy.LoadFailedState
import media.respawn.app.ui.theme.RespawnSpacing
import media.respawn.shared.net.ApiErrorCode
import media.respawn.shared.net.ApiResult

@Composable
internal fun ThreadSkeleton() {
    SkeletonContainer(
        contentDescription = stringResource(R.string.comments_loading),
        modifier = Modifier.padding(horizontal = RespawnSpacing.gutter, vertical = RespawnSpacing.s3),
    ) {
        // Five placeholder rows fill the thread area while it loads.
        repeat(5) {
            CommentSkeleton(Modifier.padding(bottom = RespawnSpacing.s2_5))
        }
    }
}

/** Load failure with a Retry; a NOT_FOUND/GONE error gets the "gone" copy instead. */
@Composable
private fun ThreadFailed(failure: ApiResult.Failure, onRetry: () -> Unit) {
    FailurePane {
        // Only an ApiResult.Error whose code is NOT_FOUND or GONE counts as gone; every other
        // Failure, including any non-Error kind, takes the retry path below.
        if (failure.isGone()) {
            // This branch never uses onRetry, so a gone thread shows no Retry action.
            EmptyState(
                icon = RespawnIcons.message,
                title = stringResource(R.string.comments_target_gone),
                null,
                body = stringResource(R.string.comments_target_gone_body),
                null,
                null,
                null,
                null,
                true,
            )
        } else {
            LoadFailedState(stringResource(R.string.comments_failed), failure, onRetry)
        }
    }
}

/**
 * Same shape as ThreadFailed but with the single-comment strings; keep the two in step when
 * changing the gone test or layout.
 */
@Composable
private fun CommentFailed(failure: ApiResult.Failure, onRetry: () -> Unit) {
    FailurePane {
        if (failure.isGone()) {
            EmptyState(
                icon = RespawnIcons.message,
                title = stringResource(R.string.comment_not_found),
                null,
                body = stringResource(R.string.comment_not_found_body),
                null,
                null,
                null,
                null,
                true,
            )
        } else {
            LoadFailedState(stringResource(R.string.comment_failed), failure, onRetry)
        }
    }
}

@Composable
private fun FailurePane(content: @Composable () -> Unit) {
    // The pane fills the screen and scrolls, so tall failure copy stays reachable instead of being
    // clipped.
    Box(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(horizontal = RespawnSpacing.gutter, vertical = 0.dp),
        contentAlignment = Alignment.Center,
    ) {
        content()
    }
}

/** NOT_FOUND/GONE → the "gone" treatment; anything else is a genuine load failure. */
private fun ApiResult.Failure.isGone(): Boolean =
    this is ApiResult.Error &&
        (error.code == ApiErrorCode.NOT_FOUND || error.code == ApiErrorCode.GONE)
